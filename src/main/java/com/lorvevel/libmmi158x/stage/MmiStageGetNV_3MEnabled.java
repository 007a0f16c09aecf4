/*
 * Reads the 3M-enabled NV and stores the result in the shared FieldTrialRelatedNV without
 * notifying any listener.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libmmi158x.model.FieldTrialRelatedNV;

/** MmiStageGetNV_3MEnabled: RACE 0x0A00, answer handed to the listeners. */
public class MmiStageGetNV_3MEnabled extends MmiStage {
    public MmiStageGetNV_3MEnabled(LorvevelMmiMgr158x mgr) {
        super(mgr, 0x0A00, MmiStages158x.nvRead(MmiStages158x.NV_3M_ENABLED), 0, false);
        TAG = "MmiStageGetNV_3MEnabled";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        // Offset 0 keeps the whole answer: [6..7] hold the length and [8] is the first value byte.
        // A missing byte means false.
        FieldTrialRelatedNV.getInst().setIs3MEnabled(data.length > 8 && data[8] != 0);
    }
}
