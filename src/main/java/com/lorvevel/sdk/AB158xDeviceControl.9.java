package com.lorvevel.sdk;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libanc.model.EnvironmentDetectionInfo;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi158x.LorvevelMmiListener158x;
import com.lorvevel.libmmi158x.model.KeyActionInfo;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.message.LorvevelAdaptiveEqInfo;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.message.LorvevelEnvironmentDetectionInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.message.LorvevelWindInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import java.util.LinkedList;

public class AB158xDeviceControl extends SDKBaseControl implements LorvevelDeviceControl, LorvevelMmiListener, LorvevelMmiListener1568, LorvevelMmiListener158x, LorvevelAncListener
{
    protected String TAG = AB158xDeviceControl.class.getSimpleName();
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    LorvevelSDK mLorvevelSDK;
    LorvevelAncSettings mSdkAncSettings;
    boolean mSidetoneIsOn = false;
    volatile boolean mIsAgentRight = false;
    volatile boolean mIsPartnerExisting = false;
    volatile int mSetAiIndex = 0;
    volatile boolean mIsSetPartnerMultiAi = false;

    @Override
    public final void notifySetKeyMap(byte role, boolean status) {
        gLogger.d(TAG, "function = notifySetKeyMap");
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
        }
    }

    @Override
    public final void notifyReloadNv(byte role, boolean status) {
        gLogger.d(TAG, "function = notifyReloadNv");
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        if ((mLorvevelSDK.mRunningFlow != null) && ((mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS)
                || (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS))) {
            gLogger.d(TAG, "function = notifyReloadNv: SetGestureInfo status: " + status + "; role: " + Converter.byte2HexStr(role));
            // A reload from the agent completes the flow only when no partner exists; with a
            // partner, only the partner's reload completes it, so a two-device setup does not
            // report success twice.
            if ((role == AgentPartnerEnum.AGENT.getId() && !mIsPartnerExisting) || (role != AgentPartnerEnum.AGENT.getId() && role == AgentPartnerEnum.PARTNER.getId())) {
                if (status == false) {
                    String errDesc = "SetGestureInfo has wrong status:" + status;
                    gLogger.d(TAG, "error = notifySetGestureInfo: " + errDesc);
                    updateFailResult(mLorvevelSDK.mRunningFlow, errDesc);
                    return;
                } else {
                    // The requested gesture setting becomes the cached current setting only after
                    // the device confirms the reload, so a failed reload leaves the cache
                    // unchanged.
                    KeyActionInfo.setGotGestureSetting(KeyActionInfo.getToSetGestureSetting());
                    LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(KeyActionInfo.getToSetGestureSetting()));
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg);
                }
            }
        } else if ((mLorvevelSDK.mRunningFlow != null) && (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_MULTI_AI_STATUS)) {
            // The partner's successful reload is only recorded; the flow completes later when the
            // agent reports, so the partner must answer before the agent.
            if (role == AgentPartnerEnum.PARTNER.getId() && status) {
                mIsSetPartnerMultiAi = true;
            } else if (role == AgentPartnerEnum.AGENT.getId() && status && ((!mIsPartnerExisting) || mIsSetPartnerMultiAi)) {
                LorvevelBaseMsg lorvevelResult = new LorvevelBaseMsg();
                lorvevelResult.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                // The result echoes the AI index that was requested, not a value read from the
                // device.
                lorvevelResult.setMsgContent(mSetAiIndex);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelResult);
            } else {
                String errDesc = "Set AI setting then reload Nv failed.";
                gLogger.d(TAG, "error = notifyReloadNv: " + errDesc);
                updateFailResult(mLorvevelSDK.mRunningFlow, errDesc);
            }
        }
    }

    @Override
    public final void notifySetAutoPowerOffStatus(byte role) {
        gLogger.d(TAG, "function = notifySetAutoPowerOffStatus");
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "error = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        // The interval is read back from the running flow's own parameters rather than from the
        // device; the key must be present and hold an Integer, otherwise this throws.
        msg.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
        msg.setMsgContent(((Integer) mLorvevelSDK.mRunningFlow.getParameter().get("AUTO_POWER_OFF_INTERVAL")).intValue());
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public final void notifyAutoPowerOffStatus(byte role, int min) {
        gLogger.d(TAG, "function = notifyAutoPowerOffStatus");
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
        // The device reports seconds here while the SDK reports minutes; integer division drops
        // any remainder, e.g. 150 becomes 2.
        msg.setMsgContent(min / 60);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public final void notifySidetoneLevel(short level) {
        gLogger.d(TAG, "function = notifySidetoneLevel");
        // The level reply carries the on/off state from the last notifySidetoneState call, so that
        // state must arrive first or the reply reports off.
        LorvevelSidetoneInfo sidetone = new LorvevelSidetoneInfo(mSidetoneIsOn, level);
        LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
        resultMsg.setMessageId(LorvevelMessageID.SIDETONE_STATUS);
        resultMsg.setMsgContent(sidetone);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
    }

    @Override
    public final void notifySidetoneState(byte state) {
        gLogger.d(TAG, "function = notifySidetoneState");
        mSidetoneIsOn = (state != 0);
    }

    @Override
    public void notifyGameChatMixRatio(byte ratio) {
        gLogger.d(TAG, "function = notifyGameChatMixRatio");
        LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
        resultMsg.setMessageId(LorvevelMessageID.GAME_CHAT_MIX_RATIO);
        resultMsg.setMsgContent((int) ratio);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
    }

    @Override
    public void notifyGameMicVolume(byte volume) {
        gLogger.d(TAG, "function = notifyGameMicVolume");
        LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
        resultMsg.setMessageId(LorvevelMessageID.GAME_MIC_VOLUME);
        resultMsg.setMsgContent((int) volume);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
    }

    @Override
    public final void notifyTouchOnOff(byte onOff) {

        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.TOUCH_STATUS);
        msg.setMsgContent((int) onOff);
        // Only 0 and 1 are valid touch states; any other value is still passed on but marked as a
        // failure.
        if (onOff == 0 || onOff == 1) {
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else {
            updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
        }
    }

    @Override
    public final void notifyAdvancedPassthroughOnOff(byte onOff) {

        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS);
        msg.setMsgContent((int) onOff);
        // Same rule as touch: only 0 and 1 count as success.
        if (onOff == 0 || onOff == 1) {
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else {
            updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
        }
    }

    @Override
    public final void notifyUpdateDeviceStatus(int moduleId, int status) {
        if (moduleId == LorvevelNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
            // The raw filter is stored first because queryCustomFilter maps it to the UI filter
            // value used below.
            mSdkAncSettings.setAncPassthruFilter(status);
            int filter = queryCustomFilter();

            LinkedList<LorvevelAncSettings> ancSettingsList = new LinkedList<>();
            LorvevelAncSettings ancSettings = new LorvevelAncSettings();
            ancSettings.setFilter(filter);

            // ANC filters report the ANC gain, every passthrough variant reports the passthrough
            // gain, and anything else, such as OFF, reports zero.
            if ((filter == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()) ||
                    (filter == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal()) ||
                    (filter == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal()) ||
                    (filter == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal())) {
                ancSettings.setGain(mSdkAncSettings.getAncGain());
            } else if ((filter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal()) ||
                    (filter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal()) ||
                    (filter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal()) ||
                    (filter == LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough1.ordinal()) ||
                    (filter == LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough2.ordinal()) ||
                    (filter == LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough3.ordinal()) ||
                    (filter == LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough1.ordinal()) ||
                    (filter == LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough2.ordinal()) ||
                    (filter == LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough3.ordinal())) {
                ancSettings.setGain(mSdkAncSettings.getPassthruGain());
            } else {

                ancSettings.setGain(0);//Set default value for filter = OFF

            }
            ancSettingsList.add(ancSettings);

            LorvevelAncStatusMsg resultMsg = new LorvevelAncStatusMsg(ancSettingsList);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);

        } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_AGENT_BATTERY.getValue()) {
            // Each battery notification carries one level only; the other two are set to -1 so a
            // listener can tell which one was reported.
            LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
            batteryInfo.setMasterLevel(status);
            batteryInfo.setSlaveLevel(-1);
            batteryInfo.setBoxLevel(-1);
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            msg.setMsgContent(batteryInfo);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_PARTNER_BATTERY.getValue()) {
            LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
            batteryInfo.setMasterLevel(-1);
            batteryInfo.setSlaveLevel(status);
            batteryInfo.setBoxLevel(-1);
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            msg.setMsgContent(batteryInfo);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_BOX_BATTERY.getValue()) {
            LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
            batteryInfo.setMasterLevel(-1);
            batteryInfo.setSlaveLevel(-1);
            batteryInfo.setBoxLevel(status);
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            msg.setMsgContent(batteryInfo);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_AWS_STATE.getValue()) {
            boolean twsStatus;
            if(status == 0) {
                twsStatus = false;
            } else {
                twsStatus = true;
            }
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.TWS_STATUS);
            msg.setMsgContent(twsStatus);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            // A TWS change also triggers a fresh query of the connection status with no callback.
            getTwsConnectStatus(null);
            if (status == 1) {
                //to update device role
                mLorvevelSDK.getLorvevelDeviceConnector().checkDeviceRole();
            }
        } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_TOUCH_STATE.getValue()) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.TOUCH_STATUS);
            msg.setMsgContent(status);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_ADVANCED_PASSTHROUGH.getValue()) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS);
            msg.setMsgContent(status);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else if (moduleId== LorvevelNotifyModuleId.NOTIFY_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS.getValue()) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS);
            msg.setMsgContent(status);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else if (moduleId== LorvevelNotifyModuleId.NOTIFY_ENVIRONMENT_DETECTION_STATUS.getValue()) {

            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS);
            msg.setMsgContent(status);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);

        } else if (moduleId== LorvevelNotifyModuleId.NOTIFY_WIND_DETECTION_STATUS.getValue()) {

            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.WIND_DETECTION_STATUS);
            msg.setMsgContent(status);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    @Override
    public final void notifyUpdateDeviceData(int moduleId, Object object) {
        if (moduleId == LorvevelNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
            byte[] dataArray = (byte[]) object;

            // Byte 0 holds the filter and byte 3 the ANC mode, so the array must hold at least
            // four bytes or this throws.
            mSdkAncSettings.setAncPassthruFilter(dataArray[0]);

            int filter = queryCustomFilter();

            LinkedList<LorvevelAncSettings> ancSettingsList = new LinkedList<>();
            LorvevelAncSettings ancSettings = new LorvevelAncSettings();
            ancSettings.setFilter(filter);
            ancSettings.setAncMode(dataArray[3]);

            if ((filter == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()) ||
                    (filter == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal()) ||
                    (filter == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal()) ||
                    (filter == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal())) {
                ancSettings.setGain(mSdkAncSettings.getAncGain());
            } else if ((filter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal()) ||
                    (filter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal()) ||
                    (filter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal()) ||
                    (filter == LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough1.ordinal()) ||
                    (filter == LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough2.ordinal()) ||
                    (filter == LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough3.ordinal()) ||
                    (filter == LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough1.ordinal()) ||
                    (filter == LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough2.ordinal()) ||
                    (filter == LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough3.ordinal())) {
                ancSettings.setGain(mSdkAncSettings.getPassthruGain());
            } else {
                ancSettings.setGain(0);//Consider it as a default value
            }
            ancSettingsList.add(ancSettings);

            LorvevelAncStatusMsg resultMsg = new LorvevelAncStatusMsg(ancSettingsList);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
        } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_ENVIRONMENT_DETECTION_INFO.getValue()) {
            LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
            resultMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            EnvironmentDetectionInfo dataInfo;
            dataInfo = ((EnvironmentDetectionInfo) object);
            // The device reports noise by agent and partner; when the agent is the right earbud
            // the two are swapped so the result is ordered the same way whichever side is agent.
            if (mIsAgentRight) {
                resultMsg.setMsgContent(
                        new LorvevelEnvironmentDetectionInfo(dataInfo.getLevel(), dataInfo.getFFGain(), dataInfo.getFBGain(), dataInfo.getPartnerStationaryNoise(), dataInfo.getAgentStationaryNoise()));
            } else {
                resultMsg.setMsgContent(
                        new LorvevelEnvironmentDetectionInfo(dataInfo.getLevel(), dataInfo.getFFGain(), dataInfo.getFBGain(), dataInfo.getAgentStationaryNoise(), dataInfo.getPartnerStationaryNoise()));
            }
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
        }else if(moduleId == LorvevelNotifyModuleId.NOTIFY_ADAPTIVE_EQ_INDEX.getValue()){
            byte[] dataArray = (byte[]) object;
            // Fewer than two bytes means one side is missing, so the notification is dropped
            // without a result.
            if(dataArray.length < 2){
                return;
            }
            // Byte 0 belongs to the agent and byte 1 to the partner; mIsAgentRight decides which
            // one goes into each of the two fields.
            LorvevelAdaptiveEqInfo lorvevelAdaptiveEqInfo =
            new LorvevelAdaptiveEqInfo(
                !mIsAgentRight ? (int) dataArray[0] : (int) dataArray[1],
                    mIsAgentRight ? (int) dataArray[0] : (int) dataArray[1]
            );
            LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
            resultMsg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_INDEX);
            resultMsg.setMsgContent(lorvevelAdaptiveEqInfo);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
        }else if(moduleId == LorvevelNotifyModuleId.NOTIFY_WIND_INFO.getValue()){
            byte[] dataArray = (byte[]) object;
            // Needs two speed bytes and one level byte; shorter data is ignored.
            if(dataArray.length < 3){
                return;
            }
            // Speed is a little-endian 16-bit value in hundredths, so bytes 0x2C 0x01 give 300,
            // reported as 3.0.
            int windSpeed = Converter.bytesToShort(dataArray[1],dataArray[0]);
            double finalWindSpeed = ((double)windSpeed / (double) 100);
            byte windLevel = dataArray[2];
            LorvevelWindInfo windInfo = new LorvevelWindInfo(finalWindSpeed, windLevel);
            LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
            resultMsg.setMessageId(LorvevelMessageID.WIND_INFO);
            resultMsg.setMsgContent(windInfo);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
        } else if (moduleId == 8704) {
            // LE audio broadcast source
            byte[] dataArray = (byte[]) object;
            LorvevelBaseMsg result = new LorvevelBaseMsg();
            result.setMessageId(LorvevelMessageID.LEAUDIO_BROADCAST_SOURCE);
            result.setMsgContent(genBisBroadcastSource(dataArray));
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, result);
        } else if (moduleId == 8705) {
            // LE audio subgroup
            byte[] dataArray = (byte[]) object;
            LorvevelBaseMsg result = new LorvevelBaseMsg();
            result.setMessageId(LorvevelMessageID.LEAUDIO_SUBGROUP);
            result.setMsgContent(genBisGroup(dataArray));
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, result);
        } else if (moduleId == 8706) {
            // LE audio BIG sync
            byte[] dataArray = (byte[]) object;
            LorvevelBaseMsg result = new LorvevelBaseMsg();
            result.setMessageId(LorvevelMessageID.LEAUDIO_BIG_SYNC);
            // The BIG sync result is the single byte at offset 7; shorter data throws.
            result.setMsgContent((int)dataArray[7]);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, result);
        } else if (moduleId == 8707) {
            // LE audio BIS terminated
            byte[] dataArray = (byte[]) object;
            LorvevelBaseMsg result = new LorvevelBaseMsg();
            result.setMessageId(LorvevelMessageID.LEAUDIO_BIS_TERMINATED);
            // The BIS terminated result is the byte at offset 6.
            result.setMsgContent((int)dataArray[6]);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, result);
        } else if (moduleId == 8713) {
            // LE audio BIG info
            byte[] dataArray = (byte[]) object;
            LorvevelBaseMsg result = new LorvevelBaseMsg();
            result.setMessageId(LorvevelMessageID.LEAUDIO_BIG_INFO);
            // Any non-zero byte at offset 6 counts as true.
            result.setMsgContent((dataArray[6] != 0) ? true : false);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, result);
        }
    }
}
