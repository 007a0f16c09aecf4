/*
 * Models one key binding as an 8-byte record of key type, key ID, 16-bit key event and 32-bit key
 * state. A binding is built from a 16-character hex block or from explicit values, and ToString
 * turns it back into hex. ToStruct splits a concatenated hex string into such blocks. The short
 * constants name key events, the byte constants name action options and contexts, and two static
 * LorvevelGestureInfo lists, one "got" and one "to set", are shared by all callers. The static
 * keyID is shared state: each hex parse overwrites it, and each later binding copies it into its
 * own key ID.
 */
package com.lorvevel.libmmi158x.model;

import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import java.util.ArrayList;
import java.util.List;

public class KeyActionInfo {
    // ===========================================================
    // Constants
    // ===========================================================

    public static final short ACTION_NONE                           = 0x0000;
    public static final short VOICE_UP                              = 0x000A;
    public static final short VOICE_DN                              = 0x000B;
    public static final short WAKE_UP_VOICE_ASSISTANT               = 0x0020;
    public static final short WAKE_UP_VOICE_ASSISTANT_CONFIRM       = 0x0021;
    public static final short WAKE_UP_VOICE_ASSISTANT_NOTIFY        = 0x0022;
    public static final short POWER_OFF                             = 0x0018;

    // AVRCP Related
    public static final short AVRCP_PLAY                            = 0x0053;
    public static final short AVRCP_PAUSE                           = 0x0055;
    public static final short AVRCP_FORWARD                         = 0x005A;
    public static final short AVRCP_BACKWARD                        = 0x005B;

    // ANC Related(0x0090 - 0x009F)
    public static final short PASSTHROUGH                           = 0x0090;
    public static final short ANC                                   = 0x0091;
    public static final short AMBIENT_AWARE                         = 0x0094;
    public static final short SWITCH_ANC_AND_PASSTHROUGH           = 0x0092;

    // GSOUND Related(0x0100 - 0x0104)
    public static final short GSOUND_PRESS                          = 0x0100;
    public static final short GSOUND_RELEASE                        = 0x0101;
    public static final short GSOUND_NOTIFY                         = 0x0102;
    public static final short GSOUND_VOICE_QUERY                    = 0x0103;
    public static final short GSOUND_CANCEL                         = 0x0104;

    // AMA Related
    public static final short AMA_START                             = 0x0105;
    public static final short AMA_START_NOTIFY                      = 0x0106;
    public static final short AMA_LONG_PRESS_TRIGGER_START          = 0x011A;
    public static final short AMA_LONG_PRESS_TRIGGER_STOP           = 0x011B;

    // EQ_MODE(0x0113)
    public static final short SWITCH_EQ                             = 0x0113;

    // XIAOAI
    public static final short XIAOAI_START                             = 0x010F;
    public static final short XIAOAI_START_NOTIFY                      = 0x0110;
    public static final short XIAOAI_LONG_PRESS_TRIGGER_START          = 0x0115;
    public static final short XIAOAI_LONG_PRESS_TRIGGER_STOP           = 0x0116;

    // XIAOWEI(0x0120 - 0x0124)
    public static final short XIAOWEI_START                             = 0x0120;
    public static final short XIAOWEI_START_NOTIFY                      = 0x0121;
    public static final short XIAOWEI_LONG_PRESS_TRIGGER_START          = 0x0123;
    public static final short XIAOWEI_LONG_PRESS_TRIGGER_STOP           = 0x0124;

    // Share mode
    public static final short SHARE_MODE_SWITCH                         = 0x0130;
    public static final short SHARE_MODE_FOLLOWER_SWITCH                 = 0x0131;

    // KeyID
    public static byte keyID = (byte) 0x18; //Default : POWER_OFF

