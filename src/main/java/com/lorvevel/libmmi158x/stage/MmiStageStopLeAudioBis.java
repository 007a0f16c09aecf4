/*
 * Stops LE Audio BIS using RACE 0x2213 with an empty payload, and reports the device status as
 * AGENT.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

/** MmiStageStopLeAudioBis: RACE 0x2213, answer handed to the listeners. */
public class MmiStageStopLeAudioBis extends MmiStage {
    public MmiStageStopLeAudioBis(LorvevelMmiMgr158x mgr) {
        super(mgr, 0x2213, new byte[0], 6, false);
        TAG = "MmiStageStopLeAudioBis";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        listeners().notifyStopLeAudioBis(AgentPartnerEnum.AGENT, status);
    }
}
