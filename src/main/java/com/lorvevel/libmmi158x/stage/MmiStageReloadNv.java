/*
 * Asks the device to reload one NV key using RACE 0x0A09, sending the key through
 * Converter.shortToBytes. It reports true only for status 0.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libutils.Converter;

/** MmiStageReloadNv: RACE 0x0A09, answer handed to the listeners. */
public class MmiStageReloadNv extends MmiStage {
    private final short nvkeyId;

    public MmiStageReloadNv(LorvevelMmiMgr158x mgr, short nvkeyId) {
        super(mgr, 0x0A09, Converter.shortToBytes(nvkeyId), 6, false);
        this.nvkeyId = nvkeyId;
        TAG = "MmiStageReloadNv";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        listeners().notifyReloadNv(side(), status == 0);
    }
}
