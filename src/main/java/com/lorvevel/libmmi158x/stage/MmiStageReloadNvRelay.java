/*
 * Asks the partner, through relay, to reload one NV key using RACE 0x0A09, sending the key through
 * Converter.shortToBytes. It reports true only for status 0.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libutils.Converter;

/** MmiStageReloadNvRelay: RACE 0x0A09 through relay, answer handed to the listeners. */
public class MmiStageReloadNvRelay extends MmiStage {
    private final short nvkeyId;

    public MmiStageReloadNvRelay(LorvevelMmiMgr158x mgr, short nvkeyId) {
        super(mgr, 0x0A09, Converter.shortToBytes(nvkeyId), 6, true);
        this.nvkeyId = nvkeyId;
        TAG = "MmiStageReloadNvRelay";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        listeners().notifyReloadNv(side(), status == 0);
    }
}
