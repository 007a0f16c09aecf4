/*
 * Sets the LE Audio broadcast code using RACE 0x2216, sending the code bytes exactly as given, and
 * reports the device status as AGENT.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

/** MmiStageSetLeAudioBroadcastCode: RACE 0x2216, answer handed to the listeners. */
public class MmiStageSetLeAudioBroadcastCode extends MmiStage {
    public MmiStageSetLeAudioBroadcastCode(LorvevelMmiMgr158x mgr, byte[] code) {
        super(mgr, 0x2216, code, 6, false);
        TAG = "MmiStageSetLeAudioBroadcastCode";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        listeners().notifySetLeAudioBroadcastCode(AgentPartnerEnum.AGENT, status);
    }
}
