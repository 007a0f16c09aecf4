/*
 * Resets LE Audio BIS on the partner through relay using RACE 0x2214 with an empty payload. It
 * ignores the answer data and reports the status as PARTNER.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

/** MmiStageResetLeAudioBisRelay: RACE 0x2214 through relay, answer handed to the listeners. */
public class MmiStageResetLeAudioBisRelay extends MmiStage {
    public MmiStageResetLeAudioBisRelay(LorvevelMmiMgr158x mgr) {
        super(mgr, 0x2214, new byte[0], 6, true);
        TAG = "MmiStageResetLeAudioBisRelay";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        listeners().notifyResetLeAudioBis(AgentPartnerEnum.PARTNER, status);
    }
}
