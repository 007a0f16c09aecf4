/*
 * Writes a value to an NV key on the partner through relay using RACE 0x0A01, then reports the
 * write status together with the value it sent, not a value read back.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

/** MmiStageSetNvkeyInfoRelay: RACE 0x0A01 through relay, answer handed to the listeners. */
public class MmiStageSetNvkeyInfoRelay extends MmiStage {
    private final short nvkey;
    private final byte[] value;

    public MmiStageSetNvkeyInfoRelay(LorvevelMmiMgr158x mgr, short nvkey, byte[] value) {
        super(mgr, 0x0A01, MmiStages158x.nvWrite(nvkey, value), 6, true);
        this.nvkey = nvkey;
        this.value = value;
        TAG = "MmiStageSetNvkeyInfoRelay";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        listeners().notifyNvkeyInfo(side(), status, nvkey, value);
    }
}
