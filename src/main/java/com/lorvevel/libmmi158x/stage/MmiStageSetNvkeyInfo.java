/*
 * Writes a value to an NV key using RACE 0x0A01 (the key, then the value, with no length field).
 * It reports the write status together with the value it sent, not a value read back.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

/** MmiStageSetNvkeyInfo: RACE 0x0A01, answer handed to the listeners. */
public class MmiStageSetNvkeyInfo extends MmiStage {
    private final short nvkey;
    private final byte[] value;

    public MmiStageSetNvkeyInfo(LorvevelMmiMgr158x mgr, short nvkey, byte[] value) {
        super(mgr, 0x0A01, MmiStages158x.nvWrite(nvkey, value), 6, false);
        this.nvkey = nvkey;
        this.value = value;
        TAG = "MmiStageSetNvkeyInfo";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        listeners().notifyNvkeyInfo(side(), status, nvkey, value);
    }
}
