/*
 * Maps each FotaErrorEnum to the text sent as errorPath with an engine error report.
 */
package com.lorvevel.libfota155x.constant;

/** Text for a FOTA error. */
public final class FotaErrorMsg {
    private FotaErrorMsg() {
    }

    public static String findErrorMsg(FotaErrorEnum error) {
        switch (error) {
            case USER_CANCELLED:
                return "The upgrade was cancelled.";
            case INTERRUPTED:
                return "The upgrade was interrupted.";
            case BATTERY_LOW:
                return "The battery is too low for an upgrade.";
            case TIMEOUT:
                return "The device did not answer.";
            case DEVICE_FAIL:
                return "The device refused a step of the upgrade.";
            // EXCEPTION has no case of its own and gets this text.
            default:
                return "Unknown Error";
        }
    }
}
