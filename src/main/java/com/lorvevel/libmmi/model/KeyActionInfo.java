/*
 * Models one key binding as a key type, key ID, event code and 32-bit state mask. It converts
 * between that model and a 16-hex-character (8-byte) form, and ToStruct splits a concatenated
 * string into a list of bindings. getState derives a default mask from the event code: each
 * allowed device state is a bit position, so a state value n sets bit 1 << n. Two static lists
 * hold gesture settings that were read and settings that are waiting to be written, and are shared
 * by all callers. The static keyID is overwritten by each string-parsed binding and seeds mKeyID
 * for later instances.
 */
package com.lorvevel.libmmi.model;

import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import java.util.ArrayList;
import java.util.List;

public class KeyActionInfo {
    /**
     * These event codes are used as switch labels in getState, so they must stay compile-time
     * constants.
     */
    public static final short ACTION_NONE = 0x00;
    public static final short VOICE_UP = 0x0A;
    public static final short VOICE_DN = 0x0B;
    public static final short POWER_OFF = 0x18;

    /**
     * The set methods replace the list reference itself, so a list passed in becomes the shared
     * one and later add or clear calls change it. The get methods return the live list, not a
     * copy.
     */
    private static List<LorvevelGestureInfo> gGotGestureSetting = new ArrayList<>();
    private static List<LorvevelGestureInfo> gToSetGestureSetting = new ArrayList<>();
    public static void setGotGestureSetting(List<LorvevelGestureInfo> gotGestureSetting) { gGotGestureSetting = gotGestureSetting; }
    public static List<LorvevelGestureInfo> getGotGestureSetting() { return gGotGestureSetting; }
    public static void addGotGestureSetting(LorvevelGestureInfo gotGestureSetting) { gGotGestureSetting.add(gotGestureSetting); }
    public static void clearGotGestureSetting() { gGotGestureSetting.clear(); }

    public static void setToSetGestureSetting(List<LorvevelGestureInfo> toSetGestureSetting) { gToSetGestureSetting = toSetGestureSetting; }
    public static List<LorvevelGestureInfo> getToSetGestureSetting() { return gToSetGestureSetting; }
    public static void addToSetGestureSetting(LorvevelGestureInfo toSetGestureSetting) { gToSetGestureSetting.add(toSetGestureSetting); }
    public static void clearToSetGestureSetting() { gToSetGestureSetting.clear(); }


    /**
     * In the 8-byte form, keyType is byte 0, keyEvent bytes 2..3 and keyState bytes 4..7.
     */
    public byte keyType;
    public short keyEvent;
    public int keyState;
    // Key ID of this binding; starts from the shared keyID value.
    private byte mKeyID = keyID;

    /* ---- UI Preset ---- */
    public static final short AMBIENT_AWARE = 0x94;
    /**
     * These preset codes also appear as getState cases, where they grant their state sets.
     */
    public static final short ANC = 0x91;
    public static final short PASSTHROUGH = 0x90;
    public static final short SWITCH_ANC_AND_PASSTHROUGH = 0x92;
    public static final short AVRCP_PLAY = 0x53;
    public static final short AVRCP_PAUSE = 0x55;
    public static final short AVRCP_FORWARD = 0x5A;
    public static final short AVRCP_BACKWARD = 0x5B;

    /**
     * The value is mutable and shared. The string constructor writes into it, so any instance
     * created afterwards starts with the last parsed ID as its mKeyID.
     */
    public static byte keyID = 0x18;
    /**
     * NONE and RELEASE share the value 0, so the two cannot be told apart by value.
     */
    public static byte NONE = 0x00;
    public static byte RELEASE = 0x00;
    public static byte SHORT_CLICK = 0x01;
    public static byte DOUBLE_CLICK = 0x02;
    public static byte TRIPLE_CLICK = 0x03;
    public static byte LONG_PRESS_1 = 0x04;
    public static byte LONG_PRESS_2 = 0x05;
    public static byte LONG_PRESS_3 = 0x06;
    public static byte SLONG = 0x07;
    public static byte REPEAT = 0x08;
    public static byte PRESS = 0x09;
    public static byte LONG_PRESS_RELEASE_1 = 0x0A;
    public static byte LONG_PRESS_RELEASE_2 = 0x0B;
    public static byte LONG_PRESS_RELEASE_3 = 0x0C;
    public static byte SLONG_RELEASE = 0x0D;
    public static byte DLONG = 0x0E;
    public static byte DLONG_RELEASE= 0x0F;
    public static byte INVALID = 0x10;

