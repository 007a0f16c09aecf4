/*
 * getEnum maps an int to a status by position and falls back to STATUS_UNKNOWN.
 */
package com.lorvevel.sdk.api.utils;

/**
 * Upgrade state reported to the app. The first values follow the order of the FOTA engine's
 * LorvevelFotaErrorEnum, so getEnum(error.ordinal()) names the same failure.
 */
public enum FotaStatus {
    USER_CANCELLED, BATTERY_LOW, EXCEPTION, FOTA_START_FAIL, PARTNER_NOT_FOUND, DEVICE_CANCELLED, TIMEOUT,
    STATUS_STARTED, STATUS_REBOOT, STATUS_SUCCEED, STATUS_UNKNOWN;

    public static FotaStatus getEnum(int ordinal) {
        FotaStatus[] v = values();
        // Any value out of range, such as -1 or 11, gives STATUS_UNKNOWN instead of throwing; 0
        // gives USER_CANCELLED and 10 gives STATUS_UNKNOWN itself.
        return ordinal >= 0 && ordinal < v.length ? v[ordinal] : STATUS_UNKNOWN;
    }
}
