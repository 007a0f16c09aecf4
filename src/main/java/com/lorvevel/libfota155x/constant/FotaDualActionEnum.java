/*
 * Next TWS action, as passed to onAvailableDualActionUpdated.
 */
package com.lorvevel.libfota155x.constant;

/** What a TWS FOTA of the 155x does next. */
public enum FotaDualActionEnum {
    UNKNOWN, StartFota, TwsCommit, RoleSwitch
}
