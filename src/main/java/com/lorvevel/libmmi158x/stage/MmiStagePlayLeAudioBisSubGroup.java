/*
 * Starts playing the given BIS subgroup using RACE 0x2212, with the index as the only payload
 * byte, and reports the device status as AGENT.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

/** MmiStagePlayLeAudioBisSubGroup: RACE 0x2212, answer handed to the listeners. */
public class MmiStagePlayLeAudioBisSubGroup extends MmiStage {
    public MmiStagePlayLeAudioBisSubGroup(LorvevelMmiMgr158x mgr, byte index) {
        super(mgr, 0x2212, new byte[]{index}, 6, false);
        TAG = "MmiStagePlayLeAudioBisSubGroup";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        listeners().notifyPlayLeAudioBisSubGroup(AgentPartnerEnum.AGENT, status);
    }
}