    // Action Option Definition
    public static byte NONE                     = (byte)0;
    public static byte RELEASE                  = (byte)0;
    public static byte SHORT_CLICK              = (byte)1;
    public static byte DOUBLE_CLICK             = (byte)2;
    public static byte TRIPLE_CLICK             = (byte)3;
    public static byte LONG_PRESS_1             = (byte)4;
    public static byte LONG_PRESS_2             = (byte)5;
    public static byte LONG_PRESS_3             = (byte)6;
    public static byte SLONG                    = (byte)7;
    public static byte REPEAT                   = (byte)8;
    public static byte PRESS                    = (byte)9;
    public static byte LONG_PRESS_RELEASE_1     = (byte)10;
    public static byte LONG_PRESS_RELEASE_2     = (byte)11;
    public static byte LONG_PRESS_RELEASE_3     = (byte)12;
    public static byte SLONG_RELEASE            = (byte)13;
    public static byte DLONG                    = (byte)14;
    public static byte DLONG_RELEASE            = (byte)15;
    public static byte INVALID                  = (byte)16;

    // Context Definition
    // connection
    public static byte BT_OFF                               = (byte) 0x00;
    public static byte DISCONNECTED                         = (byte) 0x01;
    public static byte CONNECTABLE                          = (byte) 0x02;
    public static byte CONNECTED                            = (byte) 0x03;

    // mode
    public static byte HFP_INCOMING                         = (byte) 0x04;
    public static byte HFP_OUTGOING                         = (byte) 0x05;
    public static byte HFP_CALLACTIVE                       = (byte) 0x06;
    public static byte HFP_CALLACTIVE_WITHOUT_SCO           = (byte) 0x07;
    public static byte HFP_TWC_INCOMING                     = (byte) 0x08;
    public static byte HFP_TWC_OUTGOING                     = (byte) 0x09;

    public static byte HFP_MULTITPART_CALL                  = (byte) 0x0A;

    //play
    public static byte WIRED_MUSIC_PLAY                     = (byte) 0x10;
    public static byte A2DP_PLAYING                         = (byte) 0x18;

    public static byte STATE_HELD_ACTIVE                    = (byte) 0x19;
    public static byte STATE_FIND_ME                        = (byte) 0x1A;
    public static byte STATE_VA                             = (byte) 0x1B;

    public static byte ULTRA_LOW_LATENCY_PLAYING             = (byte) 0x1C;

    // ===========================================================
    // Fields
    // ===========================================================

    public byte keyType;
    public short keyEvent;
    public int keyState;
    // Key ID of this binding; starts from the shared keyID value.
    private byte mKeyID = keyID;
    /**
     * Both gesture lists are static, so all callers see one list of each kind. The setter stores
     * the passed list itself, so later add and clear calls change that same list, and the getter
     * returns it live rather than a copy.
     */
    private static List<LorvevelGestureInfo> gGotGestureSetting = new ArrayList<>();
    public static void setGotGestureSetting(List<LorvevelGestureInfo> gGotGestureSetting) {
        KeyActionInfo.gGotGestureSetting = gGotGestureSetting;
    }
    public static List<LorvevelGestureInfo> getGotGestureSetting() {
        return gGotGestureSetting;
    }
    public static void addGotGestureSetting(LorvevelGestureInfo gGotGestureSetting) {
        KeyActionInfo.gGotGestureSetting.add(gGotGestureSetting);
    }
    public static void clearGotGestureSetting(){
        KeyActionInfo.gGotGestureSetting.clear();
    }
    private static List<LorvevelGestureInfo> gToSetGestureSetting = new ArrayList<>();
    public static void setToSetGestureSetting(List<LorvevelGestureInfo> gToSetGestureSetting) {
        KeyActionInfo.gToSetGestureSetting = gToSetGestureSetting;
    }
    public static List<LorvevelGestureInfo> getToSetGestureSetting() {
        return gToSetGestureSetting;
    }
    public static void addToSetGestureSetting(LorvevelGestureInfo gToSetGestureSetting) {
        KeyActionInfo.gToSetGestureSetting.add(gToSetGestureSetting);
    }
    public static void clearToSetGestureSetting(){
        KeyActionInfo.gToSetGestureSetting.clear();
    }
    /**
     * Returns 0 for every key event; the two-argument constructor takes keyState from here.
     */
    public final int getState(short keyEvent){
        int keyState =0;

        return keyState;
    }

