/*
 * Suspends the DSP using RACE 0x0E01 with an empty payload, and reports the device status with
 * side() as the role.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

/** MmiStageSuspendDsp: RACE 0x0E01, answer handed to the listeners. */
public class MmiStageSuspendDsp extends MmiStage {
    public MmiStageSuspendDsp(LorvevelMmiMgr158x mgr) {
        super(mgr, 0x0E01, new byte[0], 6, false);
        TAG = "MmiStageSuspendDsp";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        listeners().notifySuspendDsp(side(), status);
    }
}
