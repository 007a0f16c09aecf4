/*
 * Queries the LE Audio BIS state using RACE 0x2215 with an empty payload. The answer is taken from
 * offset 7, and its first byte, or 0 when there is none, is reported as the agent's state.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

/** MmiStageGetLeAudioBisState: RACE 0x2215, answer handed to the listeners. */
public class MmiStageGetLeAudioBisState extends MmiStage {
    public MmiStageGetLeAudioBisState(LorvevelMmiMgr158x mgr) {
        super(mgr, 0x2215, new byte[0], 7, false);
        TAG = "MmiStageGetLeAudioBisState";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        listeners().notifyGetLeAudioBisState(AgentPartnerEnum.AGENT, status, data.length > 0 ? data[0] : 0);
    }
}