    /**
     * Needs a hex string that decodes to at least 8 bytes: type, key ID, event from bytes 2 and 3,
     * and state from bytes 4 to 7. Nothing here catches a shorter array. With 2 to 7 bytes, the
     * static keyID is already overwritten before the index exception is thrown.
     */
    public KeyActionInfo(String hex){
        byte[] data;

        data = Converter.hexStrToBytes(hex);
        this.keyType    = data[0];
        // The shared static keyID is updated as well as this binding's own key ID.
        this.keyID      = data[1];
        this.mKeyID     = data[1];
        this.keyEvent   = Converter.bytesToShort(data[3], data[2]);
        this.keyState = Converter.bytesToInt32(new byte[]{data[4], data[5], data[6], data[7]});
    }

    /**
     * mKeyID keeps the shared keyID value current when the object is built, which is 0x18 until a
     * hex parse changes it. The state comes from getState.
     */
    public KeyActionInfo(byte _keyType, short _keyEvent){
        this.keyType    = _keyType;
        this.keyEvent   = _keyEvent;

        this.keyState   = this.getState(keyEvent);
    }

    /**
     * Same as above but with an explicit state; the key ID likewise comes from the shared keyID.
     */
    public KeyActionInfo(byte _keyType, short _keyEvent, int _keyState){
        this.keyType    = _keyType;
        this.keyEvent   = _keyEvent;
        this.keyState   = _keyState;
    }

    /**
     * Packs the fields back into the same 8-byte layout the hex constructor reads, so a string
     * that is parsed and then rebuilt comes out the same, including its key ID.
     */
    public final String ToString(){
        byte[] rawData = new byte[8];

        rawData[0] = keyType;
        // Uses mKeyID rather than the shared keyID, so each binding keeps the ID it was built with
        // even after later parses change the static value.
        rawData[1] = mKeyID;
        // Event and state are written least significant byte first: keyEvent 0x0113 gives bytes 13
        // 01, and keyState 1 gives 01 00 00 00. The & 0xFF after each shift keeps only the wanted
        // byte even when shifting a negative value fills the upper bits with ones.
        rawData[2] = (byte)(keyEvent & 0xFF);
        rawData[3] = (byte)((keyEvent >> 8)  & 0xFF);
        rawData[4] = (byte)((keyState >> 0)  & 0xFF);
        rawData[5] = (byte)((keyState >> 8)  & 0xFF);
        rawData[6] = (byte)((keyState >> 16) & 0xFF);
        rawData[7] = (byte)((keyState >> 24) & 0xFF);

        return Converter.bytes2HexStrWithoutSeparator(rawData);
    }

    public static List<KeyActionInfo> ToStruct(String KeyActionInfoStr){
        List<KeyActionInfo> KeyActionInfoLIst   = new ArrayList<KeyActionInfo>();
        // Each block is 8 bytes, i.e. 16 hex characters. Integer division drops a partial tail, so
        // a 40-character string yields 2 blocks and its last 8 characters are ignored, and an
        // empty string yields an empty list.
        int numberOfBlock = KeyActionInfoStr.length() / (8*2); //8 is byte count

        for(int blockIdx=0; blockIdx<numberOfBlock; blockIdx++){
            String curBlockHexString = KeyActionInfoStr.substring(blockIdx * 16, (blockIdx+1) * 16);

            // Each block goes through the hex constructor, so after the loop the static keyID
            // holds the key ID of the last block.
            KeyActionInfoLIst.add(new KeyActionInfo(curBlockHexString));
        }

        return KeyActionInfoLIst;
    }


}
