/*
 * Resets LE Audio BIS using RACE 0x2214 with an empty payload. It ignores the answer data and
 * reports only the device status as AGENT.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

/** MmiStageResetLeAudioBis: RACE 0x2214, answer handed to the listeners. */
public class MmiStageResetLeAudioBis extends MmiStage {
    public MmiStageResetLeAudioBis(LorvevelMmiMgr158x mgr) {
        super(mgr, 0x2214, new byte[0], 6, false);
        TAG = "MmiStageResetLeAudioBis";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        listeners().notifyResetLeAudioBis(AgentPartnerEnum.AGENT, status);
    }
}
