/*
 * The next-action values given to onAvailableDualActionUpdated; UNKNOWN has ordinal 0.
 */
package com.lorvevel.libfota1568.fota.actionEnum;

/** What a TWS FOTA can do next. */
public enum DualActionEnum {
    UNKNOWN, StartFota, TwsCommit, RoleSwitch
}
