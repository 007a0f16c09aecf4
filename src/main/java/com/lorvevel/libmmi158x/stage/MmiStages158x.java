/*
 * Builds the NV read and write payloads for the 158x stages and decodes NV answers into values and
 * gesture lists. The key-map helpers also set KeyActionUtility's parameters and update
 * KeyActionInfo's stored settings.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libmmi158x.Utility.KeyActionUtility;
import com.lorvevel.libmmi158x.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;
import java.util.List;

/** Payload builders and parsers shared by the 158x stages (NV read 0x0A00, write 0x0A01, key maps in NV 0xF2D6). */
final class MmiStages158x {
    static final short NV_KEY_MAP = (short) 0xF2D6;
    static final short NV_AAC_ENABLED = (short) 0xF231;
    static final short NV_AAC_SETTINGS = (short) 0xF232;
    static final short NV_SBC_SETTINGS = (short) 0xF233;
    static final short NV_3M_ENABLED = (short) 0xF234;
    static final short NV_A2DP_SINK_LATENCY = (short) 0xF235;

    private MmiStages158x() {
    }

    static byte[] nvRead(short key) {
        byte[] k = Converter.shortToBytes(key);
        // Every read requests up to 1000 bytes. The answer's own length field decides how much
        // nvData keeps.
        byte[] len = Converter.shortToBytes((short) 1000);
        return new byte[]{k[0], k[1], len[0], len[1]};
    }

    static byte[] nvWrite(short key, byte[] value) {
        byte[] k = Converter.shortToBytes(key);
        // The key is followed directly by the value, with no length field. An empty value gives
        // just the 2 key bytes.
        byte[] out = new byte[2 + value.length];
        out[0] = k[0];
        out[1] = k[1];
        System.arraycopy(value, 0, out, 2, value.length);
        return out;
    }

    /** The value of an NV read answer given from its [6]: [len LE16][data]. */
    static byte[] nvData(byte[] fromLen) {
        if (fromLen.length < 2) return new byte[0];
        // Example: 03 00 A B C D gives length 3 and returns A B C. A declared length longer than
        // the bytes present is cut to what actually arrived.
        int len = Converter.bytesToU16(fromLen[1], fromLen[0]);
        return Arrays.copyOfRange(fromLen, 2, Math.min(fromLen.length, 2 + len));
    }

    static byte[] keyStruct() {
        // These parameters are set before genKeyStruct runs. false is the same flag that keyMap
        // fills with its relay argument.
        KeyActionUtility.setParam(false, MmiStage.gIsAgentRight);
        return nvWrite(NV_KEY_MAP, KeyActionUtility.genKeyStruct(KeyActionInfo.getToSetGestureSetting()));
    }

    /** The key map NV as gestures (the defaults when the NV is empty); also kept as the got settings. */
    static List<LorvevelGestureInfo> keyMap(boolean relay, byte[] fromLen) {
        KeyActionUtility.setParam(relay, MmiStage.gIsAgentRight);
        byte[] nv = nvData(fromLen);
        List<LorvevelGestureInfo> list = nv.length == 0 ? KeyActionUtility.genDefaultResult()
                : KeyActionUtility.parseKeyMap(Converter.bytes2HexStrWithoutSeparator(nv));
        // Every returned gesture, defaults included, is also added to KeyActionInfo's got
        // settings.
        for (LorvevelGestureInfo g : list) KeyActionInfo.addGotGestureSetting(g);
        return list;
    }

    /** [mac (6), address type, advertising sid]. */
    static byte[] select(byte[] mac, byte addrType, byte sid) {
        // The two extra bytes always follow whatever MAC length was given, so a 6-byte MAC gives 8
        // bytes.
        byte[] out = Arrays.copyOf(mac, mac.length + 2);
        out[mac.length] = addrType;
        out[mac.length + 1] = sid;
        return out;
    }
}
