/*
 * Asks the connected side for the A2DP codec answer using RACE 0x2C83 with payload 0x28 0x00, and
 * passes the answer bytes from offset 9, unparsed, to every listener.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

/** MmiStageGetA2dpCodecInfo: RACE 0x2C83, answer handed to the listeners. */
public class MmiStageGetA2dpCodecInfo extends MmiStage {
    public MmiStageGetA2dpCodecInfo(LorvevelMmiMgr158x mgr) {
        super(mgr, 0x2C83, new byte[]{0x28, 0x00}, 9, false);
        TAG = "MmiStageGetA2dpCodecInfo";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        listeners().notifyA2dpCodecInfo(data);
    }
}
