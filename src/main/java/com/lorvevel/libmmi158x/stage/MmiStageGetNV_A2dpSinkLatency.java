/*
 * Reads the A2DP sink latency NV and lets the shared FieldTrialRelatedNV parse the whole answer.
 * It reports status 0 when parsing returned true, else 1, together with that shared instance,
 * which also carries what the other NV-read stages stored.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libmmi158x.model.FieldTrialRelatedNV;

/** MmiStageGetNV_A2dpSinkLatency: RACE 0x0A00, answer handed to the listeners. */
public class MmiStageGetNV_A2dpSinkLatency extends MmiStage {
    public MmiStageGetNV_A2dpSinkLatency(LorvevelMmiMgr158x mgr) {
        super(mgr, 0x0A00, MmiStages158x.nvRead(MmiStages158x.NV_A2DP_SINK_LATENCY), 0, false);
        TAG = "MmiStageGetNV_A2dpSinkLatency";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        listeners().notifyFieldTrialRelatedNV(FieldTrialRelatedNV.getInst().parseA2dpSinkLatencyPacket(data) ? (byte) 0 : (byte) 1, FieldTrialRelatedNV.getInst());
    }
}
