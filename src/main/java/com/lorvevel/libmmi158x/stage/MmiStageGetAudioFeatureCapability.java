/*
 * Asks the connected side for its audio feature capability using RACE 0x2C83 with payload 0x27
 * 0x00, and forwards the answer bytes from offset 9, unparsed, to every listener.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

/** MmiStageGetAudioFeatureCapability: RACE 0x2C83, answer handed to the listeners. */
public class MmiStageGetAudioFeatureCapability extends MmiStage {
    public MmiStageGetAudioFeatureCapability(LorvevelMmiMgr158x mgr) {
        super(mgr, 0x2C83, new byte[]{0x27, 0x00}, 9, false);
        TAG = "MmiStageGetAudioFeatureCapability";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        listeners().notifyAudioFeatureCapability(data);
    }
}
