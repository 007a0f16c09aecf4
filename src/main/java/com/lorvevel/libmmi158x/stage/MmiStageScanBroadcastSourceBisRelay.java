/*
 * Starts a broadcast-source scan on the partner through relay using RACE 0x2210 with the given
 * mode byte as the only payload, and reports the status as PARTNER.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

/** MmiStageScanBroadcastSourceBisRelay: RACE 0x2210 through relay, answer handed to the listeners. */
public class MmiStageScanBroadcastSourceBisRelay extends MmiStage {
    public MmiStageScanBroadcastSourceBisRelay(LorvevelMmiMgr158x mgr, byte mode) {
        super(mgr, 0x2210, new byte[]{mode}, 6, true);
        TAG = "MmiStageScanBroadcastSourceBisRelay";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        listeners().notifyScanBroadcastSourceBIS(AgentPartnerEnum.PARTNER, status);
    }
}
