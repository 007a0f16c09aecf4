/*
 * Encodes and decodes key-map entries as 16-character hex strings of the 8-byte layout. It also
 * holds two process-wide gesture lists: the one keyMapRead appends to and the one used for writes.
 * ToStruct reads the type, action and state but skips the key id byte, and ToString always writes
 * KEY_ID there. Re-encoding a parsed entry therefore always yields KEY_ID in byte 1.
 */
package com.lorvevel.libmmi1562.model;

import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import java.util.ArrayList;
import java.util.List;

/**
 * One key action of the 1562 key map: key event type, action and the device states it applies
 * in; 8 bytes on the wire: type, key id, action LE16, state mask LE32. Also keeps the gestures
 * last read and those to write.
 */
public class KeyActionInfo {
    public static final byte NONE = 0x00;
    public static final byte TAP = 0x01;
    public static final byte DOUBLE_CLICK = 0x02;
    public static final byte TRIPLE_CLICK = 0x03;
    public static final byte LONGPRESS = 0x04;
    /**
     * Key id written into byte 1 of every encoded entry.
     */
    static final byte KEY_ID = 0x18;
    /** Every state but "off". */
    static final int ALL_ON_STATES = 0x1FFFFFFE;

    /**
     * Static, so every manager and stage shares them. The setters replace the list object while
     * the clear methods empty it in place; a caller still holding the old list sees the clear but
     * not the replacement.
     */
    private static List<LorvevelGestureInfo> gGotGestureSetting = new ArrayList<>();
    private static List<LorvevelGestureInfo> gToSetGestureSetting = new ArrayList<>();

    public byte keyType;
    /**
     * The action, written little-endian at bytes 2..3; keyType goes to byte 0.
     */
    public short keyEvent;
    public int keyState;

    public KeyActionInfo(byte keyType, short keyEvent) {
        this(keyType, keyEvent, getState(keyEvent));
    }

    public KeyActionInfo(byte keyType, short keyEvent, int keyState) {
        this.keyType = keyType;
        this.keyEvent = keyEvent;
        this.keyState = keyState;
    }

    /** The states an action applies in: none means every state. */
    public static int getState(short keyEvent) {
        // Example: action 0 gives 0xFFFFFFFF, and any other action gives ALL_ON_STATES.
        return keyEvent == 0 ? 0xFFFFFFFF : ALL_ON_STATES;
    }

    public final String ToString() {
        byte[] b = new byte[8];
        b[0] = keyType;
        b[1] = KEY_ID;
        b[2] = (byte) keyEvent;
        b[3] = (byte) (keyEvent >> 8);
        System.arraycopy(Converter.intToByteArray(keyState), 0, b, 4, 4);
        return Converter.bytes2HexStrWithoutSeparator(b);
    }

    public static List<KeyActionInfo> ToStruct(String hex) {
        List<KeyActionInfo> out = new ArrayList<>();
        // Each entry takes 16 hex characters, and a trailing remainder shorter than that is
        // ignored, so 40 characters give two entries.
        for (int i = 0; i + 16 <= hex.length(); i += 16) {
            byte[] b = Converter.hexStrToBytes(hex.substring(i, i + 16));
            out.add(new KeyActionInfo(b[0], Converter.bytesToShort(b[3], b[2]), Converter.bytesToInt32(new byte[]{b[4], b[5], b[6], b[7]})));
        }
        return out;
    }

    public static void setGotGestureSetting(List<LorvevelGestureInfo> l) { gGotGestureSetting = l; }
    public static List<LorvevelGestureInfo> getGotGestureSetting() { return gGotGestureSetting; }
    public static void clearGotGestureSetting() { gGotGestureSetting.clear(); }
    public static void setToSetGestureSetting(List<LorvevelGestureInfo> l) { gToSetGestureSetting = l; }
    public static List<LorvevelGestureInfo> getToSetGestureSetting() { return gToSetGestureSetting; }
    public static void addToSetGestureSetting(LorvevelGestureInfo g) { gToSetGestureSetting.add(g); }
    public static void clearToSetGestureSetting() { gToSetGestureSetting.clear(); }
}
