/*
 * Failure reasons sent to onFailed: TIMEOUT, BATTERY_LOW, FOTA_START_FAIL and EXCEPTION are raised
 * by the shown managers.
 */
package com.lorvevel.libfota1568.fota;

/** Why a FOTA stopped; the order is that of the first FotaStatus values, which the SDK maps by ordinal. */
public enum LorvevelFotaErrorEnum {
    USER_CANCELED, BATTERY_LOW, EXCEPTION, FOTA_START_FAIL, PARTNER_NOT_FOUND, DEVICE_CANCELLED, TIMEOUT
}
