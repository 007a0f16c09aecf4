/*
 * Each constant carries its wire byte in value, and Reason turns these statuses into failure
 * reasons.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.core.v1v2.packets;

/**
 * Status byte carried by a v1v2 reply; values not listed read as UNKNOWN.
 */
public enum V1V2ErrorStatus {
    SUCCESS(0), COMMAND_NOT_SUPPORTED(1), NOT_AUTHENTICATED(2), INSUFFICIENT_RESOURCES(3), AUTHENTICATING(4), INVALID_PARAMETER(5), INCORRECT_STATE(6), IN_PROGRESS(7), UNKNOWN(0xFF);

    public final int value;

    V1V2ErrorStatus(int value) {
        this.value = value;
    }

    /**
     * Linear search over the constants; 0xFF also gives UNKNOWN, so a device sending 0xFF cannot
     * be told apart from one sending an unlisted byte such as 0x42.
     */
    public static V1V2ErrorStatus valueOf(int value) {
        for (V1V2ErrorStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return UNKNOWN;
    }
}
