/*
 * Reads the partner's key-map NV through relay (key bytes D6 F2, requested length 100) and reports
 * its gestures, parsed for the relayed side. isSuccess is always true.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

/** MmiStageGetKeyMapRelay: RACE 0x0A00 through relay, answer handed to the listeners. */
public class MmiStageGetKeyMapRelay extends MmiStage {
    public MmiStageGetKeyMapRelay(LorvevelMmiMgr158x mgr) {
        super(mgr, 0x0A00, new byte[]{(byte) 0xD6, (byte) 0xF2, 100, 0}, 6, true);
        TAG = "MmiStageGetKeyMapRelay";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        listeners().notifyGetKeyMap(side(), true, MmiStages158x.keyMap(mIsRelay, data));
    }
}
