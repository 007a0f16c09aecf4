/*
 * Declares the upgrade control contract and the enums that translate between this library's
 * upgrade terms and the GAIA client types. Confirmation and ConfirmationOption convert one-to-one
 * in both directions. State converts only from UpgradeState and merges several of its values.
 * Error is built from an integer code. The integer lookups return a default (null, NONE or
 * UNKNOWN_ERROR) instead of throwing, so callers must handle that default.
 */
package jp.melvalia.lib.baristacore

import android.net.Uri
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeConfirmation
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeState
import com.qualcomm.qti.libraries.upgrade.data.ConfirmationOptions

interface BaristaUpgrade {
    fun isUpgrading(): Boolean
    fun start(uri: Uri)
    fun abort()
    fun confirm(confirmation: Confirmation, options: ConfirmationOption)

    enum class ConfirmationOption {
        CANCEL,
        ABORT,
        CONFIRM,
        INTERACTIVE_COMMIT,
        SILENT_COMMIT;

        companion object {
            /**
             * This extension is declared inside the companion, so outside code must import it from
             * ConfirmationOption.Companion or call it within that scope. Each value maps to the
             * library constant with the same name.
             */
            fun ConfirmationOption.toConfirmationOptions() = when (this) {
                CANCEL -> ConfirmationOptions.CANCEL
                ABORT -> ConfirmationOptions.ABORT
                CONFIRM -> ConfirmationOptions.CONFIRM
                INTERACTIVE_COMMIT -> ConfirmationOptions.INTERACTIVE_COMMIT
                SILENT_COMMIT -> ConfirmationOptions.SILENT_COMMIT
            }

            /**
             * Inverse of toConfirmationOptions, so converting one way and then back returns the
             * starting value.
             */
            fun ConfirmationOptions.toBaristaConfirmationOption() = when (this) {
                ConfirmationOptions.CANCEL -> CANCEL
                ConfirmationOptions.ABORT -> ABORT
                ConfirmationOptions.CONFIRM -> CONFIRM
                ConfirmationOptions.INTERACTIVE_COMMIT -> INTERACTIVE_COMMIT
                ConfirmationOptions.SILENT_COMMIT -> SILENT_COMMIT
            }
        }
    }

    /**
     * rawValue numbers the confirmations 0 to 4 in declaration order and is the key that
     * valueOf(Int) matches.
     */
    enum class Confirmation(val rawValue: Int) {
        BATTERY_LOW_ON_DEVICE(0),
        COMMIT(1),
        IN_PROGRESS(2),
        TRANSFER_COMPLETE(3),
        WARNING_FILE_IS_DIFFERENT(4);

        /**
         * Maps to the library UpgradeConfirmation with the same name; from() is its inverse.
         */
        fun to() = when (this) {
            BATTERY_LOW_ON_DEVICE -> UpgradeConfirmation.BATTERY_LOW_ON_DEVICE
            COMMIT -> UpgradeConfirmation.COMMIT
            IN_PROGRESS -> UpgradeConfirmation.IN_PROGRESS
            TRANSFER_COMPLETE -> UpgradeConfirmation.TRANSFER_COMPLETE
            WARNING_FILE_IS_DIFFERENT -> UpgradeConfirmation.WARNING_FILE_IS_DIFFERENT
        }

        /**
         * valueOf(Int) sits beside the generated valueOf(String). For example, valueOf(3) gives
         * TRANSFER_COMPLETE and valueOf(9) gives null.
         */
        companion object {
            /**
             * Get [Confirmation] from id
             * @param rawValue id of confirm
             * @return [Confirmation], or null if not found
             */
            fun valueOf(rawValue: Int): Confirmation? = values().find { it.rawValue == rawValue }

            fun from(confirmation: UpgradeConfirmation) = when (confirmation) {
                UpgradeConfirmation.BATTERY_LOW_ON_DEVICE -> BATTERY_LOW_ON_DEVICE
                UpgradeConfirmation.COMMIT -> COMMIT
                UpgradeConfirmation.IN_PROGRESS -> IN_PROGRESS
                UpgradeConfirmation.TRANSFER_COMPLETE -> TRANSFER_COMPLETE
                UpgradeConfirmation.WARNING_FILE_IS_DIFFERENT -> WARNING_FILE_IS_DIFFERENT
            }
        }
    }

    /**
     * ERROR's rawValue is -1, outside the 0x00..0x07 run. from(UpgradeState) never yields ERROR;
     * only valueOf(-1) does.
     */
    enum class State(val rawValue: Int) {
        NONE(0x00),
        DATA_TRANSFER(0x01),
        VALIDATION(0x02),
        TRANSFER_COMPLETE(0x03),
        IN_PROGRESS(0x04),
        COMMIT(0x05),
        ABORTING(0x06),
        ABORTED(0x07),
        ERROR(-1);

        companion object {
            /**
             * An unknown code gives NONE rather than null, unlike Confirmation.valueOf.
             * valueOf(0x05) gives COMMIT, but valueOf(42) also gives NONE, which cannot be told
             * apart from a real NONE.
             */
            fun valueOf(rawValue: Int): State = values().find { it.rawValue == rawValue } ?: NONE
            /**
             * The mapping loses information. VALIDATION and REBOOT both become VALIDATION,
             * VERIFICATION is reported as COMMIT, and INITIALISATION, END and any unlisted state
             * become NONE. The original UpgradeState therefore cannot be rebuilt from the result.
             */
            fun from(state: UpgradeState) = when (state) {
                UpgradeState.INITIALISATION -> NONE
                UpgradeState.UPLOAD -> DATA_TRANSFER
                UpgradeState.VALIDATION -> VALIDATION
                UpgradeState.REBOOT -> VALIDATION
                UpgradeState.VERIFICATION -> COMMIT
                UpgradeState.COMPLETE -> TRANSFER_COMPLETE
                UpgradeState.END -> NONE
                UpgradeState.RECONNECTING -> IN_PROGRESS
                UpgradeState.ABORTING -> ABORTING
                UpgradeState.ABORTED -> ABORTED
                else -> NONE
            }
        }
    }

    /**
     * The hex comments give each constant's code, which equals its ordinal.
     */
    enum class Error {
        UNKNOWN_ERROR,                      // 0x00
        ERROR_BOARD_NOT_READY,              // 0x01
        WRONG_DATA_PARAMETER,               // 0x02
        RECEIVED_ERROR_FROM_DEVICE,         // 0x03
        EXCEPTION,                          // 0x04
        AN_UPGRADE_IS_ALREADY_PROCESSING,   // 0x05
        NO_DATA,                            // 0x06
        UNKNOWN_PROTOCOL_VERSION;           // 0x07

        companion object {
            /**
             * Any code outside 0..7, negatives included, becomes UNKNOWN_ERROR, so from(0) and
             * from(99) are equal. BaristaUpgradeListener.onUpgradeError passes rawCode beside the
             * enum, and rawCode keeps that difference.
             */
            fun from(errorType: Int) = when (errorType) {
                0 -> UNKNOWN_ERROR
                1 -> ERROR_BOARD_NOT_READY
                2 -> WRONG_DATA_PARAMETER
                3 -> RECEIVED_ERROR_FROM_DEVICE
                4 -> EXCEPTION
                5 -> AN_UPGRADE_IS_ALREADY_PROCESSING
                6 -> NO_DATA
                7 -> UNKNOWN_PROTOCOL_VERSION
                else -> UNKNOWN_ERROR
            }
        }
    }
}
