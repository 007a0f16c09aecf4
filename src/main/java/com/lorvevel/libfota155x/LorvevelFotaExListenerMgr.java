/*
 * Forwards each notification to all registered LorvevelFotaExListener instances through the all()
 * view of the fanout base.
 */
package com.lorvevel.libfota155x;

import com.lorvevel.libbase.ListenerFanout;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;

/** The app listeners of a 155x FOTA. */
public class LorvevelFotaExListenerMgr extends ListenerFanout<LorvevelFotaExListener> {
    public LorvevelFotaExListenerMgr() {
        super(LorvevelFotaExListener.class);
    }

    public final void notifyProgressChanged(AgentPartnerEnum role, int progress) { all().onProgressChanged(role, progress); }
    public final void notifyTransferCompleted() { all().onTransferCompleted(); }
    public final void notifyCompleted() { all().onCompleted(); }
    public final void notifyAppListenerRebooted() { all().onRebooted(); }
    public final void notifyAgentIsRight(boolean isRight) { all().onAgentIsRight(isRight); }
    public final void notifyRhoNotification(int status) { all().onRhoNotification(status); }
    /**
     * The enum ordinal becomes errorCode with param 0, so codes follow the declaration order of
     * FotaErrorEnum; TIMEOUT, for example, reports (3, 0).
     */
    public final void notifyError(FotaErrorEnum error) { all().onFailed(error.ordinal(), 0); }
    public final void notifyError(int errorCode, int param) { all().onFailed(errorCode, param); }
}
