package com.lorvevel.sdk;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libmmi158x.LorvevelMmiListener158x;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libmmi158x.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.DeviceType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lorvevel device control.
 */
public class AB158xDeviceControl extends SDKBaseControl implements LorvevelDeviceControl
        , LorvevelMmiListener, LorvevelMmiListener1568, LorvevelMmiListener158x, LorvevelAncListener {

    /**
     * Every public request method only builds a FlowObj and queues it here. The matching do*
     * method runs it later and reads the parameters back under the same string keys.
     */
    LorvevelSDK mLorvevelSDK;

    protected String TAG = AB158xDeviceControl.class.getSimpleName();

    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    LorvevelMmiMgr mLorvevelMmiMgr;
    LorvevelMmiMgr1568 mLorvevelMmiMgr1568;
    LorvevelMmiMgr158x mLorvevelMmiMgr158x;
    /**
     * These flags are marked volatile because they are read by the do* handlers when a queued flow
     * runs, not when it was queued.
     */
    volatile boolean mIsAgentRight;
    volatile boolean mIsPartnerExisting;


    /**
     * Runs the queued gesture flow. The request may name only some gestures. Every gesture read
     * earlier from the device whose id is not in the request is added, so setKeyMap sends one
     * complete key map.
     */
    public final void doSetGestureStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetGestureStatus-begin");

        Object obj = flowObj.getParameter().get("GESTURELIST");
        List<LorvevelGestureSettings> gestureSettingsList = (List<LorvevelGestureSettings>) obj;

        gLogger.d(TAG, "variable = From API: gesture info: "
                + getGestureInfoListString(ConvertToGestureInfo(gestureSettingsList)));
        gLogger.d(TAG, "variable = Got Before: gesture info: "
                + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));

        // This must be stored before the channel check below, because that check reads the to-set
        // list.
        KeyActionInfo.setToSetGestureSetting(ConvertToGestureInfo(gestureSettingsList));

        // The flow is cancelled only when there is no partner and some requested gesture id has
        // the partner's parity. With a partner present, any mix of ids goes through.
        if (!mIsPartnerExisting && !IsSetGestureToExistChannel(
                KeyActionInfo.getToSetGestureSetting())) {
            String error = "SetGestureInfo to partner; but partner does not exist.";
            gLogger.d(TAG, "error = SetGestureStatus: " + error);
            updateCancelResult(flowObj,error);
            return;
        }

        //Combine set and get for send to device.
        for (int j = 0; j < KeyActionInfo.getGotGestureSetting().size(); j++) {
            // Here true means the id was not found in the request.
            boolean bFound = true;
            for (int i = 0; i < gestureSettingsList.size(); i++) {
                if (gestureSettingsList.get(i).getGestureId() ==
                        KeyActionInfo.getGotGestureSetting().get(j).getGestureId()) {
                    bFound = false;
                    break;
                }
            }
            if (bFound) {
                KeyActionInfo.addToSetGestureSetting(KeyActionInfo.getGotGestureSetting().get(j));
            }
        }

        gLogger.d(TAG,
                "variable = To set after Combined: gesture info: "
                        + getGestureInfoListString(
                        KeyActionInfo.getToSetGestureSetting()));
        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);

        // The map is built in KeyActionInfo above, and this call sends it. The second argument
        // tells the manager whether the partner is also a target.
        mLorvevelMmiMgr158x.setKeyMap(true, mIsPartnerExisting);

        gLogger.d(TAG, "function = doSetGestureStatus-end");
    }

    /**
     * Copies only the gesture id and action id of each entry, in the same order. An empty input
     * gives an empty list.
     */
    final List<LorvevelGestureInfo> ConvertToGestureInfo(List<LorvevelGestureSettings> gestureSettingsList){
        List<LorvevelGestureInfo> gestureSettingsList2 = new ArrayList<>();
        for (int i = 0; i < gestureSettingsList.size(); i++) {
            gestureSettingsList2.add(new LorvevelGestureInfo(gestureSettingsList.get(i).getGestureId(), gestureSettingsList.get(i).getActionId()));
        }

        return gestureSettingsList2;
    }

    /**
     * Gives the literal text "null" for both a null list and an empty one. Example: [(2,5),(4,7)]
     * becomes "<GestureID,ActionID> <2,5> <4,7> ", with a trailing space.
     */
    final String getGestureInfoListString(List<LorvevelGestureInfo> gestureInfos) {
        String sGotGesture = "null";
        if (gestureInfos != null && gestureInfos.size() > 0) {
            String gotGestureDesc = "<GestureID,ActionID> ";
            for (LorvevelGestureInfo gestureInfo : gestureInfos) {
                gotGestureDesc += ("<" + gestureInfo.getGestureId() + "," + gestureInfo.getActionId() + "> ");
            }//for
            sGotGesture = gotGestureDesc;
        }
        return sGotGesture;
    }

    /**
     * Check gesture info to set exists in channel.
     * @param toSetGestureInfo
     * @return if not exist, return false; else return true.
     */
    final boolean IsSetGestureToExistChannel(List<LorvevelGestureInfo> toSetGestureInfo) {
        // The agent side decides the parity of gesture ids it owns. When the agent is right, every
        // id must be even; otherwise every id must be odd. One id of the other parity returns
        // false. An empty list returns true.
        if (mIsAgentRight) {
            for (int i = 0; i < toSetGestureInfo.size(); i++) {
                if (toSetGestureInfo.get(i).getGestureId() % 2 == 1) {
                    return false;
                }
            }
        } else{
            for (int i = 0; i < toSetGestureInfo.size(); i++) {
                if (toSetGestureInfo.get(i).getGestureId() % 2 == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public final void getSealingStatus(LorvevelDeviceListener objListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SEALING_STATUS
                , LorvevelMessageID.SEALING_STATUS
                , objListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetSealingStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetSealingStatus-begin");

        // Both earbuds are required, so this check runs before the device-type check. A headset
        // without a partner gets the partner error message.
        if (!mIsPartnerExisting) {
            String error = "Please check both of earbuds exist.";
            gLogger.d(TAG, "error = doGetSealingStatus: " + error);
            updateCancelResult(flowObj,error);
            return;
        }

        if (mLorvevelSDK.getDeviceType() == DeviceType.HEADSET) {
            String error = "Headset doesn't support getSealingStatus. Please use Earbuds instead.";
            gLogger.d(TAG, "error = doGetSealingStatus: " + error);
            updateCancelResult(flowObj,error);
            return;
        }

        // Starts leakage detection. The result arrives through the listener callbacks, not through
        // a return value.
        mLorvevelMmiMgr.doLeakageDetection(true);
        gLogger.d(TAG, "function = doGetSealingStatus-end");
    }

    @Override
    public final void getBatteryInfo(LorvevelDeviceListener objListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_BATTERY_INFO
                , LorvevelMessageID.BATTERY_STATUS
                , objListener);

        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetBatteryInfo(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetBatteryInfo-begin");
        // The agent is always queried. The partner is queried only when the flow itself records a
        // partner, not when the mIsPartnerExisting field does.
        mLorvevelMmiMgr.getBattery(AgentPartnerEnum.AGENT.getId());
        if (flowObj.isPartnerExisting()) {
            mLorvevelMmiMgr.getBattery(AgentPartnerEnum.PARTNER.getId());
        }
        gLogger.d(TAG, "function = doGetBatteryInfo-end");
    }


    @Override
    public final void getSmartSwitchStatus(LorvevelDeviceListener objListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SMART_SWITCH_STATUS
                , LorvevelMessageID.SMART_SWITCH_STATUS
                , objListener);

        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetSmartSwitchStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetSmartSwitchStatus-begin");

        // The smart-switch status is read as the game-mode state.
        mLorvevelMmiMgr.getGameModeState();

        gLogger.d(TAG, "function = doGetSmartSwitchStatus-end");
    }


    @Override
    public final void setSmartSwitchStatus(int isEnable, LorvevelDeviceListener objListener) {

        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("SMART_SWITCH_STATUS", isEnable);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SMART_SWITCH_STATUS
                , LorvevelMessageID.SMART_SWITCH_STATUS
                , parameter
                , objListener);

        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetSmartSwitchStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetSmartSwitchStatus-begin");
        Object obj = flowObj.getParameter().get("SMART_SWITCH_STATUS");
        // Only 1 (music, game mode off) and 2 (game mode on) send a command. Any other value sends
        // nothing and still logs the end.
        int smartSwitchState = (int) obj;
        if (smartSwitchState == 1) {//Music mode
            mLorvevelMmiMgr.setGameModeState(false);
        } else if (smartSwitchState == 2) {//game mode
            mLorvevelMmiMgr.setGameModeState(true);
        }

        gLogger.d(TAG, "function = doSetSmartSwitchStatus-end");
    }

    @Override
    public final void sendCustomCommand(LorvevelCmdSettings objCmdSetting, LorvevelDeviceListener objListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("SEND_CUSTOM_CMD", (Object) objCmdSetting.getCommand());
        parameter.put("RESP_CUSTOM_TYPE", (Object) objCmdSetting.getRespType());
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SEND_CUSTOM_CMD
                , LorvevelMessageID.SEND_CUSTOM_CMD
                , parameter
                , objListener);

        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSendCustomCommand(FlowObj flowObj) {

        byte[] cmd = (byte[]) flowObj.getParameter().get("SEND_CUSTOM_CMD");
        // Unboxing from Object to byte works only if the stored value is a Byte. If getRespType
        // yields another boxed type, this throws ClassCastException.
        byte isResp = (byte) flowObj.getParameter().get("RESP_CUSTOM_TYPE");
        mLorvevelMmiMgr.sendCustomCommand(cmd, isResp);
    }

    //------------------------------ 1568 ----------------------------------

    @Override
    public final void getShareModeState(LorvevelDeviceListener objListener) {

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SHARE_MODE_STATE
                , LorvevelMessageID.SHARE_MODE_STATE
                , objListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetShareModeState(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetShareModeState-begin");

        mLorvevelMmiMgr1568.getShareModeState();

        gLogger.d(TAG, "function = doGetShareModeState-end");
    }

    @Override
    public final void setShareMode(byte onOff, LorvevelDeviceListener objListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("SHARE_MODE_ONOFF", onOff);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SHARE_MODE
                , LorvevelMessageID.SHARE_MODE_STATE
                , parameter
                , objListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetShareMode(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetShareMode-begin");
        Object obj = flowObj.getParameter().get("SHARE_MODE_ONOFF");
        // The byte parameter was autoboxed to Byte when it was put in the map, so this cast back
        // to byte is valid.
        byte shareMode = (byte) obj;

        mLorvevelMmiMgr1568.setShareMode(shareMode);

        gLogger.d(TAG, "function = doSetShareMode-end");
    }

    @Override
    public final void getTouchStatus(LorvevelDeviceListener objListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_TOUCH_STATUS
                , LorvevelMessageID.TOUCH_STATUS
                , objListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetTouchStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetTouchStatus-begin");
        mLorvevelMmiMgr1568.getTouchStatus();
        gLogger.d(TAG, "function = doGetTouchStatus-end");
    }

    @Override
    public final void setTouchStatus(int isEnable, LorvevelDeviceListener objListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("TOUCH_STATUS", isEnable);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_TOUCH_STATUS
                , LorvevelMessageID.TOUCH_STATUS
                , parameter
                , objListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetTouchStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetTouchStatus-begin");

        Object obj = flowObj.getParameter().get("TOUCH_STATUS");
        // Only 0 (off) and 1 (on) send a command. Any other value is ignored without cancelling
        // the flow.
        int touchState = (int) obj;
        if (touchState == 0) {//off
            mLorvevelMmiMgr1568.setTouchStatus(false);
        } else if (touchState == 1) {
            mLorvevelMmiMgr1568.setTouchStatus(true);
        }

        gLogger.d(TAG, "function = doSetTouchStatus-end");
    }


    @Override
    public final void getAdvancedPassthroughStatus(LorvevelDeviceListener objListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ADVANCED_PASSTHROUGH_STATUS
                , LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS
                , objListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetAdvancedPassthroughStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetAdvancedPassthroughStatus-begin");
        mLorvevelMmiMgr1568.getAdvancedPassthroughStatus();
        gLogger.d(TAG, "function = doGetAdvancedPassthroughStatus-end");
    }

    @Override
    public final void setAdvancedPassthroughStatus(int isEnable, LorvevelDeviceListener objListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("ADVANCED_PASSTHROUGH_STATUS", isEnable);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ADVANCED_PASSTHROUGH_STATUS
                , LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS
                , parameter
                , objListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetAdvancedPassthroughStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetAdvancedPassthroughStatus-begin");
        Object obj = flowObj.getParameter().get("ADVANCED_PASSTHROUGH_STATUS");
        // Only 0 and 1 are acted on, the same as touch status. Other levels send nothing.
        int passthroughLevel = (int) obj;
        if (passthroughLevel == 0) {//off
            mLorvevelMmiMgr1568.setAdvancedPassthroughStatus(false);
        } else if (passthroughLevel == 1) {
            mLorvevelMmiMgr1568.setAdvancedPassthroughStatus(true);
        }

        gLogger.d(TAG, "function = doSetAdvancedPassthroughStatus-end");
    }


    @Override
    public final void getAutoPlayPauseStatus(LorvevelDeviceListener objListener) {
        gLogger.d(TAG, "function = getAutoPlayPauseStatus");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_AUTO_PLAY_PAUSE_STATUS
                , LorvevelMessageID.AUTO_PAUSE
                , objListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetAutoPlayPauseStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetAutoPlayPauseStatus-begin");
        mLorvevelMmiMgr1568.getAutoPlayPauseStatus();
        gLogger.d(TAG, "function = doGetAutoPlayPauseStatus-end");
    }

    @Override
    public final void setAutoPlayPauseStatus(boolean isEnableOrNot, LorvevelDeviceListener objListener) {
        gLogger.d(TAG, "function = setAutoPlayPauseStatus: enableOrNot: " + isEnableOrNot);

        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("AUTO_PAUSE_ONOFF", isEnableOrNot);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_AUTO_PLAY_PAUSE_STATUS
                , LorvevelMessageID.AUTO_PAUSE
                , parameter
                , objListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetAutoPlayPauseStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetAutoPlayPauseStatus-begin");
        Object obj = flowObj.getParameter().get("AUTO_PAUSE_ONOFF");
        // The value was stored as a boxed Boolean by setAutoPlayPauseStatus, so a null cannot
        // reach here from that path.
        boolean autoPlayPauseStatus = (boolean) obj;
        mLorvevelMmiMgr1568.setAutoPlayPauseStatus(autoPlayPauseStatus);
        gLogger.d(TAG, "function = doSetAutoPlayPauseStatus-end");
    }


    @Override
    public final void getAutoPowerOffStatus(LorvevelDeviceListener objListener) {
        gLogger.d(TAG, "function = getAutoPowerOffStatus");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_AUTO_POWER_OFF_STATUS
                , LorvevelMessageID.AUTO_POWER_OFF
                , objListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetAutoPowerOffStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetAutoPowerOffStatus-begin");
        mLorvevelMmiMgr1568.getAutoPowerOffStatus();
        gLogger.d(TAG, "function = doGetAutoPowerOffStatus-end");
    }

    @Override
    public final void setAutoPowerOffStatus(int autoPowerOff, LorvevelDeviceListener objListener) {
        gLogger.d(TAG, "function = setAutoPowerOffStatus: autoPowerOff: " + autoPowerOff);

        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("AUTO_POWER_OFF_INTERVAL", autoPowerOff);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_AUTO_POWER_OFF_STATUS
                , LorvevelMessageID.AUTO_POWER_OFF
                , parameter
                , objListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetAutoPowerOffStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetAutoPowerOffStatus-begin");
        Object obj = flowObj.getParameter().get("AUTO_POWER_OFF_INTERVAL");
        // The API takes minutes and the device takes seconds. Example: 5 becomes 300. Zero or a
        // negative number disables auto power off, and the seconds value is still passed. Very
        // large inputs overflow int when multiplied by 60.
        int autoPowerOffMin = (int) obj;
        int autoPowerOffSec = autoPowerOffMin * 60;
        boolean autoPowerOffState = (autoPowerOffSec > 0);
        mLorvevelMmiMgr1568.setAutoPowerOffStatus(autoPowerOffState, autoPowerOffSec);
        gLogger.d(TAG, "function = doSetAutoPowerOffStatus-end");
    }

    @Override
    public final void getSidetoneState(LorvevelDeviceListener objListener) {
        gLogger.d(TAG, "function = getSidetoneStatus");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SIDETONE_STATUS
                , LorvevelMessageID.SIDETONE_STATUS
                , objListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetSidetoneStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetSidetoneStatus-begin");

        LorvevelSidetoneInfo lorvevelSidetoneInfo = (LorvevelSidetoneInfo) flowObj.getParameter().get("KEY_SIDETONE_INFO");

        // Two separate commands are sent, state first and then level. If they are swapped, the
        // level is sent before the on/off state.
        mLorvevelMmiMgr1568.setSidetoneState(lorvevelSidetoneInfo.isOn());
        mLorvevelMmiMgr1568.setSidetoneLevel(lorvevelSidetoneInfo.getLevel());

        gLogger.d(TAG, "function = doSetSidetoneStatus-end");
    }

    @Override
    public final void setSidetoneState(LorvevelSidetoneInfo lorvevelSidetoneInfo, LorvevelDeviceListener objListener) {
        gLogger.d(TAG, "function = setSidetoneStatus: isOn: " + lorvevelSidetoneInfo.isOn()
                + "; level: " + (int) lorvevelSidetoneInfo.getLevel());
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("KEY_SIDETONE_INFO", lorvevelSidetoneInfo);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SIDETONE_STATUS, LorvevelMessageID.SIDETONE_STATUS, parameter, objListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetSidetoneStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetSidetoneStatus-begin");
        // The state and the level are requested separately, so the listener can receive two
        // responses for one flow.
        mLorvevelMmiMgr1568.getSidetoneState();
        mLorvevelMmiMgr1568.getSidetoneLevel();
        gLogger.d(TAG, "function = doGetSidetoneStatus-end");
    }

    @Override
    public void getGameChatMixRatio(LorvevelDeviceListener objListener) {
        gLogger.d(TAG, "function = getGameChatMixRatio");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_GAME_CHAT_MIX_RATIO
                , LorvevelMessageID.GAME_CHAT_MIX_RATIO
                , objListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetGameChatMixRatio(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetGameChatMixRatio-begin");
        mLorvevelMmiMgr1568.getGameChatMixRatio();
        gLogger.d(TAG, "function = doGetGameChatMixRatio-end");
    }

    @Override
    public void setGameChatMixRatio(int value, LorvevelDeviceListener objListener) {
        gLogger.d(TAG, "function = setGameChatMixRatio");

        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("KEY_GAME_CHAT_MIX_RATIO", value);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_GAME_CHAT_MIX_RATIO
                , LorvevelMessageID.GAME_CHAT_MIX_RATIO
                , parameter
                , objListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * The value is checked when the flow runs, not when it is queued, so the caller learns of an
     * invalid value only through the cancel result.
     */
    public final void doSetGameChatMixRatio(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetGameChatMixRatio-begin");

        Object obj = flowObj.getParameter().get("KEY_GAME_CHAT_MIX_RATIO");
        int value = (int) obj;

        //from 0 to 20
        if (value <= 20 && value >= 0) {
            mLorvevelMmiMgr1568.setGameChatMixRatio(value);
        } else {
            String sError = String.format("SetGameChatMixRatio: invalid value = %d.", value);
            gLogger.d(TAG, "error = " + sError);
            updateCancelResult(flowObj, sError);
            return;
        }

        gLogger.d(TAG, "function = doSetGameChatMixRatio-end");
    }

    @Override
    public void getGameMicVolume(LorvevelDeviceListener objListener) {
        gLogger.d(TAG, "function = getGameMicVolume");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_GAME_MIC_VOLUME
                , LorvevelMessageID.GAME_MIC_VOLUME
                , objListener);
        mLorvevelSDK.addFlow(flowObj);
    }

}
