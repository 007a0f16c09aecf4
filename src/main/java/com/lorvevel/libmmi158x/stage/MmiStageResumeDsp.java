/*
 * Resumes the DSP using RACE 0x0E02 with an empty payload, and reports the device status with
 * side() as the role.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

/** MmiStageResumeDsp: RACE 0x0E02, answer handed to the listeners. */
public class MmiStageResumeDsp extends MmiStage {
    public MmiStageResumeDsp(LorvevelMmiMgr158x mgr) {
        super(mgr, 0x0E02, new byte[0], 6, false);
        TAG = "MmiStageResumeDsp";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        listeners().notifyResumeDsp(side(), status);
    }
}
