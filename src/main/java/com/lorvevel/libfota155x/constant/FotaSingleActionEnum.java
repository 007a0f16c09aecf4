/*
 * Next single-device action, as passed to onAvailableSingleActionUpdated.
 */
package com.lorvevel.libfota155x.constant;

/** What a single-device FOTA of the 155x does next. */
public enum FotaSingleActionEnum {
    UNKNOWN, StartFota, Commit
}
