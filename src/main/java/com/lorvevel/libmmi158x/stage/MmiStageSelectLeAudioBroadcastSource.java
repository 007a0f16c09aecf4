/*
 * Selects an LE Audio broadcast source using RACE 0x2211. The payload is the MAC bytes followed by
 * the address type and the SID, and the device status is reported as AGENT.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

/** MmiStageSelectLeAudioBroadcastSource: RACE 0x2211, answer handed to the listeners. */
public class MmiStageSelectLeAudioBroadcastSource extends MmiStage {
    public MmiStageSelectLeAudioBroadcastSource(LorvevelMmiMgr158x mgr, byte[] mac, byte addrType, byte sid) {
        super(mgr, 0x2211, MmiStages158x.select(mac, addrType, sid), 6, false);
        TAG = "MmiStageSelectLeAudioBroadcastSource";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        listeners().notifySelectLeAudioBroadcastSource(AgentPartnerEnum.AGENT, status);
    }
}
