/*
 * Constants only; Lorvevel1562FotaListenerMgr reports one as its name through notifyStatus.
 */
package com.lorvevel.libfota1562.constant;

/** What a TWS FOTA of the 1562 does next. */
public enum FotaDualActionEnum {
    UNKNOWN, StartFota, TwsCommit, RoleSwitch, Reset, Cancel, FotaComplete, RestoreNewFileSystem
}
