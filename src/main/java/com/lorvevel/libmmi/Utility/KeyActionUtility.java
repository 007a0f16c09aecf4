/*
 * Converts between a key-configuration string made of KeyActionInfo records and a list of
 * LorvevelGestureInfo entries, each pairing a gesture id with an action id, and from such a list
 * back to byte arrays. In the parse direction, parseKeyMap loads the records into mResultList,
 * parseKeyStruct matches known key-event patterns for each key type into mParseResultMap, and each
 * key type is then turned into a gesture id for one side. In the build direction, genKeyStruct and
 * genPeerKeyStruct keep the gestures of one side by id parity, expand each action id into records
 * through getGeneralKeyStruct, and convert the hex text to bytes. All state is static and shared
 * between calls, so setParam should run before either direction, and getGestureId and the parity
 * filters both read the side it sets.
 */
package com.lorvevel.libmmi.Utility;

import com.lorvevel.libmmi.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyActionUtility {
    /**
     * Records parsed by the latest parseKeyMap call; containKeySetting searches only this list, so
     * parseKeyStruct depends on it being assigned first.
     */
    private static List<KeyActionInfo> mResultList = new ArrayList<KeyActionInfo>();
    /**
     * Key type to action id, rebuilt by each parseKeyStruct call and then read by parseKeyMap;
     * because it is a HashMap, the order of the returned gesture list is not fixed.
     */
    private static HashMap<Byte, Integer> mParseResultMap = new HashMap<Byte, Integer>();
    /**
     * When true, the side that getGestureId and the two generators treat as "this side" is flipped
     * relative to mIsAgentRight.
     */
    private static boolean mIsRelay = false;
    private static boolean mIsAgentRight = false;
    /**
     * Set by getGeneralKeyStruct for action ids 162, 163 and 164; only genKeyStruct resets it
     * before its loop and reads it after.
     */
    private static boolean is_contain_gsound = false;

    /**
     * Both flags persist for every later call until setParam is called again, so changing sides
     * means calling this before parsing or generating.
     */
    public static void setParam(boolean bIsRelay, boolean bIsAgentRight) {
        mIsRelay = bIsRelay;
        mIsAgentRight = bIsAgentRight;
    }

    /**
     * Builds one entry per key type, each with action id 209, which is the same id parseKeyStruct
     * gives to types with no recognized setting. For example, with mIsRelay false and
     * mIsAgentRight true the ids are 2, 4, 6, 8 and 10.
     */
    public static List<LorvevelGestureInfo> genDefaultResult() {

        List<LorvevelGestureInfo> resultList = new ArrayList<LorvevelGestureInfo>();
        // Long press is represented by LONG_PRESS_2 here, which getGestureId maps to ids 5 or 6.
        byte[] actionList = new byte[]{
                KeyActionInfo.SHORT_CLICK, KeyActionInfo.DOUBLE_CLICK,
                KeyActionInfo.LONG_PRESS_2, KeyActionInfo.TRIPLE_CLICK,
                KeyActionInfo.DLONG,
        };

        for (int index = 0; index < actionList.length; index++) {
            resultList.add(new LorvevelGestureInfo(getGestureId(actionList[index]), 209));
        }

        return resultList;
    }

    // Even gesture ids belong to the right side, odd ones to the left side
    private static int getGestureId(byte actionType) {
        // The relay flag inverts the side: with mIsRelay true and mIsAgentRight true, isRight is
        // false, so SHORT_CLICK yields 1 rather than 2.
        boolean isRight = (mIsRelay) ? !mIsAgentRight : mIsAgentRight;

        if (actionType == KeyActionInfo.SHORT_CLICK) {
            return (isRight) ? 2 : 1;
        } else if (actionType == KeyActionInfo.DOUBLE_CLICK) {
            return (isRight) ? 4 : 3;
        } else if ((actionType == KeyActionInfo.LONG_PRESS_1) || (actionType == KeyActionInfo.LONG_PRESS_2)) {
            return (isRight) ? 6 : 5;
        } else if (actionType == KeyActionInfo.TRIPLE_CLICK) {
            return (isRight) ? 8 : 7;
        } else if (actionType == KeyActionInfo.DLONG) {
            return (isRight) ? 10 : 9;
        }
        // Any other key type yields -1; parseKeyMap never reaches this, because every key
        // parseKeyStruct stores is one of the five types checked above.
        return -1;
    }

    /**
     * A null keyString throws from toUpperCase; the upper-cased text is handed to
     * KeyActionInfo.ToStruct and replaces mResultList.
     */
    public static List<LorvevelGestureInfo> parseKeyMap(String keyString) {
        List<LorvevelGestureInfo> resultList = new ArrayList<>();
        mResultList = KeyActionInfo.ToStruct(keyString.toUpperCase());

        // Must follow the assignment above, since containKeySetting reads mResultList.
        parseKeyStruct();

        // After parseKeyStruct the map holds exactly the five key types, so the result always has
        // five entries, unset types carrying action id 209.
        if (mParseResultMap != null && mParseResultMap.size() != 0) {
            for (Map.Entry<Byte, Integer> entry : mParseResultMap.entrySet()) {
                resultList.add(new LorvevelGestureInfo(getGestureId(entry.getKey()), entry.getValue().intValue()));
            }
        }

        return resultList;
    }

    private static void parseKeyStruct() {
        // The field starts non-null; this only guards against it having been cleared to null.
        if (mParseResultMap == null) mParseResultMap = new HashMap<Byte, Integer>();

        // Clearing first keeps entries from the previous parse from leaking into this one.
        mParseResultMap.clear();

        byte[] actionList = new byte[]{
                KeyActionInfo.SHORT_CLICK, KeyActionInfo.DOUBLE_CLICK,
                KeyActionInfo.LONG_PRESS_2, KeyActionInfo.TRIPLE_CLICK,
                KeyActionInfo.DLONG,
        };

        // Actions described by a single key event on the gesture itself
        for (int i = 0; i < actionList.length; i++) {
            // Each match replaces the previous put for the same type, so the last matching check
            // wins; if a SHORT_CLICK has both event 0 and event 10, it ends with action id 1.
            if (containKeySetting(actionList[i], (short) 0)) {
                mParseResultMap.put(actionList[i], 0);
            }
            if (containKeySetting(actionList[i], (short) 10)) {
                mParseResultMap.put(actionList[i], 1);
            }
            if (containKeySetting(actionList[i], (short) 11)) {
                mParseResultMap.put(actionList[i], 2);
            }
            if (containKeySetting(actionList[i], (short) 145)) {
                mParseResultMap.put(actionList[i], 3);
            }
            if (containKeySetting(actionList[i], (short) 144)) {
                mParseResultMap.put(actionList[i], 5);
            }
            if (containKeySetting(actionList[i], (short) 90)) {
                mParseResultMap.put(actionList[i], 6);
            }
            if (containKeySetting(actionList[i], (short) 91)) {
                mParseResultMap.put(actionList[i], 7);
            }
            // Action id 8 needs both events on the same key type, mirroring case 8 of
            // getGeneralKeyStruct, which emits 83 then 85.
            if (containKeySetting(actionList[i], (short) 83)
                    && containKeySetting(actionList[i], (short) 85)) {
                mParseResultMap.put(actionList[i], 8);
            }
            if (containKeySetting(actionList[i], (short) 146)) {
                mParseResultMap.put(actionList[i], 10);
            }
            if (containKeySetting(actionList[i], (short) 32)) {
                mParseResultMap.put(actionList[i], 160);
            }
            if (containKeySetting(actionList[i], (short) 275)) {
                mParseResultMap.put(actionList[i], 208);
            }
            if (containKeySetting(actionList[i], (short) 304)) {
                mParseResultMap.put(actionList[i], 210);
            }
            if (containKeySetting(actionList[i], (short) 305)) {
                mParseResultMap.put(actionList[i], 211);
            }
        }

        // Actions described by a combination of key events
        if (containKeySetting(KeyActionInfo.LONG_PRESS_RELEASE_2, (short) 33)
                && containKeySetting(KeyActionInfo.LONG_PRESS_2, (short) 34)
                && containKeySetting(KeyActionInfo.LONG_PRESS_3, (short) 24)) {
            // These multi-record checks run after the single-event loop, so a match here overrides
            // whatever that loop stored for LONG_PRESS_2 or DLONG.
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2, 161);
        }
        if (containKeySetting(KeyActionInfo.DLONG_RELEASE, (short) 33)
                && containKeySetting(KeyActionInfo.DLONG, (short) 34)) {
            mParseResultMap.put(KeyActionInfo.DLONG, 161);
        }

        // Single-event patterns for 162 and 163 are checked only on their one key type, so the
        // same event on another type is left unmapped.
        if (containKeySetting(KeyActionInfo.TRIPLE_CLICK, (short) 260)) {
            mParseResultMap.put(KeyActionInfo.TRIPLE_CLICK, 162);
        }
        if (containKeySetting(KeyActionInfo.DOUBLE_CLICK, (short) 258)) {
            mParseResultMap.put(KeyActionInfo.DOUBLE_CLICK, 163);
        }
        if (containKeySetting(KeyActionInfo.LONG_PRESS_1, (short) 259)
                && containKeySetting(KeyActionInfo.LONG_PRESS_3, (short) 0)) {
            // Matched on LONG_PRESS_1 and LONG_PRESS_3 but stored under LONG_PRESS_2, the key the
            // gesture ids use for long press; getGeneralKeyStruct case 164 emits the same two
            // records for that type.
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2, 164);
        }
        // For DLONG, event 259 alone on the DLONG record is enough, matching the else branch of
        // case 164.
        if (containKeySetting(KeyActionInfo.DLONG, (short) 259)) {
            mParseResultMap.put(KeyActionInfo.DLONG, 164);
        }

        if (containKeySetting(KeyActionInfo.LONG_PRESS_RELEASE_2, (short) 261)
                && containKeySetting(KeyActionInfo.LONG_PRESS_2, (short) 262)
                && containKeySetting(KeyActionInfo.LONG_PRESS_3, (short) 24)) {
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2, 165);
        }
        if (containKeySetting(KeyActionInfo.DLONG_RELEASE, (short) 261)
                && containKeySetting(KeyActionInfo.DLONG, (short) 262)) {
            mParseResultMap.put(KeyActionInfo.DLONG, 165);
        }

        if (containKeySetting(KeyActionInfo.LONG_PRESS_1, (short) 282)
                && containKeySetting(KeyActionInfo.RELEASE, (short) 283)
                && containKeySetting(KeyActionInfo.LONG_PRESS_3, (short) 0)) {
            // Uses RELEASE rather than LONG_PRESS_RELEASE_2 for the second record, as case 166 of
            // getGeneralKeyStruct does.
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2, 166);
        }
        if (containKeySetting(KeyActionInfo.DLONG, (short) 282)
                && containKeySetting(KeyActionInfo.DLONG_RELEASE, (short) 283)) {
            mParseResultMap.put(KeyActionInfo.DLONG, 166);
        }

        if (containKeySetting(KeyActionInfo.LONG_PRESS_RELEASE_2, (short) 288)
                && containKeySetting(KeyActionInfo.LONG_PRESS_2, (short) 289)
                && containKeySetting(KeyActionInfo.LONG_PRESS_3, (short) 24)) {
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2, 167);
        }
        if (containKeySetting(KeyActionInfo.DLONG_RELEASE, (short) 288)
                && containKeySetting(KeyActionInfo.DLONG, (short) 289)) {
            mParseResultMap.put(KeyActionInfo.DLONG, 167);
        }

        if (containKeySetting(KeyActionInfo.LONG_PRESS_1, (short) 291)
                && containKeySetting(KeyActionInfo.RELEASE, (short) 292)
                && containKeySetting(KeyActionInfo.LONG_PRESS_3, (short) 0)) {
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2, 168);
        }
        if (containKeySetting(KeyActionInfo.DLONG, (short) 291)
                && containKeySetting(KeyActionInfo.DLONG_RELEASE, (short) 292)) {
            mParseResultMap.put(KeyActionInfo.DLONG, 168);
        }

        if (containKeySetting(KeyActionInfo.LONG_PRESS_RELEASE_2, (short) 271)
                && containKeySetting(KeyActionInfo.LONG_PRESS_2, (short) 272)
                && containKeySetting(KeyActionInfo.LONG_PRESS_3, (short) 24)) {
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2, 169);
        }
        if (containKeySetting(KeyActionInfo.DLONG_RELEASE, (short) 271)
                && containKeySetting(KeyActionInfo.DLONG, (short) 272)) {
            mParseResultMap.put(KeyActionInfo.DLONG, 169);
        }

        if (containKeySetting(KeyActionInfo.LONG_PRESS_1, (short) 277)
                && containKeySetting(KeyActionInfo.RELEASE, (short) 278)) {
            // Unlike the 164, 166 and 168 patterns, no LONG_PRESS_3 record is required, matching
            // case 170, which emits only two records.
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2, 170);
        }
        if (containKeySetting(KeyActionInfo.DLONG, (short) 277)
                && containKeySetting(KeyActionInfo.DLONG_RELEASE, (short) 278)) {
            mParseResultMap.put(KeyActionInfo.DLONG, 170);
        }

        //Check if exist each action type; unset ones get action id 209
        List<Byte> unsettingActionList = new ArrayList<Byte>();
        // Finds key types that no check above matched; Byte is unboxed in the comparison, so
        // values are compared, not references.
        for (int i = 0; i < actionList.length; i++) {
            boolean unSet = true;
            for (Map.Entry<Byte, Integer> entry : mParseResultMap.entrySet()) {
                if (entry.getKey() == actionList[i]) {
                    unSet = false;
                    break;
                }
            }
            if (unSet) {
                unsettingActionList.add(actionList[i]);
            }
        }
        // Missing types are collected first and added afterwards, so the map is never modified
        // while its entry set is being iterated.
        for (int i = 0; i < unsettingActionList.size(); i++) {
            mParseResultMap.put(unsettingActionList.get(i), 209);
        }
    }

    /**
     * Linear search that is true only when one record has both the given key type and the given
     * event; a null or empty list always gives false.
     */
    private static boolean containKeySetting(byte actionType, short actionEvent) {
        if (mResultList == null || mResultList.size() == 0) {
            return false;
        }
        for (int i = 0; i < mResultList.size(); i++) {
            if ((mResultList.get(i).keyType == actionType) &&
                    (mResultList.get(i).keyEvent == actionEvent)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps gestures whose id parity matches this side: without relay, even ids when mIsAgentRight
     * is true, otherwise odd; relay swaps that. This follows the same rule getGestureId uses to
     * assign ids.
     */
    public static byte[] genKeyStruct(List<LorvevelGestureInfo> gestureInfoList) {
        String keyStruct = "";

        // Reset before the loop, because getGeneralKeyStruct only ever sets it to true.
        is_contain_gsound = false;

        for (int i = 0; i < gestureInfoList.size(); i++) {
            LorvevelGestureInfo gestureInfo = gestureInfoList.get(i);
            if (!mIsRelay) {
                if (((mIsAgentRight) && (gestureInfo.getGestureId() % 2 == 0)) ||
                        ((!mIsAgentRight) && (gestureInfo.getGestureId() % 2 == 1))) {
                    keyStruct += getGeneralKeyStruct(gestureInfo.getGestureId(), gestureInfo.getActionId());
                }
            } else {
                if (((!mIsAgentRight) && (gestureInfo.getGestureId() % 2 == 0)) ||
                        ((mIsAgentRight) && (gestureInfo.getGestureId() % 2 == 1))) {
                    keyStruct += getGeneralKeyStruct(gestureInfo.getGestureId(), gestureInfo.getActionId());
                }
            }
        }

        // The press and release records are appended once, after all gestures, however many
        // gestures used action ids 162 to 164.
        if (is_contain_gsound) {
            keyStruct += new KeyActionInfo(KeyActionInfo.PRESS, KeyActionInfo.GSOUND_PRESS).ToString();
            keyStruct += new KeyActionInfo(KeyActionInfo.RELEASE, KeyActionInfo.GSOUND_RELEASE).ToString();
        }

        // When no gesture produced a record, a single NONE record built with the three-argument
        // constructor keeps the output from being empty.
        if (keyStruct.isEmpty())
            keyStruct += new KeyActionInfo(KeyActionInfo.NONE, (short) 0, 0).ToString();

        // The concatenated record strings are hex text, turned into the byte array returned to the
        // caller.
        byte[] keyStructByteArray = Converter.hexStrToBytes(keyStruct);
        return keyStructByteArray;
    }

    /**
     * Same as genKeyStruct but keeps the opposite parity, so each gesture lands in exactly one of
     * the two outputs; it neither resets nor reads is_contain_gsound, and its empty fallback uses
     * the two-argument constructor.
     */
    public static byte[] genPeerKeyStruct(List<LorvevelGestureInfo> gestureInfoList) {
        String peerKeyStruct = "";

        for (int i = 0; i < gestureInfoList.size(); i++) {
            LorvevelGestureInfo gestureInfo = gestureInfoList.get(i);
            if (!mIsRelay) {
                if (((!mIsAgentRight) && (gestureInfo.getGestureId() % 2 == 0)) ||
                        ((mIsAgentRight) && (gestureInfo.getGestureId() % 2 == 1))) {
                    peerKeyStruct += getGeneralKeyStruct(gestureInfo.getGestureId(), gestureInfo.getActionId());
                }
            } else {
                if (((mIsAgentRight) && (gestureInfo.getGestureId() % 2 == 0)) ||
                        ((!mIsAgentRight) && (gestureInfo.getGestureId() % 2 == 1))) {
                    peerKeyStruct += getGeneralKeyStruct(gestureInfo.getGestureId(), gestureInfo.getActionId());
                }
            }
        }

        if (peerKeyStruct.isEmpty())
            peerKeyStruct += new KeyActionInfo(KeyActionInfo.NONE, (short) 0).ToString();

        byte[] keyStructByteArray = Converter.hexStrToBytes(peerKeyStruct);
        return keyStructByteArray;
    }

    /**
     * Inverse of getGestureId: each odd/even pair maps to one key type regardless of side; ids
     * outside 1 to 10 give -1.
     */
    private static byte getKeyType(int gestureId) {
        byte keyType = -1;

        switch (gestureId) {
            case 1:
            case 2: {
                keyType = KeyActionInfo.SHORT_CLICK;
            }
            break;
            case 3:
            case 4: {
                keyType = KeyActionInfo.DOUBLE_CLICK;
            }
            break;
            case 5:
            case 6: {
                keyType = KeyActionInfo.LONG_PRESS_2;
            }
            break;
            case 7:
            case 8: {
                keyType = KeyActionInfo.TRIPLE_CLICK;
            }
            break;
            case 9:
            case 10: {
                keyType = KeyActionInfo.DLONG;
            }
            break;
        }

        return keyType;
    }

    /**
     * Inverse of the parseKeyStruct table: each action id expands to one or more records for the
     * gesture's key type. Ids with no case, including 209, give an empty string, so such gestures
     * add nothing. For example, gesture 6 with action id 8 yields two LONG_PRESS_2 records, with
     * events 83 and 85.
     */
    private static String getGeneralKeyStruct(int gestureId, int uiId) {
        String keyStruct = "";
        byte keyType = getKeyType(gestureId);

        switch (uiId) {
            case 0: {
                keyStruct += new KeyActionInfo(keyType, (short) 0).ToString();
            }
            break;
            case 1: {
                keyStruct += new KeyActionInfo(keyType, (short) 10).ToString();
            }
            break;
            case 2: {
                keyStruct += new KeyActionInfo(keyType, (short) 11).ToString();
            }
            break;
            case 3: {
                keyStruct += new KeyActionInfo(keyType, (short) 145).ToString();
            }
            break;
            case 5: {
                keyStruct += new KeyActionInfo(keyType, (short) 144).ToString();
            }
            break;
            case 6: {
                keyStruct += new KeyActionInfo(keyType, (short) 90).ToString();
            }
            break;
            case 7: {
                keyStruct += new KeyActionInfo(keyType, (short) 91).ToString();
            }
            break;
            case 8: {
                keyStruct += new KeyActionInfo(keyType, (short) 83).ToString();
                keyStruct += new KeyActionInfo(keyType, (short) 85).ToString();
            }
            break;
            case 10: {
                keyStruct += new KeyActionInfo(keyType, (short) 146).ToString();
            }
            break;
            case 208: {
                keyStruct += new KeyActionInfo(keyType, (short) 275).ToString();
            }
            break;
            case 210: {
                keyStruct += new KeyActionInfo(keyType, (short) 304).ToString();
            }
            break;
            case 211: {
                keyStruct += new KeyActionInfo(keyType, (short) 305).ToString();
            }
            break;
            case 160: {
                keyStruct += new KeyActionInfo(keyType, (short) 32).ToString();
            }
            break;
            case 161: {
                // Combined patterns exist only for long press and DLONG; for any other key type
                // this case produces nothing.
                if (keyType == KeyActionInfo.LONG_PRESS_2) {
                    keyStruct += new KeyActionInfo(KeyActionInfo.LONG_PRESS_RELEASE_2, (short) 33).ToString();
                    keyStruct += new KeyActionInfo(KeyActionInfo.LONG_PRESS_2, (short) 34).ToString();
                    keyStruct += new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, (short) 24).ToString();
                } else if (keyType == KeyActionInfo.DLONG) {
                    keyStruct += new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, (short) 33).ToString();
                    keyStruct += new KeyActionInfo(KeyActionInfo.DLONG, (short) 34).ToString();
                }
            }
            break;
            case 162: {
                keyStruct += new KeyActionInfo(keyType, (short) 260).ToString();
                // Signals genKeyStruct to append the extra press and release records after all
                // gestures.
                is_contain_gsound = true;
            }
            break;
            case 163: {
                keyStruct += new KeyActionInfo(keyType, (short) 258).ToString();
                is_contain_gsound = true;
            }
            break;
            case 164: {
                // For key types other than LONG_PRESS_2, event 259 is emitted on that type itself;
                // parseKeyStruct recognizes that single record only for DLONG.
                if (keyType == KeyActionInfo.LONG_PRESS_2) {
                    keyStruct += new KeyActionInfo(KeyActionInfo.LONG_PRESS_1, (short) 259).ToString();
                    keyStruct += new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, (short) 0).ToString();
                } else {
                    keyStruct += new KeyActionInfo(keyType, (short) 259).ToString();
                }
                is_contain_gsound = true;
            }
            break;
            case 165: {
                if (keyType == KeyActionInfo.LONG_PRESS_2) {
                    keyStruct += new KeyActionInfo(KeyActionInfo.LONG_PRESS_RELEASE_2, (short) 261).ToString();
                    keyStruct += new KeyActionInfo(KeyActionInfo.LONG_PRESS_2, (short) 262).ToString();
                    keyStruct += new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, (short) 24).ToString();
                } else if (keyType == KeyActionInfo.DLONG) {
                    keyStruct += new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, (short) 261).ToString();
                    keyStruct += new KeyActionInfo(KeyActionInfo.DLONG, (short) 262).ToString();
                }
            }
            break;
            case 166: {
                if (keyType == KeyActionInfo.LONG_PRESS_2) {
                    keyStruct += new KeyActionInfo(KeyActionInfo.LONG_PRESS_1, (short) 282).ToString();
                    keyStruct += new KeyActionInfo(KeyActionInfo.RELEASE, (short) 283).ToString();
                    keyStruct += new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, (short) 0).ToString();
                } else if (keyType == KeyActionInfo.DLONG) {
                    keyStruct += new KeyActionInfo(KeyActionInfo.DLONG, (short) 282).ToString();
                    keyStruct += new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, (short) 283).ToString();
                }
            }
            break;
            case 167: {
                if (keyType == KeyActionInfo.LONG_PRESS_2) {
                    keyStruct += new KeyActionInfo(KeyActionInfo.LONG_PRESS_RELEASE_2, (short) 288).ToString();
                    keyStruct += new KeyActionInfo(KeyActionInfo.LONG_PRESS_2, (short) 289).ToString();
                    keyStruct += new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, (short) 24).ToString();
                } else if (keyType == KeyActionInfo.DLONG) {
                    keyStruct += new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, (short) 288).ToString();
                    keyStruct += new KeyActionInfo(KeyActionInfo.DLONG, (short) 289).ToString();
                }
            }
            break;
            case 168: {
                if (keyType == KeyActionInfo.LONG_PRESS_2) {
                    keyStruct += new KeyActionInfo(KeyActionInfo.LONG_PRESS_1, (short) 291).ToString();
                    keyStruct += new KeyActionInfo(KeyActionInfo.RELEASE, (short) 292).ToString();
                    keyStruct += new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, (short) 0).ToString();
                } else if (keyType == KeyActionInfo.DLONG) {
                    keyStruct += new KeyActionInfo(KeyActionInfo.DLONG, (short) 291).ToString();
                    keyStruct += new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, (short) 292).ToString();
                }
            }
            break;
            case 169: {
                if (keyType == KeyActionInfo.LONG_PRESS_2) {
                    keyStruct += new KeyActionInfo(KeyActionInfo.LONG_PRESS_RELEASE_2, (short) 271).ToString();
                    keyStruct += new KeyActionInfo(KeyActionInfo.LONG_PRESS_2, (short) 272).ToString();
                    keyStruct += new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, (short) 24).ToString();
                } else if (keyType == KeyActionInfo.DLONG) {
                    keyStruct += new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, (short) 271).ToString();
                    keyStruct += new KeyActionInfo(KeyActionInfo.DLONG, (short) 272).ToString();
                }
            }
            break;
            case 170: {
                if (keyType == KeyActionInfo.LONG_PRESS_2) {
                    keyStruct += new KeyActionInfo(KeyActionInfo.LONG_PRESS_1, (short) 277).ToString();
                    keyStruct += new KeyActionInfo(KeyActionInfo.RELEASE, (short) 278).ToString();
                } else if (keyType == KeyActionInfo.DLONG) {
                    keyStruct += new KeyActionInfo(KeyActionInfo.DLONG, (short) 277).ToString();
                    keyStruct += new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, (short) 278).ToString();
                }
            }
            break;

        }

        // The string may be empty; callers just concatenate it, and genKeyStruct and
        // genPeerKeyStruct supply a NONE record if everything came back empty.
        return keyStruct;
    }

}