    /* BT state */
    public static byte BT_OFF = 0x00;
    /**
     * Each state value is a bit position in getState's mask: BT_OFF maps to bit 0 and
     * WIRED_MUSIC_PLAY to bit 16. These fields are not final, so reassigning one changes the masks
     * built afterwards.
     */
    public static byte DISCONNECTED = 0x01;
    public static byte CONNECTABLE = 0x02;
    public static byte CONNECTED = 0x03;
    public static byte HFP_INCOMING = 0x04;
    public static byte HFP_OUTGOING = 0x05;
    public static byte HFP_CALLACTIVE = 0x06;
    public static byte HFP_CALLACTIVE_WITHOUT_SCO = 0x07;
    public static byte HFP_TWC_INCOMING = 0x08;
    public static byte HFP_TWC_OUTGOING = 0x09;
    public static byte HFP_MULTITPART_CALL = 0x0a;
    public static byte WIRED_MUSIC_PLAY = 0x10;

    /* Music state*/
    public static byte A2DP_PLAYING = 0x18;
    /**
     * These states continue at bit positions 0x19..0x1c (25..28), after A2DP_PLAYING at 24, so
     * every one still fits a 32-bit int.
     */
    public static byte STATE_HELD_ACTIVE = 0x19;
    public static byte STATE_FIND_ME = 0x1a;
    public static byte STATE_VA = 0x1b;
    public static byte ULTRA_LOW_LATENCY_PLAYING = 0x1c;


    /**
     * These codes exceed a byte, which is why keyEvent is a short and takes two bytes in the
     * serialized form.
     */
    public static final short WAKE_UP_VOICE_ASSISTANT               = 0x0020;
    public static final short WAKE_UP_VOICE_ASSISTANT_CONFIRM       = 0x0021;
    public static final short WAKE_UP_VOICE_ASSISTANT_NOTIFY        = 0x0022;
    public static final short GSOUND_PRESS                          = 0x0100;
    public static final short GSOUND_RELEASE                        = 0x0101;
    public static final short GSOUND_NOTIFY                         = 0x0102;
    public static final short GSOUND_VOICE_QUERY                    = 0x0103;
    public static final short GSOUND_CANCEL                         = 0x0104;
    public static final short AMA_START                             = 0x0105;
    public static final short AMA_START_NOTIFY                      = 0x0106;
    public static final short AMA_LONG_PRESS_TRIGGER_START          = 0x011A;
    public static final short AMA_LONG_PRESS_TRIGGER_STOP           = 0x011B;
    public static final short XIAOAI_START                          = 0x010F;
    public static final short XIAOAI_START_NOTIFY                   = 0x0110;
    public static final short XIAOAI_LONG_PRESS_TRIGGER_START       = 0x0115;
    public static final short XIAOAI_LONG_PRESS_TRIGGER_STOP        = 0x0116;
    public static final short XIAOWEI_START                         = 0x0120;
    public static final short XIAOWEI_START_NOTIFY                  = 0x0121;
    public static final short XIAOWEI_LONG_PRESS_TRIGGER_START      = 0x0123;
    public static final short XIAOWEI_LONG_PRESS_TRIGGER_STOP       = 0x0124;
    public static final short SHARE_MODE_SWITCH                     = 0x0130;
    public static final short SHARE_MODE_FOLLOWER_SWITCH            = 0x0131;

    public static final short SWITCH_EQ                             = 0x0113;

    /**
     * The state mask is computed from the event by getState, so any event not listed there gets a
     * mask of 0.
     */
    public KeyActionInfo(byte key_type, short key_event) {
        keyType = key_type;
        keyEvent = key_event;
        keyState = getState(keyEvent);
    }
    /**
     * The caller's mask is kept as given, with no check against getState.
     */
    public KeyActionInfo(byte key_type, short key_event, int key_state) {
        keyType = key_type;
        keyEvent = key_event;
        keyState = key_state;
    }
    /**
     * The string must decode to at least 8 bytes, or indexing throws. Byte 1 is written to both
     * the static keyID and this instance's mKeyID.
     */
    public KeyActionInfo(String keyActionStr) {
        byte[] keyActionterator = Converter.hexStrToBytes(keyActionStr);
        keyType = keyActionterator[0];
        keyID = keyActionterator[1];
        mKeyID = keyActionterator[1];
        // The high byte (index 3) is passed before the low byte (index 2), matching ToString,
        // which stores the low byte at 2.
        keyEvent = Converter.bytesToShort(keyActionterator[3], keyActionterator[2]);
        // Bytes 4..7 are passed in their stored order. ToString writes keyState into them lowest
        // byte first.
        keyState = Converter.bytesToInt32(new byte[]{keyActionterator[4], keyActionterator[5], keyActionterator[6], keyActionterator[7]});
    }

