package com.lorvevel.sdk;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi158x.LorvevelMmiListener158x;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.google.gson.Gson;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class AB158xDeviceControl extends SDKBaseControl implements LorvevelDeviceControl, LorvevelMmiListener, LorvevelMmiListener1568, LorvevelMmiListener158x, LorvevelAncListener {
    protected String TAG = "AB158xDeviceControl";

    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    LorvevelSDK mLorvevelSDK;
    LorvevelDevice mLorvevelDevice;
    LorvevelDevice mLorvevelDevicePartner;
    LorvevelMmiMgr mLorvevelMmiMgr;
    volatile boolean mIsPartnerExisting;
    volatile int mFindMeChannel;
    volatile int mFindMeState;
    private final String SEND_CUSTOM_CMD;

    /**
     * Delivers a flow result on a new thread, so listener code never runs on the thread that holds
     * the SDK lock or drives the queue. Read flows go to onGlobalRead and then the flow's onRead;
     * change flows go to onGlobalChanged and then onChanged. Flow types listed in neither group
     * get no callback at all.
     */
    protected final void doCallbackByThread(final FlowObj resultFlowObj, final LorvevelStatusCode resultStatus, final LorvevelBaseMsg resultMsg) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    switch (resultFlowObj.getFlowEnum()) {
                        case GET_DEVICE_INFO:
                        case GET_ANC_SETTINGS:
                        case GET_AUTO_PLAY_PAUSE_STATUS:
                        case GET_AUTO_POWER_OFF_STATUS:
                        case GET_MULTI_AI_STATUS:
                        case GET_FIND_MY_BUDS:
                        case GET_GESTURE_STATUS:
                        case GET_RUNNING_OTA_INFO:
                        case GET_TWS_CONNECT_STATUS:
                        case GET_SEALING_STATUS:
                        case GET_SEALING_STATUS_WITH_MUSIC:
                        case GET_BATTERY_INFO:
                        case GET_SMART_SWITCH_STATUS:
                        case GET_TOUCH_STATUS:
                        case SEND_CUSTOM_CMD:
                        case GET_SDK_VERSION:
                        case GET_SHARE_MODE_STATE:
                        case GET_SIDETONE_STATUS:
                        case GET_GAME_CHAT_MIX_RATIO:
                        case GET_GAME_MIC_VOLUME:
                        case GET_ADVANCED_PASSTHROUGH_STATUS:
                        case GET_ENVIRONMENT_DETECTION_INFO:
                        case GET_ENVIRONMENT_DETECTION_STATUS:
                        case GET_EAR_CANAL_COMPENSATION_STATUS:
                        case GET_ADAPTIVE_EQ_DETECTION_STATUS:
                        case GET_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS:
                        case GET_ADAPTIVE_EQ_INDEX:
                        case GET_FULL_ADAPTIVE_ANC_STATUS:
                        case GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS:
                        case GET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS:
                        case GET_FULL_ADAPTIVE_ANC_PERFORMANCE:
                        case GET_WIND_INFO:
                        case GET_AUDIO_FEATURE_CAPABILITY:
                        case GET_BIS_STATE:
                        case GET_NVKEY_RESP_NVID:
                        case GET_WIND_DETECTION_STATUS:
                            // The global read hook is called before the flow's own listener, and
                            // it is called even when that listener is null.
                            AB158xDeviceControl.this.onGlobalRead(resultStatus, resultMsg);
                            AB158xDeviceControl.this.gLogger.d(AB158xDeviceControl.this.TAG, "state = updateOnRead: " + resultFlowObj.getFlowEnum());
                            if (resultFlowObj.getListener() != null) {
                                resultFlowObj.getListener().onRead(resultStatus, resultMsg);
                                return;
                            }
                            return;
                        case SET_DEVICE_NAME:
                        case SET_ANC_SETTINGS:
                        case SET_AUTO_PLAY_PAUSE_STATUS:
                        case SET_AUTO_POWER_OFF_STATUS:
                        case SET_MULTI_AI_STATUS:
                        case SET_FIND_MY_BUDS:
                        case SET_GESTURE_STATUS:
                        case RESET_GESTURE_STATUS:
                        case SYNC_CRC_WITH_DEVICE:
                        case SET_SMART_SWITCH_STATUS:
                        case SET_TOUCH_STATUS:
                        case SET_SHARE_MODE:
                        case SET_SIDETONE_STATUS:
                        case SET_GAME_CHAT_MIX_RATIO:
                        case SET_GAME_MIC_VOLUME:
                        case SET_ADVANCED_PASSTHROUGH_STATUS:
                        case START_ANC_USER_TRIGGER:
                        case STOP_ANC_USER_TRIGGER:
                        case RESTORE_ANC_USER_TRIGGER_COEF:
                        case UPDATE_ANC_USER_TRIGGER_COEF:
                        case SET_ENVIRONMENT_DETECTION_STATUS:
                        case SET_EAR_CANAL_COMPENSATION_STATUS:
                        case SET_ADAPTIVE_EQ_DETECTION_STATUS:
                        case SET_FULL_ADAPTIVE_ANC_STATUS:
                        case SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS:
                        case SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS:
                        case SCAN_BROADCAST_SOURCE_BIS:
                        case SELECT_BROADCAST_SOURCE_BIS:
                        case PLAY_SUBGROUP_BIS:
                        case STOP_BIS:
                        case RESET_BIS:
                        case SET_BROADCAST_CODE:
                        case SET_NVKEY_RESP_NVID:
                        case SUSPEND_DSP:
                        case RESUME_DSP:
                        case SET_WIND_DETECTION_STATUS:
                            // The global change hook is called before the flow's own listener, and
                            // it is called even when that listener is null.
                            AB158xDeviceControl.this.onGlobalChanged(resultStatus, resultMsg);
                            AB158xDeviceControl.this.gLogger.d(AB158xDeviceControl.this.TAG, "state = updateOnChanged: " + resultFlowObj.getFlowEnum());
                            if (resultFlowObj.getListener() != null) {
                                resultFlowObj.getListener().onChanged(resultStatus, resultMsg);
                                return;
                            }
                            return;
                        // Flow types not listed above are finished without any notification.
                        default:
                            return;
                    }
                } catch (Exception e) {
                    AB158xDeviceControl.this.gLogger.e(e);
                }
            }
        }).start();
    }

    /**
     * Finishes the running flow: it reports status and msg for mLorvevelSDK.mRunningFlow and then
     * moves to the next queued flow. Every do* path must reach this, directly or through a device
     * callback, or the queue stalls.
     */
    protected final void updateResult(LorvevelStatusCode status, LorvevelBaseMsg msg) {
        this.gLogger.d(this.TAG, "function = updateResult");
        // Serializes the whole message with Gson for logging, so msg must be something Gson can
        // serialize.
        this.gLogger.d(this.TAG, "result = " + new Gson().toJson(msg));
        try {
            // The lock is tried once without waiting and then for up to 3000 ms, so a busy lock
            // delays the result by at most three seconds; if neither attempt succeeds, or no flow
            // is running, no callback is made, but the next flow still starts.
            if ((this.mLorvevelSDK.gFairLocker.tryLock() || this.mLorvevelSDK.gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) && this.mLorvevelSDK.mRunningFlow != null) {
                doCallbackByThread(this.mLorvevelSDK.mRunningFlow, status, msg);
                // Sealing checks that play music must stop playback once their result is reported.
                // The callback has already been handed to its own thread, so stopping can overlap
                // with the listener running.
                if (this.mLorvevelSDK.mRunningFlow.getFlowEnum() != null && this.mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_SEALING_STATUS_WITH_MUSIC) {
                    stopPlayMusic();
                }
            }
        } catch (Exception e) {
            this.gLogger.e(e);
        } finally {
            this.mLorvevelSDK.gFairLocker.unlock();
        }
        // This runs after the lock section and outside the try, so the queue always moves on, even
        // when the callback step throws or is skipped.
        this.mLorvevelSDK.runNextFlow();
    }

    /**
     * Ends the flow with STATUS_CANCEL. The message keeps the flow's message ID, so the listener
     * can match it, and the text is prefixed with "CANCEL: ".
     */
    final void updateCancelResult(FlowObj flowObj, String errorString) {
        LorvevelBaseMsg result = new LorvevelBaseMsg();
        result.setMessageId(flowObj.getMsgID());
        result.setMsgContent("CANCEL: " + errorString);
        updateResult(LorvevelStatusCode.STATUS_CANCEL, result);
    }

    /**
     * Ends the flow with STATUS_FAIL. The message keeps the flow's message ID, and the text is
     * prefixed with "FAIL: ".
     */
    final void updateFailResult(FlowObj flowObj, String errorString) {
        LorvevelBaseMsg result = new LorvevelBaseMsg();
        result.setMessageId(flowObj.getMsgID());
        result.setMsgContent("FAIL: " + errorString);
        updateResult(LorvevelStatusCode.STATUS_FAIL, result);
    }

    /**
     * Dispatches a dequeued flow to its do* handler. The current partner presence is copied into
     * the flow first, so the handler and later logging see the value that held at execution time.
     * This always returns true, even for a flow type that has no case.
     */
    @Override
    protected final boolean execFlow(FlowObj flowObj) {
        this.gLogger.d(this.TAG, "function = execFlow");
        this.gLogger.d(this.TAG, "execFlow: " + flowObj.getFlowEnum());
        // Partner state is captured here rather than when the flow was queued, because it can
        // change while the flow waits in the queue.
        flowObj.setPartnerExisting(this.mIsPartnerExisting);
        this.gLogger.d(this.TAG, "variable = " + new Gson().toJson(flowObj));
        switch (flowObj.getFlowEnum()) {
            case GET_DEVICE_INFO:
                doGetDeviceInfo(flowObj);
                break;
            case GET_ANC_SETTINGS:
                doGetAncSettings(flowObj);
                break;
            case GET_AUTO_PLAY_PAUSE_STATUS:
                doGetAutoPlayPauseStatus(flowObj);
                break;
            case GET_AUTO_POWER_OFF_STATUS:
                doGetAutoPowerOffStatus(flowObj);
                break;
            case GET_MULTI_AI_STATUS:
                doGetMultiAiStatus(flowObj);
                break;
            case GET_FIND_MY_BUDS:
                doGetFindMyBuds(flowObj);
                break;
            case GET_GESTURE_STATUS:
                doGetGestureStatus(flowObj);
                break;
            case GET_RUNNING_OTA_INFO:
                doGetRunningOTAInfo(flowObj);
                break;
            case GET_TWS_CONNECT_STATUS:
                doGetTwsConnectStatus(flowObj);
                break;
            case GET_SEALING_STATUS:
                doGetSealingStatus(flowObj);
                break;
            case GET_SEALING_STATUS_WITH_MUSIC:
                doGetSealingStatusWithMusic(flowObj);
                break;
            case GET_BATTERY_INFO:
                doGetBatteryInfo(flowObj);
                break;
            case GET_SMART_SWITCH_STATUS:
                doGetSmartSwitchStatus(flowObj);
                break;
            case GET_TOUCH_STATUS:
                doGetTouchStatus(flowObj);
                break;
            case SEND_CUSTOM_CMD:
                doSendCustomCommand(flowObj);
                break;
            case GET_SHARE_MODE_STATE:
                doGetShareModeState(flowObj);
                break;
            case GET_SIDETONE_STATUS:
                doGetSidetoneStatus(flowObj);
                break;
            case GET_GAME_CHAT_MIX_RATIO:
                doGetGameChatMixRatio(flowObj);
                break;
            case GET_GAME_MIC_VOLUME:
                doGetGameMicVolume(flowObj);
                break;
            case GET_ADVANCED_PASSTHROUGH_STATUS:
                doGetAdvancedPassthroughStatus(flowObj);
                break;
            case GET_ENVIRONMENT_DETECTION_INFO:
                doGetEnvironmentDetectionInfo(flowObj);
                break;
            case GET_ENVIRONMENT_DETECTION_STATUS:
                doGetEnvironmentDetectionStatus(flowObj);
                break;
            case GET_EAR_CANAL_COMPENSATION_STATUS:
                doGetEarCanalCompensationStatus(flowObj);
                break;
            case GET_ADAPTIVE_EQ_DETECTION_STATUS:
                doGetAdaptiveEqDetectionStatus(flowObj);
                break;
            case GET_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS:
                doGetAdaptiveEqDetectionRuntimeStatus(flowObj);
                break;
            case GET_ADAPTIVE_EQ_INDEX:
                doGetAdaptiveEqInfo(flowObj);
                break;
            case GET_FULL_ADAPTIVE_ANC_STATUS:
                doGetFullAdaptiveAncStatus(flowObj);
                break;
            case GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS:
                doGetAdaptiveEqOutOfEarDetectionStatus(flowObj);
                break;
            case GET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS:
                doGetAdaptiveEqSuspendUpdateStatus(flowObj);
                break;
            case GET_FULL_ADAPTIVE_ANC_PERFORMANCE:
                doGetFullAdaptiveAncPerformance(flowObj);
                break;
            case GET_WIND_INFO:
                doGetWindInfo(flowObj);
                break;
            case GET_AUDIO_FEATURE_CAPABILITY:
                doGetAudioFeatureCapability(flowObj);
                break;
            case GET_BIS_STATE:
                doGetLeAudioBisState(flowObj);
                break;
            case GET_NVKEY_RESP_NVID:
                doGetNvkeyInfo(flowObj);
                break;
            case GET_WIND_DETECTION_STATUS:
                doGetWindDetectionStatus(flowObj);
                break;
            case SET_DEVICE_NAME:
                doSetDeviceName(flowObj);
                break;
            case SET_ANC_SETTINGS:
                doSetAncSettings(flowObj);
                break;
            case SET_AUTO_PLAY_PAUSE_STATUS:
                doSetAutoPlayPauseStatus(flowObj);
                break;
            case SET_AUTO_POWER_OFF_STATUS:
                doSetAutoPowerOffStatus(flowObj);
                break;
            case SET_MULTI_AI_STATUS:
                doSetMultiAiStatus(flowObj);
                break;
            case SET_FIND_MY_BUDS:
                doSetFindMyBuds(flowObj);
                break;
            case SET_GESTURE_STATUS:
                doSetGestureStatus(flowObj);
                break;
            case RESET_GESTURE_STATUS:
                doResetGestureStatus(flowObj);
                break;
            case SET_SMART_SWITCH_STATUS:
                doSetSmartSwitchStatus(flowObj);
                break;
            case SET_TOUCH_STATUS:
                doSetTouchStatus(flowObj);
                break;
            case SET_SHARE_MODE:
                doSetShareMode(flowObj);
                break;
            case SET_SIDETONE_STATUS:
                doSetSidetoneStatus(flowObj);
                break;
            case SET_GAME_CHAT_MIX_RATIO:
                doSetGameChatMixRatio(flowObj);
                break;
            case SET_GAME_MIC_VOLUME:
                doSetGameMicVolume(flowObj);
                break;
            case SET_ADVANCED_PASSTHROUGH_STATUS:
                doSetAdvancedPassthroughStatus(flowObj);
                break;
            case START_ANC_USER_TRIGGER:
                doStartAncUserTrigger(flowObj);
                break;
            case STOP_ANC_USER_TRIGGER:
                doStopAncUserTrigger(flowObj);
                break;
            case RESTORE_ANC_USER_TRIGGER_COEF:
                doRestoreAncUserTriggerCoef(flowObj);
                break;
            case UPDATE_ANC_USER_TRIGGER_COEF:
                doUpdateAncUserTriggerCoef(flowObj);
                break;
            case SET_ENVIRONMENT_DETECTION_STATUS:
                doSetEnvironmentDetectionStatus(flowObj);
                break;
            case SET_EAR_CANAL_COMPENSATION_STATUS:
                doSetEarCanalCompensationStatus(flowObj);
                break;
            case SET_ADAPTIVE_EQ_DETECTION_STATUS:
                doSetAdaptiveEqDetectionStatus(flowObj);
                break;
            case SET_FULL_ADAPTIVE_ANC_STATUS:
                doSetFullAdaptiveAncStatus(flowObj);
                break;
            case SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS:
                doSetAdaptiveEqOutOfEarDetectionStatus(flowObj);
                break;
            case SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS:
                doSetAdaptiveEqSuspendUpdateStatus(flowObj);
                break;
            case SCAN_BROADCAST_SOURCE_BIS:
                doScanLeAudioBroadcastSource(flowObj);
                break;
            case SELECT_BROADCAST_SOURCE_BIS:
                doSelectLeAudioBroadcastSource(flowObj);
                break;
            case PLAY_SUBGROUP_BIS:
                doPlayLeAudioBisSubGroup(flowObj);
                break;
            case STOP_BIS:
                doStopLeAudioBis(flowObj);
                break;
            case RESET_BIS:
                doResetLeAudioBis(flowObj);
                break;
            case SET_BROADCAST_CODE:
                doSetLeAudioBroadcastCode(flowObj);
                break;
            case SET_NVKEY_RESP_NVID:
                doSetNvkeyInfo(flowObj);
                break;
            case SUSPEND_DSP:
                doSuspendDsp(flowObj);
                break;
            case RESUME_DSP:
                doResumeDsp(flowObj);
                break;
            case SET_WIND_DETECTION_STATUS:
                doSetWindDetectionStatus(flowObj);
                break;
            case SET_PURE_ANC_GAIN:
                doSetPureAncGain(flowObj);
                break;
        }
        return true;
    }

    @Override
    public final void getTwsConnectStatus(LorvevelDeviceListener listener) {
        this.mLorvevelSDK.addFlow(new FlowObj(LorvevelSDK.FLOW_ENUM.GET_TWS_CONNECT_STATUS, LorvevelMessageID.TWS_STATUS, listener));
    }

    /**
     * Sends only the agent-channel and partner-existence queries. The result is expected through
     * the MMI listener callbacks, not from this method.
     */
    public final void doGetTwsConnectStatus(FlowObj flowObj) {
        this.gLogger.d(this.TAG, "function = doGetTwsConnectStatus-begin");
        this.mLorvevelMmiMgr.checkAgentChannel();
        this.mLorvevelMmiMgr.checkPartnerExistence();
        this.gLogger.d(this.TAG, "function = doGetTwsConnectStatus-end");
    }

    @Override
    public final void getDeviceInfo(LorvevelDeviceListener listener) {
        this.mLorvevelSDK.addFlow(new FlowObj(LorvevelSDK.FLOW_ENUM.GET_DEVICE_INFO, LorvevelMessageID.DEVICE_INFO, listener));
    }


    /**
     * Queries the agent's name and firmware, and queries the partner's too when a partner is
     * present. Roles are assigned from mIsPartnerExisting: with a partner, the agent becomes
     * TWS_MASTER and is connectable while the partner becomes TWS_SLAVE and is not connectable;
     * alone, the agent is MASTER.
     */
    public final void doGetDeviceInfo(FlowObj flowObj) {
        this.gLogger.d(this.TAG, "function = doGetDeviceInfo-begin");
        this.mLorvevelMmiMgr.checkAgentChannel();
        this.mLorvevelMmiMgr.getClassicDeviceName(AgentPartnerEnum.AGENT);
        LorvevelDevice lorvevelDevice = this.mLorvevelDevice;
        // The MAC is taken from the connection's target address, not from a device reply.
        lorvevelDevice.setDeviceMAC(lorvevelDevice.getTargetAddr());
        this.mLorvevelMmiMgr.getFwVersion(AgentPartnerEnum.AGENT);
        if (this.mIsPartnerExisting) {
            this.mLorvevelMmiMgr.getClassicDeviceName(AgentPartnerEnum.PARTNER);
            this.mLorvevelMmiMgr.getFwVersion(AgentPartnerEnum.PARTNER);
            this.mLorvevelDevice.setRole(DeviceRole.TWS_MASTER);
            this.mLorvevelDevice.setConnectable(true);
            LorvevelDevice lorvevelDevice2 = this.mLorvevelDevicePartner;
            // The partner is given the agent's target address, since it is reached through the
            // agent's link.
            lorvevelDevice2.setDeviceMAC(this.mLorvevelDevice.getTargetAddr());
            lorvevelDevice2.setRole(DeviceRole.TWS_SLAVE);
            lorvevelDevice2.setConnectable(false);
        } else {
            this.mLorvevelDevice.setRole(DeviceRole.MASTER);
            this.mLorvevelDevice.setConnectable(true);
        }
        this.gLogger.d(this.TAG, "function = doGetDeviceInfo-end");
    }


    @Override
    public final void setDeviceName(String deviceName, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("DEVICE_NAME", deviceName);
        this.mLorvevelSDK.addFlow(new FlowObj(LorvevelSDK.FLOW_ENUM.SET_DEVICE_NAME, LorvevelMessageID.DEVICE_NAME, parameter, listener));
    }

    public final void doSetDeviceName(FlowObj flowObj) {
        this.gLogger.d(this.TAG, "function = setDeviceName-begin");
        // Earbuds without a partner are cancelled, so a single bud is never renamed on its own.
        // Other device types are renamed whether or not a partner is present.
        if (this.mLorvevelSDK.getDeviceType() != DeviceType.EARBUDS || this.mIsPartnerExisting) {
            // The partner flag tells the manager whether to apply the name to the partner as well.
            this.mLorvevelMmiMgr.setClassicDeviceName((String) flowObj.getParameter().get("DEVICE_NAME"), this.mIsPartnerExisting);
        } else {
            // Cancelling here already finishes the flow and starts the next one, so nothing else
            // may report for this flow afterwards.
            updateCancelResult(flowObj, "Partner is not found.");
            this.gLogger.d(this.TAG, "error = setDeviceName: " + "Partner is not found.");
        }
        this.gLogger.d(this.TAG, "function = setDeviceName-end");
    }


    @Override
    public final void getFindMyBuds(LorvevelDeviceListener listener) {
        this.mLorvevelSDK.addFlow(new FlowObj(LorvevelSDK.FLOW_ENUM.GET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, listener));
    }


    /**
     * No device command is sent. The reply is built from the cached mFindMeChannel and
     * mFindMeState, so it reflects the last state this class recorded, which may not match the
     * device.
     */
    public final void doGetFindMyBuds(FlowObj flowObj) {
        this.gLogger.d(this.TAG, "function = doGetFindMyBuds-begin");
        LorvevelMyBudsInfo myBudsInfo = new LorvevelMyBudsInfo();
        myBudsInfo.setTargetDeviceChannel(this.mFindMeChannel);
        myBudsInfo.setBehavior(this.mFindMeState);
        LorvevelMyBudsMsg resultMsg = new LorvevelMyBudsMsg(myBudsInfo);
        resultMsg.setMsgContent(myBudsInfo);
        // Completing synchronously here finishes the flow inside execFlow and advances the queue
        // before execFlow returns.
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
        this.gLogger.d(this.TAG, "function = doGetFindMyBuds-end");
    }


    @Override
    public final void setFindMyBuds(int deviceChannel, int behavior, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("DEVICE_CHANNEL", deviceChannel);
        parameter.put("BEHAVIOR", behavior);
        this.mLorvevelSDK.addFlow(new FlowObj(LorvevelSDK.FLOW_ENUM.SET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, parameter, listener));
    }

}
