/*
 * Stops LE Audio BIS on the partner through relay using RACE 0x2213 with an empty payload, and
 * reports the device status as PARTNER.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

/** MmiStageStopLeAudioBisRelay: RACE 0x2213 through relay, answer handed to the listeners. */
public class MmiStageStopLeAudioBisRelay extends MmiStage {
    public MmiStageStopLeAudioBisRelay(LorvevelMmiMgr158x mgr) {
        super(mgr, 0x2213, new byte[0], 6, true);
        TAG = "MmiStageStopLeAudioBisRelay";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        listeners().notifyStopLeAudioBis(AgentPartnerEnum.PARTNER, status);
    }
}
