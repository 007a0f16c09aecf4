/*
 * Starts a broadcast-source scan using RACE 0x2210 with the given mode byte as the only payload,
 * and reports the device status as AGENT.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

/** MmiStageScanBroadcastSourceBis: RACE 0x2210, answer handed to the listeners. */
public class MmiStageScanBroadcastSourceBis extends MmiStage {
    public MmiStageScanBroadcastSourceBis(LorvevelMmiMgr158x mgr, byte mode) {
        super(mgr, 0x2210, new byte[]{mode}, 6, false);
        TAG = "MmiStageScanBroadcastSourceBis";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        listeners().notifyScanBroadcastSourceBIS(AgentPartnerEnum.AGENT, status);
    }
}
