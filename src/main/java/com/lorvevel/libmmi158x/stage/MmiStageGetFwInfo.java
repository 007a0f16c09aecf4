/*
 * Reads vendor and product ids using RACE 0x2C83 with payload 0x26 0x00, and reports them as hex
 * strings.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libutils.Converter;

/** MmiStageGetFwInfo: RACE 0x2C83, answer handed to the listeners. */
public class MmiStageGetFwInfo extends MmiStage {
    public MmiStageGetFwInfo(LorvevelMmiMgr158x mgr) {
        super(mgr, 0x2C83, new byte[]{0x26, 0x00}, 9, false);
        TAG = "MmiStageGetFwInfo";
        requireData(4);
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        // Each id is little-endian: bytes 34 12 78 56 give vid "1234" and pid "5678". An answer
        // shorter than 4 bytes reports nothing.
        if (data.length >= 4) listeners().notifyFwInfo(side(), String.format("%04X", Converter.bytesToU16(data[1], data[0])), String.format("%04X", Converter.bytesToU16(data[3], data[2])));
    }
}
