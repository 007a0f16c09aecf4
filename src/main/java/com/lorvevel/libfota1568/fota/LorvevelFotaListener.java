/*
 * Callbacks LorvevelFotaMgr1568 fires, each only when the listener is set: transfer start, percent
 * progress per side, transfer end after the integrity check, completion then reboot after the
 * commit, and failure.
 */
package com.lorvevel.libfota1568.fota;

import com.lorvevel.libbase.constant.AgentPartnerEnum;

/** Progress and end of a FOTA. */
public interface LorvevelFotaListener {
    void onProgressChanged(int progress, AgentPartnerEnum targetSide);
    void onTransferCompleted();
    void onCompleted();
    void onFailed(LorvevelFotaErrorEnum errorEnum);
    void onRhoNotification();
    void onRhoCompleted();
    void onTransferStartNotification();
    void onDeviceRebooted();
}
