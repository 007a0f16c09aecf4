/*
 * Reads any NV key, requesting up to 1000 bytes, and reports its value trimmed to the answer's own
 * length field. The result is always 0.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

/** MmiStageGetNvkeyInfo: RACE 0x0A00, answer handed to the listeners. */
public class MmiStageGetNvkeyInfo extends MmiStage {
    private final short nvkey;

    public MmiStageGetNvkeyInfo(LorvevelMmiMgr158x mgr, short nvkey) {
        super(mgr, 0x0A00, MmiStages158x.nvRead(nvkey), 6, false);
        this.nvkey = nvkey;
        TAG = "MmiStageGetNvkeyInfo";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        listeners().notifyNvkeyInfo(side(), (byte) 0, nvkey, MmiStages158x.nvData(data));
    }
}