    /**
     * Builds the 8-byte layout the string constructor reads. For example, type 0x01, ID 0x18,
     * event 0x0113 and state 0x01000000 give bytes 01 18 13 01 00 00 00 01, rendered as hex with
     * no separator.
     */
    public final String ToString() {
        byte[] keyActionIn = new byte[8];
        keyActionIn[0] = keyType;
        keyActionIn[1] = mKeyID;
        keyActionIn[2] = (byte) (keyEvent & 0xFF);
        keyActionIn[3] = (byte) ((keyEvent >> 8) & 0xFF);
        keyActionIn[4] = (byte) (keyState & 0xFF);
        keyActionIn[5] = (byte) ((keyState >> 8) & 0xFF);
        keyActionIn[6] = (byte) ((keyState >> 16) & 0xFF);
        keyActionIn[7] = (byte) ((keyState >> 24) & 0xFF);
        return Converter.bytes2HexStrWithoutSeparator(keyActionIn);
    }

    /**
     * Takes one binding per full 16 characters; leftover characters under 16 are ignored and an
     * empty string gives an empty list. Because each constructor writes keyID, the last entry's ID
     * is left in the static afterwards.
     */
    public static List<KeyActionInfo> ToStruct(String keyActionInList) {
        List<KeyActionInfo> keyActionOutList = new ArrayList<>();
        for (int i=0; i< keyActionInList.length()/16; i++) {
            keyActionOutList.add(new KeyActionInfo(keyActionInList.substring(i*16, (i+1)*16)));
        }
        return keyActionOutList;
    }

