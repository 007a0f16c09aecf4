/*
 * Each constant keeps its number in the public errorType field. The numbers run from 0 to 7 in
 * declaration order, so here errorType equals the ordinal.
 */
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

/**
 * Causes of a failed upgrade, each with the error type number that is handed to listeners.
 */
public enum UpgradeErrorStatus {
    UNKNOWN_ERROR(0),
    GAIA_INITIALISATION_ERROR(1),
    WRONG_PARAMETER(2),
    RECEIVED_ERROR_FROM_DEVICE(3),
    UPGRADE_PROCESS_ERROR(4),
    ALREADY_IN_PROGRESS(5),
    NO_FILE(6),
    UNKNOWN_PROTOCOL_VERSION(7);

    public final int errorType;

    UpgradeErrorStatus(int errorType) {
        this.errorType = errorType;
    }
}
