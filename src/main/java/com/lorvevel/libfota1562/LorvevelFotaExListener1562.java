/*
 * Callbacks an app registers for 1562 FOTA outcomes: progress per role, end of transfer,
 * completion, reboot, failure codes and whether the agent is the right side.
 */
package com.lorvevel.libfota1562;

import com.lorvevel.libbase.constant.AgentPartnerEnum;

/** What an app hears of a 1562 FOTA. */
public interface LorvevelFotaExListener1562 {
    void onProgressChanged(AgentPartnerEnum role, int progress);
    void onTransferCompleted();
    void onCompleted();
    void onRebooted();
    void onFailed(int errorCode, int error1562Code);
    void onAgentIsRight(boolean isRight);
}
