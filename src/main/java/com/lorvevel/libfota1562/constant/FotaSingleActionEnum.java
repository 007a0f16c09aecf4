/*
 * Constants only; Lorvevel1562FotaListenerMgr reports one as its name through notifyStatus.
 */
package com.lorvevel.libfota1562.constant;

/** What a single-device FOTA of the 1562 does next. */
public enum FotaSingleActionEnum {
    UNKNOWN, StartFota, Commit, Reset, Cancel, FotaComplete, RestoreNewFileSystem
}
