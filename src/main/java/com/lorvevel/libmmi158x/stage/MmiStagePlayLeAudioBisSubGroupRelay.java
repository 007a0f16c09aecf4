/*
 * Starts playing the given BIS subgroup on the partner through relay using RACE 0x2212, with the
 * index as the only payload byte, and reports the device status as PARTNER.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

/** MmiStagePlayLeAudioBisSubGroupRelay: RACE 0x2212 through relay, answer handed to the listeners. */
public class MmiStagePlayLeAudioBisSubGroupRelay extends MmiStage {
    public MmiStagePlayLeAudioBisSubGroupRelay(LorvevelMmiMgr158x mgr, byte index) {
        super(mgr, 0x2212, new byte[]{index}, 6, true);
        TAG = "MmiStagePlayLeAudioBisSubGroupRelay";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        listeners().notifyPlayLeAudioBisSubGroup(AgentPartnerEnum.PARTNER, status);
    }
}