    // Builds a bit mask with one bit set per BT state in which the key event is allowed
    public final int getState(short keyEvent) {
        byte[] stateSet;

        switch (keyEvent) {
            case ACTION_NONE:
                // All 32 bits set (the int value -1), so a binding with no action matches every
                // state.
                return 0xFFFFFFFF;
            case KeyActionInfo.POWER_OFF:
                // Power-off is allowed in every listed state except BT_OFF and STATE_VA.
                stateSet = new byte[] {DISCONNECTED, CONNECTABLE, CONNECTED, HFP_INCOMING, HFP_OUTGOING, HFP_CALLACTIVE,
                        HFP_CALLACTIVE_WITHOUT_SCO, HFP_TWC_INCOMING, HFP_TWC_OUTGOING, HFP_MULTITPART_CALL,
                        A2DP_PLAYING, STATE_HELD_ACTIVE, STATE_FIND_ME, ULTRA_LOW_LATENCY_PLAYING, WIRED_MUSIC_PLAY};
                break;
            case KeyActionInfo.VOICE_UP:
            case KeyActionInfo.VOICE_DN:
                stateSet = new byte[]{CONNECTED, HFP_INCOMING, HFP_OUTGOING, HFP_CALLACTIVE, HFP_TWC_INCOMING,
                        HFP_TWC_OUTGOING, HFP_MULTITPART_CALL, A2DP_PLAYING, STATE_HELD_ACTIVE, ULTRA_LOW_LATENCY_PLAYING,
                        WIRED_MUSIC_PLAY};
                break;
            case KeyActionInfo.WAKE_UP_VOICE_ASSISTANT:
            case KeyActionInfo.WAKE_UP_VOICE_ASSISTANT_CONFIRM:
            case KeyActionInfo.WAKE_UP_VOICE_ASSISTANT_NOTIFY:
            case KeyActionInfo.XIAOAI_START:
            case KeyActionInfo.XIAOAI_START_NOTIFY:
            case KeyActionInfo.XIAOWEI_START:
                stateSet = new byte[] {CONNECTED, A2DP_PLAYING, ULTRA_LOW_LATENCY_PLAYING, WIRED_MUSIC_PLAY};
                break;
            case KeyActionInfo.AVRCP_PLAY:
                // Covers state values 0..3 only, so the mask is bits 0..3 = 0xF.
                stateSet = new byte[] {BT_OFF, DISCONNECTED, CONNECTABLE, CONNECTED};
                break;
            case KeyActionInfo.AVRCP_PAUSE:
            case KeyActionInfo.AVRCP_FORWARD:
            case KeyActionInfo.AVRCP_BACKWARD:
            case KeyActionInfo.SWITCH_EQ:
                // Bits 24, 28 and 16 give 0x01000000 | 0x10000000 | 0x00010000 = 0x11010000.
                stateSet = new byte[]{A2DP_PLAYING, ULTRA_LOW_LATENCY_PLAYING, WIRED_MUSIC_PLAY};
                break;
            case KeyActionInfo.PASSTHROUGH:
            case KeyActionInfo.ANC:
            case KeyActionInfo.SWITCH_ANC_AND_PASSTHROUGH:
                stateSet = new byte[] {BT_OFF, DISCONNECTED, CONNECTABLE, CONNECTED, HFP_CALLACTIVE,
                        HFP_MULTITPART_CALL, A2DP_PLAYING, STATE_HELD_ACTIVE, HFP_INCOMING, HFP_OUTGOING,
                        HFP_CALLACTIVE_WITHOUT_SCO, HFP_TWC_INCOMING, HFP_TWC_OUTGOING,
                        ULTRA_LOW_LATENCY_PLAYING, WIRED_MUSIC_PLAY};
                break;
            case KeyActionInfo.GSOUND_PRESS:
            case KeyActionInfo.GSOUND_NOTIFY:
            case KeyActionInfo.GSOUND_VOICE_QUERY:
            case KeyActionInfo.GSOUND_CANCEL:
            case KeyActionInfo.AMA_START:
            case KeyActionInfo.AMA_START_NOTIFY:
            case KeyActionInfo.AMA_LONG_PRESS_TRIGGER_START:
            case KeyActionInfo.AMA_LONG_PRESS_TRIGGER_STOP:
            case KeyActionInfo.XIAOWEI_START_NOTIFY:
                stateSet = new byte[] {CONNECTED, A2DP_PLAYING, DISCONNECTED, CONNECTABLE, ULTRA_LOW_LATENCY_PLAYING, WIRED_MUSIC_PLAY};
                break;
            case KeyActionInfo.GSOUND_RELEASE:
                stateSet = new byte[] {CONNECTED, A2DP_PLAYING, DISCONNECTED, CONNECTABLE, HFP_CALLACTIVE,
                        HFP_CALLACTIVE_WITHOUT_SCO, HFP_INCOMING, HFP_OUTGOING, HFP_TWC_INCOMING, HFP_TWC_OUTGOING, HFP_MULTITPART_CALL,
                        ULTRA_LOW_LATENCY_PLAYING, WIRED_MUSIC_PLAY};
                break;
            case KeyActionInfo.XIAOAI_LONG_PRESS_TRIGGER_START:
                stateSet = new byte[] {CONNECTED, A2DP_PLAYING};
                break;
            case KeyActionInfo.XIAOAI_LONG_PRESS_TRIGGER_STOP:
                // Only the voice-assistant state, bit 27, so the mask is 0x08000000.
                stateSet = new byte[] {STATE_VA};
                break;
            case KeyActionInfo.XIAOWEI_LONG_PRESS_TRIGGER_START:
            case KeyActionInfo.SHARE_MODE_FOLLOWER_SWITCH:
                stateSet = new byte[] {CONNECTABLE, DISCONNECTED, CONNECTED, A2DP_PLAYING};
                break;
            case KeyActionInfo.XIAOWEI_LONG_PRESS_TRIGGER_STOP:
                stateSet = new byte[] {STATE_VA};
                break;
            case KeyActionInfo.SHARE_MODE_SWITCH:
                // CONNECTED (bit 3) plus A2DP_PLAYING (bit 24) give 0x01000008.
                stateSet = new byte[] {CONNECTED, A2DP_PLAYING};
                break;
            default:
                // An unlisted event gets an empty state set, so its mask is 0.
                stateSet = new byte[0];
                break;
        }

        // OR-ing makes repeated states harmless. Every position used here is below 32; a larger
        // one would wrap, since Java takes an int shift distance modulo 32.
        int state32Bit = 0;
        for (int i=0; i<stateSet.length; i++) {
            state32Bit |= 1 << stateSet[i];
        }

        return state32Bit;
    }
}
