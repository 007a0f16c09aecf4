/*
 * Resumes the partner's DSP through relay using RACE 0x0E02 with an empty payload, and reports the
 * device status with side() as the role.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

/** MmiStageResumeDspRelay: RACE 0x0E02 through relay, answer handed to the listeners. */
public class MmiStageResumeDspRelay extends MmiStage {
    public MmiStageResumeDspRelay(LorvevelMmiMgr158x mgr) {
        super(mgr, 0x0E02, new byte[0], 6, true);
        TAG = "MmiStageResumeDspRelay";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        listeners().notifyResumeDsp(side(), status);
    }
}
