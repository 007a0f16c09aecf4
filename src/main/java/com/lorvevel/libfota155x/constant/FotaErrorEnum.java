/*
 * Reasons a FOTA ends; the ordinals are the error codes listeners receive.
 */
package com.lorvevel.libfota155x.constant;

/** Why a 155x FOTA stopped. */
public enum FotaErrorEnum {
    USER_CANCELLED, INTERRUPTED, BATTERY_LOW, TIMEOUT, DEVICE_FAIL, EXCEPTION
}
