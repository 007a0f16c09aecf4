/*
 * Queries the partner's LE Audio BIS state through relay using RACE 0x2215. The first answer byte
 * from offset 7, or 0 when there is none, is reported with PARTNER.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

/** MmiStageGetLeAudioBisStateRelay: RACE 0x2215 through relay, answer handed to the listeners. */
public class MmiStageGetLeAudioBisStateRelay extends MmiStage {
    public MmiStageGetLeAudioBisStateRelay(LorvevelMmiMgr158x mgr) {
        super(mgr, 0x2215, new byte[0], 7, true);
        TAG = "MmiStageGetLeAudioBisStateRelay";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        listeners().notifyGetLeAudioBisState(AgentPartnerEnum.PARTNER, status, data.length > 0 ? data[0] : 0);
    }
}
