/*
 * Converts between a device key-map command string and per-gesture action lists, in both
 * directions. parseKeyMap turns the string into KeyActionInfo records through
 * KeyActionInfo.ToStruct. parseKeyStruct then maps each of the four key events (tap, double click,
 * long press, triple click) to an action id. getGestureId turns each event into a gesture id that
 * depends on which side is targeted. genKeyStruct goes the other way: it keeps only the gestures
 * of the targeted side and encodes them back to bytes. All state is static and shared between
 * calls, so setParam should run first because it sets the side for both directions.
 */
package com.lorvevel.libmmi1562.Utility;

import com.lorvevel.libmmi1562.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KeyActionUtility {

    /**
     * Records parsed from the last command string; replaced on every parseKeyMap call and read by
     * both containKeySetting overloads.
     */
    private static List<KeyActionInfo> mResultList = new ArrayList<>();
    /**
     * Key event to action id for the last parse; once parseKeyStruct finishes it holds an entry
     * for each of the four key events.
     */
    private static HashMap<Byte, Integer> mParseResultMap = new HashMap<>();
    private static boolean mIsRelay = false;
    private static boolean mIsAgentRight = false;

    public KeyActionUtility() {
    }

    /**
     * Sets the side read by getGestureId and genKeyStruct. The effective side is isAgentRight
     * flipped when isRelay is true, so isRelay=true with isAgentRight=false selects the even
     * gesture ids.
     */
    public static void setParam(boolean isRelay, boolean isAgentRight) {
        mIsRelay = isRelay;
        mIsAgentRight = isAgentRight;
    }

    /**
     * Builds one gesture per key event, all with action 209, using the side from setParam; with
     * the even side the ids are 2, 4, 6 and 8.
     */
    public static List<LorvevelGestureInfo> genDefaultResult() {
        List<LorvevelGestureInfo> list = new ArrayList<>();
        byte[] keyEventArr = {KeyActionInfo.TAP, KeyActionInfo.DOUBLE_CLICK, KeyActionInfo.LONGPRESS, KeyActionInfo.TRIPLE_CLICK};
        for (int i = 0; i < keyEventArr.length; i++) {
            // 209: unassigned action
            list.add(new LorvevelGestureInfo(getGestureId(keyEventArr[i]), 209));
        }
        return list;
    }

    /**
     * Both static collections are reset before parsing so nothing from an earlier command carries
     * over, and the input is upper-cased before ToStruct; a null string throws
     * NullPointerException at toUpperCase. Because parseKeyStruct fills every unset event with
     * 209, the returned list has one gesture per key event, in HashMap iteration order rather than
     * tap, double, long, triple order.
     */
    public static List<LorvevelGestureInfo> parseKeyMap(String cmdWithSpace) {
        mResultList = new ArrayList<>();
        mParseResultMap = new HashMap<>();
        List<LorvevelGestureInfo> resultList = new ArrayList<>();
        mResultList = KeyActionInfo.ToStruct(cmdWithSpace.toUpperCase());
        parseKeyStruct();
        if (!(null == mParseResultMap) && mParseResultMap.size() != 0) {
            for (Map.Entry<Byte, Integer> map : mParseResultMap.entrySet()) {
                resultList.add(new LorvevelGestureInfo(getGestureId(map.getKey()), map.getValue()));
            }
        }
        return resultList;
    }

    /**
     * Each key event owns an odd/even pair of gesture ids (tap 1/2, double click 3/4, long press
     * 5/6, triple click 7/8), and the effective side picks the even member; any other event gives
     * -1.
     */
    private static int getGestureId(byte keyEvent) {
        // Effective side is mIsAgentRight XOR mIsRelay; genKeyStruct applies the same rule when it
        // filters by parity.
        boolean tempSide = mIsAgentRight;
        if (mIsRelay) {
            tempSide = !mIsAgentRight;
        }
        if (keyEvent == KeyActionInfo.TAP) {
            return tempSide ? 2 : 1;
        } else if (keyEvent == KeyActionInfo.DOUBLE_CLICK) {
            return tempSide ? 4 : 3;
        } else if (keyEvent == KeyActionInfo.LONGPRESS) {
            return tempSide ? 6 : 5;
        } else if (keyEvent == KeyActionInfo.TRIPLE_CLICK) {
            return tempSide ? 8 : 7;
        } else {
            return -1;
        }
    }

    /**
     * Builds mParseResultMap from mResultList. For each key event the checks run in a fixed order,
     * and each match overwrites the previous put. When several actions are set for one event, the
     * last matching check in this list wins.
     */
    private static void parseKeyStruct() {
        if (mParseResultMap == null) {
            mParseResultMap = new HashMap();
        }

        mParseResultMap.clear();
        byte[] keyEventArr = new byte[]{KeyActionInfo.TAP, KeyActionInfo.DOUBLE_CLICK, KeyActionInfo.LONGPRESS, KeyActionInfo.TRIPLE_CLICK};

        int i;
        for(i = 0; i < keyEventArr.length; ++i) {
            // Action 0 matches only records whose keyState equals KeyActionInfo.getState(0); every
            // other action matches on key type and action code alone.
            if (containKeySetting(keyEventArr[i], (short) 0, KeyActionInfo.getState((short) 0))) {
                mParseResultMap.put(keyEventArr[i], 0);
            }

            // For example, a record with keyType TAP and keyEvent 10 stores action id 1 for TAP;
            // getGeneralKeyStruct reverses each of these pairs.
            if (containKeySetting(keyEventArr[i], (short) 10)) {
                mParseResultMap.put(keyEventArr[i], 1);
            }

            if (containKeySetting(keyEventArr[i], (short) 11)) {
                mParseResultMap.put(keyEventArr[i], 2);
            }

            if (containKeySetting(keyEventArr[i], (short) 148)) {
                mParseResultMap.put(keyEventArr[i], 3);
            }

            if (containKeySetting(keyEventArr[i], (short) 139)) {
                mParseResultMap.put(keyEventArr[i], 5);
            }

            if (containKeySetting(keyEventArr[i], (short) 90)) {
                mParseResultMap.put(keyEventArr[i], 6);
            }

            if (containKeySetting(keyEventArr[i], (short) 91)) {
                mParseResultMap.put(keyEventArr[i], 7);
            }

            if (containKeySetting(keyEventArr[i], (short) 189)) {
                mParseResultMap.put(keyEventArr[i], 10);
            }

            if (containKeySetting(keyEventArr[i], (short) 83)) {
                mParseResultMap.put(keyEventArr[i], 8);
            }

            if (containKeySetting(keyEventArr[i], (short) 51)) {
                mParseResultMap.put(keyEventArr[i], 160);
            }

            if (containKeySetting(keyEventArr[i], (short) 97)) {
                mParseResultMap.put(keyEventArr[i], 208);
            }
        }

        // Second pass collects the key events that got no action at all, so the final map covers
        // all four events.
        List<Byte> diffEventList = new ArrayList();

        for(i = 0; i < keyEventArr.length; ++i) {
            boolean isFind = false;
            Iterator<Map.Entry<Byte, Integer>> iterator = mParseResultMap.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<Byte, Integer> map = iterator.next();
                if (map.getKey() == keyEventArr[i]) {
                    isFind = true;
                    break;
                }
            }

            if (!isFind) {
                diffEventList.add(keyEventArr[i]);
            }
        }

        // key events without any setting are marked as unassigned (209)
        for(i = 0; i < diffEventList.size(); ++i) {
            mParseResultMap.put(diffEventList.get(i), 209);
        }

    }

    /**
     * Linear search of mResultList for a record with this key type and action code; returns false
     * when the list is null or empty.
     */
    private static boolean containKeySetting(byte keyEvent, short keyAction) {
        if (mResultList != null && mResultList.size() != 0) {
            for(int i = 0; i < mResultList.size(); ++i) {
                if (mResultList.get(i).keyType == keyEvent && mResultList.get(i).keyEvent == keyAction) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same search as the two-argument overload, but the record's keyState must match too.
     */
    private static boolean containKeySetting(byte keyEvent, short keyAction, int keyState) {
        if (mResultList != null && mResultList.size() != 0) {
            for(int i = 0; i < mResultList.size(); ++i) {
                if (mResultList.get(i).keyType == keyEvent && mResultList.get(i).keyEvent == keyAction && mResultList.get(i).keyState == keyState) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Encodes only the gestures of the effective side: when mIsAgentRight XOR mIsRelay is true it
     * keeps even ids, otherwise odd ids, matching getGestureId. Each kept gesture appends its hex
     * struct string, and the whole concatenation is converted to bytes in one step.
     */
    public static byte[] genKeyStruct(List<LorvevelGestureInfo> list) {
        String structListStr = "";

        for(int i = 0; i < list.size(); ++i) {
            LorvevelGestureInfo gestureInfo = list.get(i);
            if (!mIsRelay) {
                int modResult;
                if (mIsAgentRight) {
                    // Java's remainder keeps the sign, so a negative odd id gives -1 here and is
                    // kept by neither branch.
                    modResult = gestureInfo.getGestureId() % 2;
                    if (modResult == 0) {
                        structListStr = structListStr + getGeneralKeyStruct(gestureInfo.getGestureId(), gestureInfo.getActionId());
                    }
                } else if (!mIsAgentRight) {
                    modResult = gestureInfo.getGestureId() % 2;
                    if (modResult == 1) {
                        structListStr = structListStr + getGeneralKeyStruct(gestureInfo.getGestureId(), gestureInfo.getActionId());
                    }
                }
            } else {
                int modResult;
                if (!mIsAgentRight) {
                    modResult = gestureInfo.getGestureId() % 2;
                    if (modResult == 0) {
                        structListStr = structListStr + getGeneralKeyStruct(gestureInfo.getGestureId(), gestureInfo.getActionId());
                    }
                } else if (mIsAgentRight) {
                    modResult = gestureInfo.getGestureId() % 2;
                    if (modResult == 1) {
                        structListStr = structListStr + getGeneralKeyStruct(gestureInfo.getGestureId(), gestureInfo.getActionId());
                    }
                }
            }
        }

        // If no gesture produced output, a single NONE record with action 0 and state 0 is encoded
        // instead. This covers an empty list and a list holding only unassigned or unknown
        // actions.
        if (structListStr.isEmpty()) {
            structListStr = structListStr + (new KeyActionInfo(KeyActionInfo.NONE, (short) 0, 0)).ToString();
        }

        return Converter.hexStrToBytes(structListStr);
    }

    /**
     * Inverse of the table in parseKeyStruct: turns an action id back into a KeyActionInfo with
     * the matching action code, e.g. action 3 becomes code 148. Any id not in the switch, such as
     * 209, yields an empty string, so that gesture adds nothing to the output.
     */
    private static String getGeneralKeyStruct(int gestureId, int actionId) {
        byte keyType = getKeyType(gestureId);
        String structStr = "";
        switch (actionId) {
            case 0:
                // Unlike the parse side, no key state is given for action 0; the two-argument
                // constructor is used.
                structStr = structStr + new KeyActionInfo(keyType, (short) 0).ToString();
                break;
            case 1:
                structStr = structStr + new KeyActionInfo(keyType, (short) 10).ToString();
                break;
            case 2:
                structStr = structStr + new KeyActionInfo(keyType, (short) 11).ToString();
                break;
            case 3:
                structStr = structStr + new KeyActionInfo(keyType, (short) 148).ToString();
                break;
            case 5:
                structStr = structStr + new KeyActionInfo(keyType, (short) 139).ToString();
                break;
            case 6:
                structStr = structStr + new KeyActionInfo(keyType, (short) 90).ToString();
                break;
            case 7:
                structStr = structStr + new KeyActionInfo(keyType, (short) 91).ToString();
                break;
            case 8:
                structStr = structStr + new KeyActionInfo(keyType, (short) 83).ToString();
                break;
            case 10:
                structStr = structStr + new KeyActionInfo(keyType, (short) 189).ToString();
                break;
            case 160:
                structStr = structStr + new KeyActionInfo(keyType, (short) 51).ToString();
                break;
            case 208:
                structStr = structStr + new KeyActionInfo(keyType, (short) 97).ToString();
        }

        return structStr;
    }

    /**
     * Collapses each odd/even gesture pair back to its key event, e.g. 5 and 6 both give
     * LONGPRESS; any other id gives -1.
     */
    private static byte getKeyType(int gestureId) {
        switch (gestureId) {
            case 1:
            case 2:
                return KeyActionInfo.TAP;
            case 3:
            case 4:
                return KeyActionInfo.DOUBLE_CLICK;
            case 5:
            case 6:
                return KeyActionInfo.LONGPRESS;
            case 7:
            case 8:
                return KeyActionInfo.TRIPLE_CLICK;
            default:
                return -1;
        }
    }
}
