/*
 * Suspends the partner's DSP through relay using RACE 0x0E01 with an empty payload, and reports
 * the device status with side() as the role.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

/** MmiStageSuspendDspRelay: RACE 0x0E01 through relay, answer handed to the listeners. */
public class MmiStageSuspendDspRelay extends MmiStage {
    public MmiStageSuspendDspRelay(LorvevelMmiMgr158x mgr) {
        super(mgr, 0x0E01, new byte[0], 6, true);
        TAG = "MmiStageSuspendDspRelay";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        listeners().notifySuspendDsp(side(), status);
    }
}
