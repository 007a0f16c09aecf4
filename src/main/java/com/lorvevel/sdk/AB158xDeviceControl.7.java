package com.lorvevel.sdk;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libanc.model.AncUserTriggerUtils;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi158x.LorvevelMmiListener158x;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsMsg;
import com.lorvevel.sdk.api.message.LorvevelNvkeyInfo;
import com.lorvevel.sdk.api.message.LorvevelSealingInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.AudioChannel;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Device control for the 158x chip family. Public API calls only queue a FlowObj on the SDK, and
 * the matching do* method later sends the command through mLorvevelMmiMgr158x. MMI and ANC listener
 * callbacks turn device replies into a result for whichever flow is currently running.
 */
public class AB158xDeviceControl extends SDKBaseControl implements LorvevelDeviceControl, LorvevelMmiListener, LorvevelMmiListener1568, LorvevelMmiListener158x, LorvevelAncListener {

    protected String TAG = AB158xDeviceControl.class.getSimpleName();

    /* log */
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    LorvevelSDK       mLorvevelSDK;
    LorvevelDevice    mLorvevelDevice;
    LorvevelDevice    mLorvevelDevicePartner;
    LorvevelMmiMgr158x 	mLorvevelMmiMgr158x;

    /**
     * Read by the device-name branches of OnRespSuccess to choose which stage completes the flow.
     */
    volatile boolean mIsPartnerExisting;
    LorvevelAncSettings mSdkAncSettings;
    LorvevelEarCanalCompensationInfo mEarCanalCompensationInfo;

    /* *******************************************************************************************
     * LE Audio
     ***************************************************************************************** */
    volatile boolean mIsAgentRight;
    public final void doGetLeAudioBisState(FlowObj flowObj) {
        gLogger.d(TAG, "doGetLeAudioBisState-begin");
        AgentPartnerEnum side = AgentPartnerEnum.AGENT;
        // With a partner present, the query targets both sides instead of only the agent.
        if (mLorvevelSDK.isPartnerExisting()) {
            side = AgentPartnerEnum.BOTH;
        }
        mLorvevelMmiMgr158x.getLeAudioBisState(side);
        gLogger.d(TAG, "doGetLeAudioBisState-end");
    }

