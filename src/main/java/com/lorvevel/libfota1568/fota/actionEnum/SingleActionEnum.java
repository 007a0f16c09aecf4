/*
 * Given to onAvailableSingleActionUpdated; unlike the dual set, it has no role switch.
 */
package com.lorvevel.libfota1568.fota.actionEnum;

/** What a single-device FOTA can do next. */
public enum SingleActionEnum {
    UNKNOWN, StartFota, Commit
}
