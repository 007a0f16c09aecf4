/*
 * Reads the AAC settings NV and passes the full answer, from offset 0, to the shared
 * FieldTrialRelatedNV for parsing. No listener is notified by this stage.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libmmi158x.model.FieldTrialRelatedNV;

/** MmiStageGetNV_AACSettings: RACE 0x0A00, answer handed to the listeners. */
public class MmiStageGetNV_AACSettings extends MmiStage {
    public MmiStageGetNV_AACSettings(LorvevelMmiMgr158x mgr) {
        super(mgr, 0x0A00, MmiStages158x.nvRead(MmiStages158x.NV_AAC_SETTINGS), 0, false);
        TAG = "MmiStageGetNV_AACSettings";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        FieldTrialRelatedNV.getInst().parseAACSettingPacket(data);
    }
}
