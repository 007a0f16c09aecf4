/*
 * Reads an NV key on the partner through relay, requesting up to 1000 bytes, and reports the value
 * trimmed to the answer's length field. The result is always 0.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

/** MmiStageGetNvkeyInfoRelay: RACE 0x0A00 through relay, answer handed to the listeners. */
public class MmiStageGetNvkeyInfoRelay extends MmiStage {
    private final short nvkey;

    public MmiStageGetNvkeyInfoRelay(LorvevelMmiMgr158x mgr, short nvkey) {
        super(mgr, 0x0A00, MmiStages158x.nvRead(nvkey), 6, true);
        this.nvkey = nvkey;
        TAG = "MmiStageGetNvkeyInfoRelay";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        listeners().notifyNvkeyInfo(side(), (byte) 0, nvkey, MmiStages158x.nvData(data));
    }
}
