/*
 * Sets the LE Audio broadcast code on the partner through relay using RACE 0x2216, sending the
 * code bytes exactly as given, and reports the status as PARTNER.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

/** MmiStageSetLeAudioBroadcastCodeRelay: RACE 0x2216 through relay, answer handed to the listeners. */
public class MmiStageSetLeAudioBroadcastCodeRelay extends MmiStage {
    public MmiStageSetLeAudioBroadcastCodeRelay(LorvevelMmiMgr158x mgr, byte[] code) {
        super(mgr, 0x2216, code, 6, true);
        TAG = "MmiStageSetLeAudioBroadcastCodeRelay";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        listeners().notifySetLeAudioBroadcastCode(AgentPartnerEnum.PARTNER, status);
    }
}
