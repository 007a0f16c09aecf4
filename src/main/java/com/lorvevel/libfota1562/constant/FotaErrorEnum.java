/*
 * Listeners get these as ordinals, so reordering the constants changes the reported codes.
 */
package com.lorvevel.libfota1562.constant;

/** Why a 1562 FOTA stopped. */
public enum FotaErrorEnum {
    USER_CANCELLED, INTERRUPTED, BATTERY_LOW, PARTNER_NOT_FOUND, DEVICE_CANCELLED_FOTA_FAIL, TIMEOUT, EXCEPTION
}
