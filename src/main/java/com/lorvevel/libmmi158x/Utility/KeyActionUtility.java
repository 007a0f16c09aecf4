/*
 * Converts between per-gesture action choices and lists of key-event entries that are exchanged as
 * bytes. parseKeyMap has KeyActionInfo.ToStruct parse a key map string. parseKeyStruct then
 * matches single event codes and multi-entry sequences to an action id for each key type, and
 * getGestureId turns each key type into a gesture id whose parity depends on the side flags.
 * genKeyStruct and genPeerKeyStruct go the other way: they keep the gestures of one parity,
 * getKeyType and getGeneralKeyStruct expand each into entries, and Converter.hexStrToBytes turns
 * the joined text into bytes. All state is static and shared, so setParam has to run first, and
 * parse results stay in mResultList and mParseResultMap until the next parse.
 */
package com.lorvevel.libmmi158x.Utility;

import com.lorvevel.libmmi158x.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyActionUtility {

    /**
     * Entries parsed from the last key map given to parseKeyMap. containKeySetting searches only
     * this list, so every lookup in parseKeyStruct reflects the most recent parse.
     */
    private static List<KeyActionInfo> mResultList = new ArrayList<>();
    /**
     * Key type to action id, rebuilt by each parseKeyStruct call. After a parse, every key type in
     * the keyType array holds an action, with 209 where nothing matched.
     */
    private static HashMap<Byte,Integer> mParseResultMap = new HashMap<>();

    /**
     * Together with mIsAgentRight, this decides which parity of gesture id belongs to the local
     * side. Both default to false, which gives odd ids locally.
     */
    private static boolean mIsRelay = false;
    private static boolean mIsAgentRight = false;

    /**
     * Call this before the other public methods, because they read the flags when they run and
     * stored results are not recomputed when the flags change.
     */
    public static void setParam(boolean isRelay, boolean isAgentRight){
        mIsRelay = isRelay;
        mIsAgentRight = isAgentRight;
    }

    /**
     * Produces one entry per listed key type, each with action 209. getGeneralKeyStruct has no
     * case for 209, so these entries emit no events. With no relay and agent right, the ids come
     * out as 2, 4, 6, 8 and 10.
     */
    public static List<LorvevelGestureInfo> genDefaultResult(){
        List<LorvevelGestureInfo> result = new ArrayList<>();
        byte[] defaultGesture = new byte[]{KeyActionInfo.SHORT_CLICK, KeyActionInfo.DOUBLE_CLICK,KeyActionInfo.LONG_PRESS_2,
                KeyActionInfo.TRIPLE_CLICK, KeyActionInfo.DLONG};

        for(int i = 0; i < defaultGesture.length; i ++){
            result.add(new LorvevelGestureInfo(getGestureId(defaultGesture[i]),209));   //DEFAULT
        }

        return result;
    }

    /**
     * Maps a key type to one id of a pair (1/2 up to 9/10), taking the even id when loField is
     * set. LONG_PRESS_1 and LONG_PRESS_2 share 5/6. An unknown type yields -1; since -1 % 2 is -1
     * in Java, both gen methods drop it.
     */
    private static int getGestureId(byte keyType){

        int result = -1;

        // even gesture ids for one side, odd ids for the other
        boolean loField;
        // Relay inverts the agent-side choice. For example, relay with agent right gives loField
        // false, so SHORT_CLICK becomes 1, while no relay with agent right gives 2.
        if(mIsRelay){
            loField = !mIsAgentRight;
        }
        else{
            loField = mIsAgentRight;
        }

        if(keyType == KeyActionInfo.SHORT_CLICK){
            result = loField?2:1;
        }
        else if(keyType == KeyActionInfo.DOUBLE_CLICK){
            result = loField?4:3;
        }
        else if(keyType == KeyActionInfo.LONG_PRESS_1 || keyType == KeyActionInfo.LONG_PRESS_2){
            result = loField?6:5;
        }
        else if(keyType == KeyActionInfo.TRIPLE_CLICK){
            result = loField?8:7;
        }
        else if(keyType == KeyActionInfo.DLONG){
            result = loField?10:9;
        }
        return result;
    }

    /**
     * The list follows the HashMap's iteration order, not the order of the keyType array, so
     * callers should match entries by gesture id. A null keyMap fails at toUpperCase before any
     * state changes.
     */
    public static List<LorvevelGestureInfo> parseKeyMap(String keyMap){
        List<LorvevelGestureInfo> result = new ArrayList<>();
        mResultList = KeyActionInfo.ToStruct(keyMap.toUpperCase());
        parseKeyStruct();

        if(mParseResultMap != null && mParseResultMap.size() != 0){
            for(Map.Entry<Byte,Integer> entry : mParseResultMap.entrySet()){
                result.add(new LorvevelGestureInfo(getGestureId(entry.getKey()),entry.getValue()));
            }
        }

        return result;
    }

    /**
     * Works in three passes: single event codes per key type, then multi-entry sequences that
     * replace the LONG_PRESS_2 or DLONG action, then 209 for key types still unset. Because put
     * replaces, the last match wins; a SHORT_CLICK holding both event 10 and event 11 ends as
     * action 2.
     */
    private static void parseKeyStruct(){
        if(mParseResultMap == null){
            mParseResultMap = new HashMap<>();
        }
        // Clearing is needed so that actions from a previous key map cannot survive into this
        // parse.
        mParseResultMap.clear();


        byte[] keyType = new byte[]{KeyActionInfo.SHORT_CLICK, KeyActionInfo.DOUBLE_CLICK, KeyActionInfo.LONG_PRESS_2,
                KeyActionInfo.TRIPLE_CLICK, KeyActionInfo.DLONG};

        // single key events mapped to action ids
        for(int i = 0; i < keyType.length; i ++){

            if(containKeySetting(keyType[i], (short) 0)){
                mParseResultMap.put(keyType[i],0);
            }

            if(containKeySetting(keyType[i], (short) 10)){
                mParseResultMap.put(keyType[i],1);
            }

            if(containKeySetting(keyType[i], (short) 11)){
                mParseResultMap.put(keyType[i],2);
            }

            if(containKeySetting(keyType[i], (short) 145)){
                mParseResultMap.put(keyType[i],3);
            }

            if(containKeySetting(keyType[i], (short) 144)){
                mParseResultMap.put(keyType[i],5);
            }

            if(containKeySetting(keyType[i], (short) 90)){
                mParseResultMap.put(keyType[i],6);
            }

            if(containKeySetting(keyType[i], (short) 91)){
                mParseResultMap.put(keyType[i],7);
            }

            // Action 8 needs both events on the same key type, matching the two entries
            // getGeneralKeyStruct writes for 8. Either event on its own maps to nothing.
            if(containKeySetting(keyType[i], (short) 83) && containKeySetting(keyType[i], (short) 85)){
                mParseResultMap.put(keyType[i],8);
            }

            if(containKeySetting(keyType[i], (short) 146)){
                mParseResultMap.put(keyType[i],10);
            }

            if(containKeySetting(keyType[i], (short) 32)){
                mParseResultMap.put(keyType[i],160);
            }

            if(containKeySetting(keyType[i], (short) 275)){
                mParseResultMap.put(keyType[i],208);
            }

            if(containKeySetting(keyType[i], (short) 304)){
                mParseResultMap.put(keyType[i],210);
            }

            if(containKeySetting(keyType[i], (short) 305)){
                mParseResultMap.put(keyType[i],211);
            }

            if(containKeySetting(keyType[i], (short) 260)){
                mParseResultMap.put(keyType[i],162);
            }

            if(containKeySetting(keyType[i], (short) 258)){
                mParseResultMap.put(keyType[i],163);
            }

        }

        // multi-event sequences for long press and DLONG
        if(containKeySetting(KeyActionInfo.LONG_PRESS_RELEASE_2, (short) 33) && containKeySetting(KeyActionInfo.LONG_PRESS_2, (short) 34)
                && containKeySetting(KeyActionInfo.LONG_PRESS_3, (short) 24)){
            // Each sequence check requires every entry that getGeneralKeyStruct writes for that
            // action. Here, 161 needs LONG_PRESS_RELEASE_2/33, LONG_PRESS_2/34 and
            // LONG_PRESS_3/24. Running after the single-event loop lets these overwrite a
            // single-event action already stored for the key.
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2,161);
        }

        if(containKeySetting(KeyActionInfo.DLONG_RELEASE, (short) 33) && containKeySetting(KeyActionInfo.DLONG, (short) 34)){
            mParseResultMap.put(KeyActionInfo.DLONG,161);
        }

        // The 164 sequence for a long press carries its event on LONG_PRESS_1 plus LONG_PRESS_3/0,
        // yet the action is stored under LONG_PRESS_2, the key type the gesture ids use.
        if(containKeySetting(KeyActionInfo.LONG_PRESS_1, (short) 259) && containKeySetting(KeyActionInfo.LONG_PRESS_3, (short) 0)){
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2,164);
        }

        // A lone 259 on DLONG is enough for 164. Later DLONG sequence checks (165 to 170) can
        // still overwrite it if their entries are also present.
        if(containKeySetting(KeyActionInfo.DLONG, (short) 259)){
            mParseResultMap.put(KeyActionInfo.DLONG,164);
        }

        if(containKeySetting(KeyActionInfo.LONG_PRESS_RELEASE_2, (short) 261) && containKeySetting(KeyActionInfo.LONG_PRESS_2, (short) 262)
                && containKeySetting(KeyActionInfo.LONG_PRESS_3, (short) 24)){
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2,165);
        }

        if(containKeySetting(KeyActionInfo.DLONG_RELEASE, (short) 261) && containKeySetting(KeyActionInfo.DLONG, (short) 262)){
            mParseResultMap.put(KeyActionInfo.DLONG,165);
        }

        if(containKeySetting(KeyActionInfo.LONG_PRESS_1, (short) 282) && containKeySetting(KeyActionInfo.RELEASE, (short) 283) && containKeySetting(KeyActionInfo.LONG_PRESS_3, (short) 0)){
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2,166);
        }

        if(containKeySetting(KeyActionInfo.DLONG, (short) 282) && containKeySetting(KeyActionInfo.DLONG_RELEASE, (short) 283)){
            mParseResultMap.put(KeyActionInfo.DLONG,166);
        }

        if(containKeySetting(KeyActionInfo.LONG_PRESS_RELEASE_2, (short) 288) && containKeySetting(KeyActionInfo.LONG_PRESS_2, (short) 289)
                && containKeySetting(KeyActionInfo.LONG_PRESS_3, (short) 24)){
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2,167);
        }

        if(containKeySetting(KeyActionInfo.DLONG_RELEASE, (short) 288) && containKeySetting(KeyActionInfo.DLONG, (short) 289)){
            mParseResultMap.put(KeyActionInfo.DLONG,167);
        }

        if(containKeySetting(KeyActionInfo.LONG_PRESS_1, (short) 291) && containKeySetting(KeyActionInfo.RELEASE, (short) 292) && containKeySetting(KeyActionInfo.LONG_PRESS_3, (short) 0)){
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2,168);
        }

        if(containKeySetting(KeyActionInfo.DLONG, (short) 291) && containKeySetting(KeyActionInfo.DLONG_RELEASE, (short) 292)){
            mParseResultMap.put(KeyActionInfo.DLONG,168);
        }

        if(containKeySetting(KeyActionInfo.LONG_PRESS_RELEASE_2, (short) 271) && containKeySetting(KeyActionInfo.LONG_PRESS_2, (short) 272)
                && containKeySetting(KeyActionInfo.LONG_PRESS_3, (short) 24)){
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2,169);
        }

        if(containKeySetting(KeyActionInfo.DLONG_RELEASE, (short) 271) && containKeySetting(KeyActionInfo.DLONG, (short) 272)){
            mParseResultMap.put(KeyActionInfo.DLONG,169);
        }

        // Unlike 166 and 168, action 170 does not check LONG_PRESS_3, because getGeneralKeyStruct
        // writes only the LONG_PRESS_1 and RELEASE entries for it.
        if(containKeySetting(KeyActionInfo.LONG_PRESS_1, (short) 277) && containKeySetting(KeyActionInfo.RELEASE, (short) 278)){
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2,170);
        }

        if(containKeySetting(KeyActionInfo.DLONG, (short) 277) && containKeySetting(KeyActionInfo.DLONG_RELEASE, (short) 278)){
            mParseResultMap.put(KeyActionInfo.DLONG,170);
        }

        //default
        List<Byte> tmp = new ArrayList<>();
        // Finds the key types that got no action. The comparison unboxes the Byte key, so values
        // are compared, not references.
        for(int i = 0; i < keyType.length; i ++){
            boolean isFound = false;
            for(Map.Entry<Byte,Integer> entry : mParseResultMap.entrySet()){
                if(entry.getKey() == keyType[i]){
                    isFound = true;
                    break;
                }
            }
            if(!isFound){
                tmp.add(keyType[i]);
            }
        }

        // The defaults are added only after the scan, so the map is not changed while its entry
        // set is being iterated.
        for(int i = 0; i < tmp.size(); i ++){
            mParseResultMap.put(tmp.get(i),209);  //DEFAULT
        }
    }

    /**
     * Runs a linear scan that stops at the first entry matching both type and event. It returns
     * false when the list is null or empty, so an empty parse leaves every key type at 209.
     */
    private static boolean containKeySetting(byte type, short event){
        boolean result = false;

        if(mResultList != null && mResultList.size() != 0){
            for(int i = 0; i < mResultList.size(); i ++){
                if(mResultList.get(i).keyType == type && mResultList.get(i).keyEvent == event){
                    result = true;
                    break;

                }
            }
        }

        return result;
    }

    /**
     * Set by getGeneralKeyStruct for actions 162, 163 and 164. genKeyStruct resets it at its start
     * and reads it after its loop.
     */
    private static boolean is_contain_gsound = false;

    /**
     * Keeps gestures of the parity getGestureId gives this side. With no relay and agent right,
     * that means even ids, so every id made by parseKeyMap or genDefaultResult under the same
     * flags passes.
     */
    public static byte[] genKeyStruct(List<LorvevelGestureInfo> resultList){

        is_contain_gsound = false;
        String tmpStr = "";

        for(int i = 0; i < resultList.size(); i ++){
            LorvevelGestureInfo result = resultList.get(i);

            if(!mIsRelay){
                if((mIsAgentRight && result.getGestureId() % 2 == 0) || (!mIsAgentRight && result.getGestureId() % 2 == 1)){
                    tmpStr += getGeneralKeyStruct(result.getGestureId(), result.getActionId());
                }
            }
            else{
                if((!mIsAgentRight && result.getGestureId() % 2 == 0) || (mIsAgentRight && result.getGestureId() % 2 == 1)){
                    tmpStr += getGeneralKeyStruct(result.getGestureId(), result.getActionId());
                }
            }

        }

        // One PRESS and RELEASE pair is appended after all gestures, however many kept gestures
        // used 162 to 164.
        if(is_contain_gsound){
            tmpStr += new KeyActionInfo(KeyActionInfo.PRESS, KeyActionInfo.GSOUND_PRESS).ToString();
            tmpStr += new KeyActionInfo(KeyActionInfo.RELEASE, KeyActionInfo.GSOUND_RELEASE).ToString();
        }

        // nothing generated: send a single empty entry
        if(tmpStr.isEmpty()){
            // This happens when the list is empty or when every kept gesture has an action with no
            // case, such as 209. It makes sure hexStrToBytes always gets at least one entry.
            tmpStr += new KeyActionInfo(KeyActionInfo.NONE, (short) 0, 0).ToString();
        }

        return Converter.hexStrToBytes(tmpStr);
    }

    /**
     * Keeps the opposite parity to genKeyStruct; with no relay and agent right, that means odd
     * ids. It never appends the press and release pair, even when gestures use 162 to 164.
     */
    public static byte[] genPeerKeyStruct(List<LorvevelGestureInfo> resultList){
        String tmpStr = "";

        for(int i = 0; i < resultList.size(); i ++){
            LorvevelGestureInfo result = resultList.get(i);

            if(!mIsRelay){
                if((!mIsAgentRight && result.getGestureId() % 2 == 0) || (mIsAgentRight && result.getGestureId() % 2 == 1)){
                    tmpStr += getGeneralKeyStruct(result.getGestureId(), result.getActionId());
                }
            }
            else{
                if((mIsAgentRight && result.getGestureId() % 2 == 0) || (!mIsAgentRight && result.getGestureId() % 2 == 1)){
                    tmpStr += getGeneralKeyStruct(result.getGestureId(), result.getActionId());
                }
            }

        }

        // nothing generated: send a single empty entry
        if(tmpStr.isEmpty()){
            // The empty entry here uses the two-argument constructor, whereas genKeyStruct's uses
            // three arguments.
            tmpStr += new KeyActionInfo(KeyActionInfo.NONE, (short) 0).ToString();
        }

        return Converter.hexStrToBytes(tmpStr);
    }


    /**
     * Reverses the tables in parseKeyStruct, turning an action into KeyActionInfo text. An action
     * with no case, such as 209, 4 or 9, yields an empty string. For example, gesture 6 with
     * action 161 resolves to LONG_PRESS_2 and writes the three entries 33, 34 and 24.
     */
    private static String getGeneralKeyStruct(int gestureInfo, int action){
        String tmpStr = "";
        byte keyType = getKeyType(gestureInfo);
        switch(action){
            case 0:
                tmpStr += new KeyActionInfo(keyType, (short) 0).ToString();
                break;
            case 1:
                tmpStr += new KeyActionInfo(keyType, (short) 10).ToString();
                break;
            case 2:
                tmpStr += new KeyActionInfo(keyType, (short) 11).ToString();
                break;
            case 3:
                tmpStr += new KeyActionInfo(keyType, (short) 145).ToString();
                break;
            case 5:
                tmpStr += new KeyActionInfo(keyType, (short) 144).ToString();
                break;
            case 6:
                tmpStr += new KeyActionInfo(keyType, (short) 90).ToString();
                break;
            case 7:
                tmpStr += new KeyActionInfo(keyType, (short) 91).ToString();
                break;
            case 8:
                tmpStr += new KeyActionInfo(keyType, (short) 83).ToString();
                tmpStr += new KeyActionInfo(keyType, (short) 85).ToString();
                break;
            case 10:
                tmpStr += new KeyActionInfo(keyType, (short) 146).ToString();
                break;
            case 160:
                tmpStr += new KeyActionInfo(keyType, (short) 32).ToString();
                break;
            case 161:
                // The sequence actions 161 and 165 to 170 write entries only for LONG_PRESS_2 and
                // DLONG. Any other key type, including -1, gets an empty string.
                if(keyType == KeyActionInfo.LONG_PRESS_2){
                    tmpStr += new KeyActionInfo(KeyActionInfo.LONG_PRESS_RELEASE_2, (short) 33).ToString();
                    tmpStr += new KeyActionInfo(KeyActionInfo.LONG_PRESS_2, (short) 34).ToString();
                    tmpStr += new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, (short) 24).ToString();
                }
                else if(keyType == KeyActionInfo.DLONG){
                    tmpStr += new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, (short) 33).ToString();
                    tmpStr += new KeyActionInfo(KeyActionInfo.DLONG, (short) 34).ToString();
                }
                break;
            case 162:
                tmpStr += new KeyActionInfo(keyType, (short) 260).ToString();
                // Setting the flag here makes genKeyStruct append its PRESS and RELEASE pair.
                is_contain_gsound = true;
                break;
            case 163:
                tmpStr += new KeyActionInfo(keyType, (short) 258).ToString();
                is_contain_gsound = true;
                break;
            case 164:
                // For a long press, the 259 event goes on LONG_PRESS_1 with LONG_PRESS_3/0, which
                // is what parseKeyStruct checks. Every other key type, including -1 from an
                // unknown id, gets a single 259 entry on itself.
                if(keyType == KeyActionInfo.LONG_PRESS_2){
                    tmpStr += new KeyActionInfo(KeyActionInfo.LONG_PRESS_1, (short) 259).ToString();
                    tmpStr += new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, (short) 0).ToString();
                }
                else{
                    tmpStr += new KeyActionInfo(keyType, (short) 259).ToString();
                }
                is_contain_gsound = true;
                break;
            case 165:
                if(keyType == KeyActionInfo.LONG_PRESS_2){
                    tmpStr += new KeyActionInfo(KeyActionInfo.LONG_PRESS_RELEASE_2, (short) 261).ToString();
                    tmpStr += new KeyActionInfo(KeyActionInfo.LONG_PRESS_2, (short) 262).ToString();
                    tmpStr += new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, (short) 24).ToString();
                }
                else if(keyType == KeyActionInfo.DLONG){
                    tmpStr += new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, (short) 261).ToString();
                    tmpStr += new KeyActionInfo(KeyActionInfo.DLONG, (short) 262).ToString();
                }
                break;
            case 166:
                if(keyType == KeyActionInfo.LONG_PRESS_2){
                    tmpStr += new KeyActionInfo(KeyActionInfo.LONG_PRESS_1, (short) 282).ToString();
                    tmpStr += new KeyActionInfo(KeyActionInfo.RELEASE, (short) 283).ToString();
                    tmpStr += new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, (short) 0).ToString();
                }
                else if(keyType == KeyActionInfo.DLONG){
                    tmpStr += new KeyActionInfo(KeyActionInfo.DLONG, (short) 282).ToString();
                    tmpStr += new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, (short) 283).ToString();
                }
                break;
            case 167:
                if(keyType == KeyActionInfo.LONG_PRESS_2){
                    tmpStr += new KeyActionInfo(KeyActionInfo.LONG_PRESS_RELEASE_2, (short) 288).ToString();
                    tmpStr += new KeyActionInfo(KeyActionInfo.LONG_PRESS_2, (short) 289).ToString();
                    tmpStr += new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, (short) 24).ToString();
                }
                else if(keyType == KeyActionInfo.DLONG){
                    tmpStr += new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, (short) 288).ToString();
                    tmpStr += new KeyActionInfo(KeyActionInfo.DLONG, (short) 289).ToString();
                }
                break;
            case 168:
                if(keyType == KeyActionInfo.LONG_PRESS_2){
                    tmpStr += new KeyActionInfo(KeyActionInfo.LONG_PRESS_1, (short) 291).ToString();
                    tmpStr += new KeyActionInfo(KeyActionInfo.RELEASE, (short) 292).ToString();
                    tmpStr += new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, (short) 0).ToString();
                }
                else if(keyType == KeyActionInfo.DLONG){
                    tmpStr += new KeyActionInfo(KeyActionInfo.DLONG, (short) 291).ToString();
                    tmpStr += new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, (short) 292).ToString();
                }
                break;
            case 169:
                if(keyType == KeyActionInfo.LONG_PRESS_2){
                    tmpStr += new KeyActionInfo(KeyActionInfo.LONG_PRESS_RELEASE_2, (short) 271).ToString();
                    tmpStr += new KeyActionInfo(KeyActionInfo.LONG_PRESS_2, (short) 272).ToString();
                    tmpStr += new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, (short) 24).ToString();
                }
                else if(keyType == KeyActionInfo.DLONG){
                    tmpStr += new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, (short) 271).ToString();
                    tmpStr += new KeyActionInfo(KeyActionInfo.DLONG, (short) 272).ToString();
                }
                break;
            case 170:
                if(keyType == KeyActionInfo.LONG_PRESS_2){
                    tmpStr += new KeyActionInfo(KeyActionInfo.LONG_PRESS_1, (short) 277).ToString();
                    tmpStr += new KeyActionInfo(KeyActionInfo.RELEASE, (short) 278).ToString();
                }
                else if(keyType == KeyActionInfo.DLONG){
                    tmpStr += new KeyActionInfo(KeyActionInfo.DLONG, (short) 277).ToString();
                    tmpStr += new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, (short) 278).ToString();
                }
                break;
            case 208:
                tmpStr += new KeyActionInfo(keyType, (short) 275).ToString();
                break;
            case 210:
                tmpStr += new KeyActionInfo(keyType, (short) 304).ToString();
                break;
            case 211:
                tmpStr += new KeyActionInfo(keyType, (short) 305).ToString();
                break;
            default:
                break;
        }

        return tmpStr;

    }

    /**
     * Reverses getGestureId's pairing. Both ids of a pair give the same key type whatever the side
     * flags, so 5 and 6 always return LONG_PRESS_2, never LONG_PRESS_1. Ids outside 1 to 10 return
     * -1.
     */
    private static byte getKeyType(int gestureID){
        byte result = -1;

        switch(gestureID){
            case 1:
            case 2:
                result = KeyActionInfo.SHORT_CLICK;
                break;
            case 3:
            case 4:
                result = KeyActionInfo.DOUBLE_CLICK;
                break;
            case 5:
            case 6:
                result = KeyActionInfo.LONG_PRESS_2;
                break;
            case 7:
            case 8:
                result = KeyActionInfo.TRIPLE_CLICK;
                break;
            case 9:
            case 10:
                result = KeyActionInfo.DLONG;
                break;
        }

        return result;
    }
}
