/*
 * Reads the AAC-enabled NV and records the result in the shared FieldTrialRelatedNV, notifying no
 * listener.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libmmi158x.model.FieldTrialRelatedNV;

/** MmiStageGetNV_AACEnabled: RACE 0x0A00, answer handed to the listeners. */
public class MmiStageGetNV_AACEnabled extends MmiStage {
    public MmiStageGetNV_AACEnabled(LorvevelMmiMgr158x mgr) {
        super(mgr, 0x0A00, MmiStages158x.nvRead(MmiStages158x.NV_AAC_ENABLED), 0, false);
        TAG = "MmiStageGetNV_AACEnabled";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        // Offset 0 keeps the full answer, so [8] is the first value byte after the length at
        // [6..7]. A missing byte means false.
        FieldTrialRelatedNV.getInst().setIsAACEnabled(data.length > 8 && data[8] != 0);
    }
}
