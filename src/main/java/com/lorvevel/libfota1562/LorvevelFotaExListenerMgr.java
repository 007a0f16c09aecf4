/*
 * Fans each app-level FOTA event out to every registered LorvevelFotaExListener1562 through the
 * all() proxy of ListenerFanout; each notify method forwards its arguments unchanged.
 */
package com.lorvevel.libfota1562;

import com.lorvevel.libbase.ListenerFanout;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;

/** The app listeners of a 1562 FOTA. */
public class LorvevelFotaExListenerMgr extends ListenerFanout<LorvevelFotaExListener1562> {
    public LorvevelFotaExListenerMgr() {
        super(LorvevelFotaExListener1562.class);
    }

    /**
     * Removes every app listener at once.
     */
    public final void clearAllListener() { clearListener(); }
    public final void notifyProgressChanged(AgentPartnerEnum role, int progress) { all().onProgressChanged(role, progress); }
    public final void notifyTransferCompleted() { all().onTransferCompleted(); }
    public final void notifyCompleted() { all().onCompleted(); }
    public final void notifyAppListenerRebooted() { all().onRebooted(); }
    public final void notifyAgentIsRight(boolean isRight) { all().onAgentIsRight(isRight); }
    /**
     * The error is passed as its ordinal, so TIMEOUT arrives as 5, with 0 as the 1562 code.
     */
    public final void notifyError(FotaErrorEnum error) { all().onFailed(error.ordinal(), 0); }
    public final void notifyError(int errorCode, int error1562Code) { all().onFailed(errorCode, error1562Code); }
}