    @Override
    public final void setLeAudioBroadcastCode(byte[] code, LorvevelDeviceListener listener) {
        // Parameter keys must match the ones the do* method reads back from the flow.
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("KEY_BROADCAST_CODE", code);
        FlowObj reEnroll = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_BROADCAST_CODE, LorvevelMessageID.LEAUDIO_SET_BROADCAST_CODE, parameter, listener);
        mLorvevelSDK.addFlow(reEnroll);
    }

    public final void doSetLeAudioBroadcastCode(FlowObj flowObj) {
        gLogger.d(TAG, "doSetLeAudioBroadcastCode-begin");
        byte[] code = (byte[]) flowObj.getParameter().get("KEY_BROADCAST_CODE");
        AgentPartnerEnum side = AgentPartnerEnum.AGENT;
        if (mLorvevelSDK.isPartnerExisting()) {
            side = AgentPartnerEnum.BOTH;
        }
        this.mLorvevelMmiMgr158x.setLeAudioBroadcastCode(side, code);
        gLogger.d(TAG, "doSetLeAudioBroadcastCode-end");
    }

    @Override
    public final void getAudioFeatureCapability(LorvevelDeviceListener listener) {
        FlowObj reEnroll = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_AUDIO_FEATURE_CAPABILITY, LorvevelMessageID.LORVEVEL_FEATURE_CAPABILITIES, listener);
        mLorvevelSDK.addFlow(reEnroll);
    }

    public final void doGetAudioFeatureCapability(FlowObj flowObj) {
        gLogger.d(TAG, "doGetAudioFeatureCapability-begin");
        this.mLorvevelMmiMgr158x.getAudioFeatureCapability();
        gLogger.d(TAG, "doGetAudioFeatureCapability-end");
    }

    /* *******************************************************************************************
     * NvKey
     ***************************************************************************************** */
    @Override
    public final void setNvkeyInfo(LorvevelNvkeyInfo info, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("KEY_NVKEY_RESP_NVID_INFO", info);
        FlowObj reEnroll = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_NVKEY_RESP_NVID, LorvevelMessageID.NVKEY_RESP_NVID, parameter, listener);
        mLorvevelSDK.addFlow(reEnroll);
    }

    public final void doSetNvkeyInfo(FlowObj flowObj) {
        gLogger.d(TAG, "doSetNvkey-begin");
        LorvevelNvkeyInfo info = (LorvevelNvkeyInfo) flowObj.getParameter().get("KEY_NVKEY_RESP_NVID_INFO");
        // The info's role is compared with the agent's side to choose the target. For example, if
        // the agent is right (true) and the request is for the left role (true), the values are
        // equal and the command goes to PARTNER. If the agent is left (false), a left request goes
        // to AGENT. This depends on notifyAgentIsRight having already set mIsAgentRight.
        AgentPartnerEnum side = info.getIsLeftRole() != mIsAgentRight ? AgentPartnerEnum.AGENT : AgentPartnerEnum.PARTNER;
        this.mLorvevelMmiMgr158x.setNvkeyInfo(side, info.getNvkeyId(), info.getPayload());
        gLogger.d(TAG, "doSetNvkey-end");
    }

    @Override
    public final void getNvkeyInfo(boolean isLeftRole, short id, LorvevelDeviceListener listener) {
        // The Boolean and Short values stored here are unboxed by doGetNvkeyInfo. They must keep
        // these types.
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("KEY_NVKEY_RESP_NVID_LEFT_ROLE", isLeftRole);
        parameter.put("KEY_NVKEY_RESP_NVID_ID", id);
        FlowObj reEnroll = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_NVKEY_RESP_NVID, LorvevelMessageID.NVKEY_RESP_NVID, parameter, listener);
        mLorvevelSDK.addFlow(reEnroll);
    }

    public final void doGetNvkeyInfo(FlowObj flowObj) {
        gLogger.d(TAG, "doGetNvkey-begin");
        boolean isLeftRole = (Boolean)flowObj.getParameter().get("KEY_NVKEY_RESP_NVID_LEFT_ROLE");
        short id = (Short)flowObj.getParameter().get("KEY_NVKEY_RESP_NVID_ID");
        AgentPartnerEnum side = isLeftRole != mIsAgentRight ? AgentPartnerEnum.AGENT : AgentPartnerEnum.PARTNER;
        this.mLorvevelMmiMgr158x.getNvkeyInfo(side, id);
        gLogger.d(TAG, "doGetNvkey-end");
    }


    /* *******************************************************************************************
     * DSP Suspend/Resume
     ***************************************************************************************** */

    @Override
    public void suspendDsp(boolean isLeftRole, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("KEY_DSP_SUSPEND_LEFT_ROLE", isLeftRole);
        FlowObj reEnroll = new FlowObj(LorvevelSDK.FLOW_ENUM.SUSPEND_DSP, LorvevelMessageID.DSP_SUSPEND, parameter, listener);
        mLorvevelSDK.addFlow(reEnroll);
    }

    public final void doSuspendDsp(FlowObj flowObj) {
        gLogger.d(TAG, "doSuspendDsp-begin");
        boolean isLeftRole = (Boolean)flowObj.getParameter().get("KEY_DSP_SUSPEND_LEFT_ROLE");
        AgentPartnerEnum side = isLeftRole != mIsAgentRight ? AgentPartnerEnum.AGENT : AgentPartnerEnum.PARTNER;
        this.mLorvevelMmiMgr158x.suspendDsp(side);
        gLogger.d(TAG, "doSuspendDsp-end");
    }

    @Override
    public void resumeDsp(boolean isLeftRole, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("KEY_DSP_RESUME_LEFT_ROLE", isLeftRole);
        FlowObj reEnroll = new FlowObj(LorvevelSDK.FLOW_ENUM.RESUME_DSP, LorvevelMessageID.DSP_RESUME, parameter, listener);
        mLorvevelSDK.addFlow(reEnroll);
    }

    public final void doResumeDsp(FlowObj flowObj) {
        gLogger.d(TAG, "doResumeDsp-begin");
        boolean isLeftRole = (Boolean)flowObj.getParameter().get("KEY_DSP_RESUME_LEFT_ROLE");
        AgentPartnerEnum side = isLeftRole != mIsAgentRight ? AgentPartnerEnum.AGENT : AgentPartnerEnum.PARTNER;
        this.mLorvevelMmiMgr158x.resumeDsp(side);
        gLogger.d(TAG, "doResumeDsp-end");
    }

    /**
     * Last find-me channel and behavior taken from the running flow's parameters when the find-me
     * stage succeeds.
     */
    volatile int mFindMeChannel;
    volatile int mFindMeState;
    @Override
    public final void OnRespSuccess(String state) {
        // Callbacks that arrive with no running flow are dropped, because updateResult needs a
        // flow to answer.
        if (null == mLorvevelSDK.mRunningFlow) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        else if (state.equals("MmiStageFindMe")) {
            gLogger.d(TAG, "state = OnRespSuccess - MmiStageFindMe");
            LorvevelMyBudsInfo callBackInfo = new LorvevelMyBudsInfo();
            if (null != mLorvevelSDK.mRunningFlow) {
                // These keys must be present as Integer in the flow's parameters, or the unboxing
                // cast fails.
                mFindMeChannel = (Integer) mLorvevelSDK.mRunningFlow.getParameter().get("DEVICE_CHANNEL");
                mFindMeState = (Integer) mLorvevelSDK.mRunningFlow.getParameter().get("BEHAVIOR");
                callBackInfo.setTargetDeviceChannel(mFindMeChannel);
                callBackInfo.setBehavior(mFindMeState);
            }
            LorvevelMyBudsMsg myBudsMsg = new LorvevelMyBudsMsg(callBackInfo);
            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, myBudsMsg);
        }
        else if (false == mIsPartnerExisting && state.equals("MmiStageSetClassicDeviceName")) {
            gLogger.d(TAG, "state = OnRespSuccess - SetClassicDeviceName");
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.DEVICE_NAME);
            if (null != mLorvevelSDK.mRunningFlow) {
                lorvevelBaseMsg.setMsgContent((String)mLorvevelSDK.mRunningFlow.getParameter().get("DEVICE_NAME"));
            }
            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
        else if (true == mIsPartnerExisting && state.equals("MmiStageSetClassicDeviceNameRelay")) {
            gLogger.d(TAG, "state = OnRespSuccess - SetClassicDeviceNameRelay");
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.DEVICE_NAME);
            if (null != mLorvevelSDK.mRunningFlow) {
                lorvevelBaseMsg.setMsgContent((String)mLorvevelSDK.mRunningFlow.getParameter().get("DEVICE_NAME"));
            }
            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
        else if(state.equals("MmiStage_WriteNV")) {
            gLogger.d(TAG, "state = OnRespSuccess - MmiStage_WriteNV");
            // A WriteNV success only completes a SET_ANC_SETTINGS flow. It reports the settings
            // cached in mSdkAncSettings, not values read back from the device.
            if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ANC_SETTINGS) {
                LinkedList<LorvevelAncSettings> ancList = new LinkedList<LorvevelAncSettings>();
                ancList.add(mSdkAncSettings);
                LorvevelAncStatusMsg msg = new LorvevelAncStatusMsg(ancList);
                this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        }
    }

    @Override
    public final void onResponseTimeout() {
        if (null == mLorvevelSDK.mRunningFlow) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg msg = null;
        if (null != mLorvevelSDK.mRunningFlow) {
            gLogger.d(TAG, "error = onResponseTimeout: " + mLorvevelSDK.mRunningFlow.getFlowEnum());
            msg = new LorvevelBaseMsg();
            msg.setMessageId(mLorvevelSDK.mRunningFlow.getMsgID());
            msg.setMsgContent("TIMEOUT: " + mLorvevelSDK.mRunningFlow.getFlowEnum());
        }
        this.updateResult(LorvevelStatusCode.STATUS_TIMEOUT, msg);
    }

    @Override
    public final void onStopped(String msgID) {
        gLogger.d(TAG, "function = onStopped: " + msgID);
        if (null == mLorvevelSDK.mRunningFlow) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg msg = null;
        if (null != mLorvevelSDK.mRunningFlow) {
            gLogger.d(TAG, "onStopped: " + mLorvevelSDK.mRunningFlow.getFlowEnum());
            msg = new LorvevelBaseMsg();
            msg.setMessageId(mLorvevelSDK.mRunningFlow.getMsgID());
            msg.setMsgContent("FAIL: " + msgID);
        }
        this.updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
    }


    @Override
    public final void OnFindMeState(byte state) {
        gLogger.d(TAG, "function = OnFindMeState");
        if (null == mLorvevelSDK.mRunningFlow) {
            gLogger.d(TAG, "state = mRunningFlow is null");
        }
    }

    @Override
    public final void OnBattery(byte role, byte level) {
        gLogger.d(TAG, "function = OnBattery: role: " + role + "; level: " + level);
        if (null == mLorvevelSDK.mRunningFlow) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        boolean isLinkTarget = false;
        // Decides whether this report is the last one the flow waits for. The agent's report is
        // last only when the running flow has no partner. Otherwise only the partner's report is
        // last. Any role other than AGENT or PARTNER is never last.
        if ((role == AgentPartnerEnum.AGENT.getId()) ? !mLorvevelSDK.mRunningFlow.isPartnerExisting() : role == AgentPartnerEnum.PARTNER.getId()) {
            isLinkTarget = true;
        }
        if (role == AgentPartnerEnum.AGENT.getId()) {
            mLorvevelDevice.setBatteryInfo((int)level);
            if (isLinkTarget) {
                // With no partner, the partner level is set to -1 so the result does not carry a
                // stale value from an earlier partner.
                mLorvevelDevicePartner.setBatteryInfo(-1);
            }
        }
        else {
            // Any role that is not AGENT is stored as the partner's level.
            mLorvevelDevicePartner.setBatteryInfo((int)level);
        }
        // The battery result is only posted once the last expected side has reported, and only for
        // a GET_BATTERY_INFO flow. Reports during other flows just update the cached levels.
        if (isLinkTarget && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_BATTERY_INFO) {
            LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
            batteryInfo.setMasterLevel(mLorvevelDevice.getBatteryInfo());
            batteryInfo.setSlaveLevel(mLorvevelDevicePartner.getBatteryInfo());
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            lorvevelBaseMsg.setMsgContent(batteryInfo);
            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
    }

    /**
     * Last filter seen from an ANC turn-on or pass-through callback.
     */
    volatile byte mAncOnOffStatus;
    @Override
    public final void OnAncTurnOn(byte filter) {
        gLogger.d(TAG, "OnAncTurnOn");
        if (null != mLorvevelSDK.mRunningFlow && LorvevelSDK.FLOW_ENUM.RESTORE_ANC_USER_TRIGGER_COEF == mLorvevelSDK.mRunningFlow.getFlowEnum()) {
            LorvevelAncUserTriggerSettings userTriggerSettings = new LorvevelAncUserTriggerSettings();
            // Status 1 is sent for a restore of the user-trigger coefficients and status 0 for an
            // update. The update result also echoes the thresholds and coefficients taken from the
            // flow parameters.
            userTriggerSettings.setStatus(1);
            userTriggerSettings.setFilter(AncUserTriggerUtils.gAncUserTriggerFilterIndex);
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            lorvevelBaseMsg.setMsgContent(userTriggerSettings);
            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
        else if (null != mLorvevelSDK.mRunningFlow && LorvevelSDK.FLOW_ENUM.UPDATE_ANC_USER_TRIGGER_COEF == mLorvevelSDK.mRunningFlow.getFlowEnum()) {
            LorvevelAncUserTriggerSettings userTriggerSettings = new LorvevelAncUserTriggerSettings();
            userTriggerSettings.setStatus(0);
            userTriggerSettings.setFilter(AncUserTriggerUtils.gAncUserTriggerFilterIndex);
            userTriggerSettings.setLeftAncOffset((Integer)mLorvevelSDK.mRunningFlow.getParameter().get("LEFT_USER_UNAWARE_THRESHOLD"));
            userTriggerSettings.setRightAncOffset((Integer)mLorvevelSDK.mRunningFlow.getParameter().get("RIGHT_USER_UNAWARE_THRESHOLD"));
            userTriggerSettings.setLeftAncData((byte[])mLorvevelSDK.mRunningFlow.getParameter().get("LEFT_USER_TRIGGER_COEF"));
            userTriggerSettings.setRightAncData((byte[])mLorvevelSDK.mRunningFlow.getParameter().get("RIGHT_USER_TRIGGER_COEF"));
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            lorvevelBaseMsg.setMsgContent(userTriggerSettings);
            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
        else if (null != mLorvevelSDK.mRunningFlow && LorvevelSDK.FLOW_ENUM.SET_EAR_CANAL_COMPENSATION_STATUS == mLorvevelSDK.mRunningFlow.getFlowEnum()) {
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
            // With compensation on (value 1), the reported filter is the compensation filter. Any
            // other on/off value reports the default filter.
            int filter1 = mEarCanalCompensationInfo.getEarCanalCompensationOnOff() == 1 ? mEarCanalCompensationInfo.getEarCanalCompensationFilter() : mEarCanalCompensationInfo.getDefaultFilter();
            mEarCanalCompensationInfo.setFilter(filter1);
            lorvevelBaseMsg.setMsgContent(mEarCanalCompensationInfo);
            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
        else {
            // A turn-on that belongs to none of the flows above only records the filter, so the
            // status is kept even with no running flow.
            this.mAncOnOffStatus = filter;
            if (null == mLorvevelSDK.mRunningFlow) {
                gLogger.d(TAG, "state = mRunningFlow is null");
            }
        }

    }

    @Override
    public final void OnPassThrough(byte filter) {
        // The filter is stored before the running-flow check, so it is recorded either way.
        this.mAncOnOffStatus = filter;
        if (null == mLorvevelSDK.mRunningFlow) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
    }

    @Override
    public final void OnAncTurnOff(byte filter) {
        gLogger.d(TAG, "OnAncTurnOff");
        if (null == mLorvevelSDK.mRunningFlow) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        // The ANC-off result is only posted when the running flow's ANC_PASSTHRU_FILTER is 0. The
        // parameter must be present as an Integer.
        if ((Integer)mLorvevelSDK.mRunningFlow.getParameter().get("ANC_PASSTHRU_FILTER") == 0) {
            LinkedList<LorvevelAncSettings> ancList = new LinkedList<LorvevelAncSettings>();
            ancList.add(mSdkAncSettings);
            LorvevelAncStatusMsg msg = new LorvevelAncStatusMsg(ancList);
            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }
    /* *******************************************************************************************
     * Leakage Detection
     ***************************************************************************************** */
    @Override
    public final void notifyLeakageDetectionStatus(byte infoFn, byte status, byte[] data, AgentPartnerEnum agentPartnerEnum) {
        gLogger.d(TAG, "function = notifyLeakageDetectionStatus");
        if (null == mLorvevelSDK.mRunningFlow) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        // Any non-zero status fails the running flow before the payload is looked at.
        if (status != 0) {
            String error = "Status is wrong: " + status;
            gLogger.d(TAG, "error = notifyLeakageDetectionStatus: " + error);
            this.updateFailResult(mLorvevelSDK.mRunningFlow, error);
            return;
        }
        // Only infoFn 0 is handled here. Other values leave the flow waiting.
        if (infoFn == 0) {
            if (data != null) {
                // only a 3-byte sealing report is answered; other payloads are ignored
                if (data.length == 3 && data[0] == 1) {
                    LorvevelSealingInfo sealingInfo = new LorvevelSealingInfo();
                    // Byte 1 holds the agent's sealing value and byte 2 the partner's. Which side
                    // is left or right therefore follows mIsAgentRight.
                    if (mIsAgentRight) {
                        sealingInfo.setRightSealing(data[1] == 0 ? 0 : (int)data[1]);
                        sealingInfo.setLeftSealing(data[2] == 0 ? 0 : (int)data[2]);
                    }
                    else {
                        sealingInfo.setLeftSealing(data[1] == 0 ? 0 : (int)data[1]);
                        sealingInfo.setRightSealing(data[2] == 0 ? 0 : (int)data[2]);
                    }
                    LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                    lorvevelBaseMsg.setMessageId(LorvevelMessageID.SEALING_STATUS);
                    lorvevelBaseMsg.setMsgContent(sealingInfo);
                    this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
                }
            } else {
                String error = "Response data is invalid.";
                gLogger.d(TAG, "error = notifyLeakageDetectionStatus: " + error);
                this.updateFailResult(mLorvevelSDK.mRunningFlow, error);
            }
        }
    }

    @Override
    public final void notifyAgentIsRight(final boolean isAgentRight) {
        gLogger.d(TAG, "function = notifyAgentIsRight: " + isAgentRight);
        // The side is stored in this class, the manager and the SDK before the running-flow check,
        // so later role-based commands map correctly even when no flow is running. The device
        // channels are only updated while a flow is running.
        mIsAgentRight = isAgentRight;
        mLorvevelMmiMgr158x.setAgentIsRight(isAgentRight);
        mLorvevelSDK.gIsAgentRightSideDevice = isAgentRight;
        if (null == mLorvevelSDK.mRunningFlow) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        if (isAgentRight) {
            mLorvevelDevice.setChannel(AudioChannel.STEREO_RIGHT);
            mLorvevelDevicePartner.setChannel(AudioChannel.STEREO_LEFT);
        }
        else {
            mLorvevelDevice.setChannel(AudioChannel.STEREO_LEFT);
            mLorvevelDevicePartner.setChannel(AudioChannel.STEREO_RIGHT);
        }
        return;
    }
}
