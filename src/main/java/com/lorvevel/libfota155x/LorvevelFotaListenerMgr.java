/*
 * Forwards engine events to every registered LorvevelFotaListener.
 */
package com.lorvevel.libfota155x;

import com.lorvevel.libbase.ListenerFanout;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaErrorMsg;
import com.lorvevel.libfota155x.constant.FotaStageEnum;

/** The 155x FOTA engine's listeners. */
public class LorvevelFotaListenerMgr extends ListenerFanout<LorvevelFotaListener> {
    public LorvevelFotaListenerMgr() {
        super(LorvevelFotaListener.class);
    }

    public final void notifyAppListenerError(FotaStageEnum stage, FotaErrorEnum error) {
        // Sends the error ordinal, the stage ordinal, then the text; TIMEOUT with stage None gives
        // (3, 0, "The device did not answer.").
        all().notifyError(error.ordinal(), stage.ordinal(), FotaErrorMsg.findErrorMsg(error));
    }

    public final void notifyModelName(String name) {
        all().onModelNameReceived(name);
    }
}
