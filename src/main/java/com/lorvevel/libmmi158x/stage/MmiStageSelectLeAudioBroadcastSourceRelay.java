/*
 * Selects an LE Audio broadcast source on the partner through relay using RACE 0x2211. The payload
 * is the MAC bytes followed by the address type and the SID, and the status is reported as
 * PARTNER.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

/** MmiStageSelectLeAudioBroadcastSourceRelay: RACE 0x2211 through relay, answer handed to the listeners. */
public class MmiStageSelectLeAudioBroadcastSourceRelay extends MmiStage {
    public MmiStageSelectLeAudioBroadcastSourceRelay(LorvevelMmiMgr158x mgr, byte[] mac, byte addrType, byte sid) {
        super(mgr, 0x2211, MmiStages158x.select(mac, addrType, sid), 6, true);
        TAG = "MmiStageSelectLeAudioBroadcastSourceRelay";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        listeners().notifySelectLeAudioBroadcastSource(AgentPartnerEnum.PARTNER, status);
    }
}
