/*
 * Callbacks an app implements to follow a 155x FOTA; LorvevelFotaExListenerMgr forwards each one
 * to every registered listener.
 */
package com.lorvevel.libfota155x;

import com.lorvevel.libbase.constant.AgentPartnerEnum;

/** What an app hears of a 155x FOTA. */
public interface LorvevelFotaExListener {
    void onProgressChanged(AgentPartnerEnum role, int progress);
    void onTransferCompleted();
    void onCompleted();
    void onRebooted();
    void onFailed(int errorCode, int param);
    void onAgentIsRight(boolean isRight);
    void onRhoNotification(int status);
}
