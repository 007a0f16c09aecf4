/*
 * Drives one earbud or headset through the MMI manager as a queue of request flows. Each public
 * API call packs its arguments into a FlowObj parameter map and hands it to LorvevelSDK.addFlow.
 * The SDK later calls execFlow, which routes to a do-method that sends manager commands. The
 * manager answers through the listener callbacks at the end, which fold replies into shared state
 * (partner presence, agent side, mSdkAncSettings, KeyActionInfo gesture lists, AI indexes) and
 * finish the running flow through updateResult; that method notifies listeners on a new thread and
 * starts the next flow. Unrequested device notifications go through updateGlobalResult instead,
 * and many API methods only log that they are unsupported.
 */
package com.lorvevel.sdk;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi.model.A2dpInfo;
import com.lorvevel.libmmi.model.AntennaInfo;
import com.lorvevel.libmmi.model.FieldTrialRelatedNV;
import com.lorvevel.libmmi.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelDeviceInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsMsg;
import com.lorvevel.sdk.api.message.LorvevelNvkeyInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelSealingInfo;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.AudioChannel;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The constructor registers this object as its own manager's listener, so the callbacks in the
 * last region run for replies to commands sent by the do-methods. Those callbacks read
 * mLorvevelSDK.mRunningFlow to learn which request they are answering.
 */
public class AB155xDeviceControl extends SDKBaseControl implements LorvevelDeviceControl, LorvevelMmiListener {

    /**
     * Serves both as the log tag and as the key this object is registered under in the manager's
     * listener list.
     */
    protected String TAG = "AB155xDeviceControl";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * Keys into the FlowObj parameter map. The API method writes them, the matching do-method
     * reads them back, and some callbacks read them again from mRunningFlow, so a renamed key must
     * change in all three places.
     */
    private final String KEY_DEVICE_NAME = "DEVICE_NAME";
    private final String KEY_DEVICE_CHANNEL = "DEVICE_CHANNEL";
    private final String KEY_BEHAVIOR = "BEHAVIOR";
    private final String KEY_MULTI_AI = "MULTIAI";
    private final String KEY_GESTURE = "GESTURE";
    private final String KEY_GESTURE_LIST = "GESTURELIST";
    private final String KEY_RESET_GESTURE = "RESET_GESTURE";

    /**
     * ANC_PASSTHRU_FILTER holds the UI_ANC_FILTER ordinal, not the device index. OnAncTurnOff
     * checks it for 0 to recognise an off request.
     */
    private final String ANC_PASSTHRU_FILTER = "ANC_PASSTHRU_FILTER";
    private final String ANC_PASSTHRU_GAIN = "ANC_PASSTHRU_GAIN";
    private final String ANC_SAVE_OR_NOT = "ANC_SAVE_OR_NOT";
    private final String ANC_FILTER_MODE = "ANC_FILTER_MODE";

    /**
     * A sync mode of -1 stands for "not given"; doSetAncSettings turns it into 0xFF.
     */
    private final String ANC_SYNC_MODE = "ANC_SYNC_MODE";

    private final String KEY_AUTO_PAUSE_ONOFF = "AUTO_PAUSE_ONOFF";
    private final String KEY_AUTO_POWER_OFF_INTERVAL = "AUTO_POWER_OFF_INTERVAL";

    /**
     * Smart switch values use a 1/2 scheme. doSetSmartSwitchStatus maps 1 to game mode off and 2
     * to on, and both game-mode callbacks report back in the same scheme.
     */
    private final String SMART_SWITCH_STATUS = "SMART_SWITCH_STATUS";

    /**
     * SEND_CUSTOM_CMD holds the raw command byte array and RESP_CUSTOM_TYPE the response type.
     * doSendCustomCommand casts both back to byte[] and byte.
     */
    private final String SEND_CUSTOM_CMD = "SEND_CUSTOM_CMD";
    private final String RESP_CUSTOM_TYPE = "RESP_CUSTOM_TYPE";
    private final String SHARE_MODE_ONOFF = "SHARE_MODE_ONOFF";

    /**
     * Device-side filter numbering: 0 is off, 1 to 4 are ANC filters and 5 to 7 passthrough
     * filters. queryLorvevelFilterAndSetSetting maps UI_ANC_FILTER values onto these,
     * queryCustomFilter maps them back, and the index is written as byte 1 of the NV write-back.
     */
    private class AB155x_ANC_INDEX{
        public static final int ANC_OFF  =0;
        public static final int ANC_FILTER_1  =1;
        public static final int ANC_FILTER_2  =2;
        public static final int ANC_FILTER_3  =3;
        public static final int ANC_FILTER_4  =4;
        public static final int PASSTHRU_FILTER_1  =5;
        public static final int PASSTHRU_FILTER_2  =6;
        public static final int PASSTHRU_FILTER_3  =7;
    }

    /**
     * Single ANC state object shared by the get, set and notify paths. notifyAncStatus and
     * notifyGetPassThruGain fill it from the device, queryLorvevelFilterAndSetSetting fills it
     * from a request, and several result messages add this instance itself to their list.
     */
    LorvevelAncSettings mSdkAncSettings = new LorvevelAncSettings();

    /**
     * mAncOnOffStatus keeps the last status byte from OnAncTurnOn or OnPassThrough. The volatile
     * fields here are written from manager callbacks.
     */
    volatile byte mAncIndex, mAncOnOffStatus;
    volatile short mAncPassThruGain;
    /**
     * Last find-me target and behavior that the device accepted. OnRespSuccess updates them, and
     * doGetFindMyBuds answers from them without asking the device, so both read 0 until a set has
     * succeeded.
     */
    volatile int mFindMeChannel = 0;
    volatile int mFindMeState = 0;
    /**
     * Set by notifyAgentIsRight. It decides which gesture-id parity belongs to the partner and
     * whether the first sealing value is reported as right or left.
     */
    volatile boolean mIsAgentRight = false;
    /**
     * Updated by notifyPartnerIsExisting and by a pushed TWS_STATUS. execFlow copies it into each
     * flow, so a reply can be judged against the state at flow start.
     */
    volatile boolean mIsPartnerExisting = false;
    /**
     * Set when the partner's NV reload succeeds during a multi-AI set. doSetMultiAiStatus clears
     * it before sending, so only the current flow's partner reply counts.
     */
    volatile boolean mIsSetPartnerMultiAi = false;
    /**
     * mSetAiIndex is the requested index and is reported back on success. mGetAiIndex holds the
     * agent's reported index so that the partner's reply can be compared with it.
     */
    volatile int mSetAiIndex = 0;
    volatile int mGetAiIndex = 0;

    LorvevelSDK mLorvevelSDK;
    LorvevelConnector mLorvevelConnector;
    LorvevelDevice mLorvevelDevice;
    String mTargetAddr;
    AbstractHost mAbstractHost;
    LorvevelDevice mLorvevelDevicePartner;
    LinkParam mLinkParam;

    LorvevelMmiMgr mLorvevelMmiMgr;

    public final LorvevelDevice getDevice() {
        return mLorvevelDevice;
    }

    @Override
    public final LorvevelMmiMgr getLorvevelMmiMgr() {
        return mLorvevelMmiMgr;
    }

    /**
     * Wires this control to the connector's device. The host is looked up by target address and
     * the partner device copies the preferred protocol. BLE or LEA get a GATT link parameter
     * carrying the related address; any other protocol uses SPP. The manager is created with
     * setMgrStopWhenFail(true), and onStopped below turns a stop into a failed running flow.
     */
    public AB155xDeviceControl(LorvevelSDK mSDK, LorvevelConnector mConnector) {
        mLorvevelSDK = mSDK;
        mLorvevelConnector = mConnector;
        mLorvevelDevice = mLorvevelConnector.getDevice();
        mTargetAddr = mLorvevelDevice.getTargetAddr();
        mAbstractHost = mLorvevelConnector.getLorvevelLinker().getHost(mTargetAddr);

        // The partner starts as an empty device. doGetDeviceInfo and the firmware, name and
        // battery callbacks fill it in later.
        mLorvevelDevicePartner = new LorvevelDevice();
        mLorvevelDevicePartner.setPreferredProtocol(mLorvevelDevice.getPreferredProtocol());
        if(mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE ||
                mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA){
            mLinkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr());
            ((GattLinkParam)mLinkParam).setRelatedAddress(mLorvevelDevice.getRelatedDeviceMAC());
        }else{
            mLinkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr());
        }
        mLorvevelMmiMgr = new LorvevelMmiMgr(mTargetAddr, mAbstractHost, mLinkParam);
        // From here on, replies to commands from this manager arrive at this object's listener
        // methods.
        mLorvevelMmiMgr.addListener(TAG, this);
        mLorvevelMmiMgr.setMgrStopWhenFail(true);
    }

    // region <<--- Override SDKBaseControl --->>
    protected final void updateGlobalResult(LorvevelStatusCode status, LorvevelBaseMsg result) {
        gLogger.d(TAG, "function = updateGlobalResult");
        switch(result.getMsgID()) {
            case TWS_STATUS:
                // The content must be a Boolean. notifyUpdateDeviceStatus builds it from the AWS
                // state value.
                mIsPartnerExisting = (Boolean) result.getMsgContent();
                mLorvevelSDK.gIsPartnerExisting = mIsPartnerExisting;
                gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
            case ANC_STATUS:
            case BATTERY_STATUS:
            case SHARE_MODE_STATE:
            case TOUCH_STATUS:

            case ADVANCED_PASSTHROUGH_STATUS:

            case ENVIRONMENT_DETECTION_INFO:
            case ADAPTIVE_EQ_INDEX:
            case ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS:
            case WIND_INFO:
            case LEAUDIO_BROADCAST_SOURCE:
            case LEAUDIO_SUBGROUP:
            case LEAUDIO_BIG_SYNC:
            case LEAUDIO_BIS_TERMINATED:
            case LEAUDIO_SET_BROADCAST_CODE:
                gLogger.d(TAG,"result = " + new Gson().toJson(result));
                result.setPush(true);
                onGlobalChanged(status, result);
                break;
            default:
                break;
        }
    }

    /**
     * Delivers a finished flow's result on a new thread, so listener code runs apart from the
     * thread that called updateResult. Read-type flows go to onGlobalRead and then the flow
     * listener's onRead; change-type flows go to onGlobalChanged and onChanged. Flow kinds in
     * neither list are dropped silently, and any exception thrown by a listener is only logged.
     */
    protected final void doCallbackByThread(final FlowObj resultFlowObj, final LorvevelStatusCode status, final LorvevelBaseMsg result) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    switch(resultFlowObj.getFlowEnum()) {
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
                            onGlobalRead(status, result);
                            gLogger.d(TAG,"state = updateOnRead: " + resultFlowObj.getFlowEnum());
                            // A null listener is allowed, as with the getTwsConnectStatus(null)
                            // queued from notifyUpdateDeviceStatus; only the global callback then
                            // fires.
                            if(resultFlowObj.getListener() != null) { resultFlowObj.getListener().onRead(status, result); }
                            break;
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
                            // Change-type results reach the SDK-wide listener first, then the
                            // caller's listener, both on this worker thread.
                            onGlobalChanged(status, result);
                            gLogger.d(TAG,"state = updateOnChanged: " + resultFlowObj.getFlowEnum());
                            if(resultFlowObj.getListener() != null) { resultFlowObj.getListener().onChanged(status, result); }
                            break;
                        default:
                            break;
                    }
                } catch(Exception e) {
                    gLogger.e(e);
                }
            }
        });
        t.start();
    }

    /**
     * Finishes the running flow. Under the SDK's fair lock it hands mRunningFlow, the status and
     * the result to doCallbackByThread, and then calls runNextFlow. The lock is tried at once and
     * then for up to 3000 ms. If it still cannot be taken, or no flow is running, the result is
     * not delivered, but the queue still advances.
     */
    protected final void updateResult(LorvevelStatusCode status, LorvevelBaseMsg result) {
        gLogger.d(TAG, "function = updateResult");
        gLogger.d(TAG,"result = " + new Gson().toJson(result));
        try {
            // The lock only guards reading mRunningFlow and starting the callback thread; the
            // listener itself runs on that new thread.
            if(mLorvevelSDK.gFairLocker.tryLock() || mLorvevelSDK.gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {
                if(mLorvevelSDK.mRunningFlow != null) {
                    doCallbackByThread(mLorvevelSDK.mRunningFlow, status, result);
                }
            }
        } catch(Exception e) {
            gLogger.e(e);
        } finally {
            // Unlocks only if this thread holds the lock, so a timed-out tryLock does not cause an
            // IllegalMonitorStateException here.
            if (mLorvevelSDK.gFairLocker.isHeldByCurrentThread()) mLorvevelSDK.gFairLocker.unlock();
        }
        // Runs after the callback thread has started, so any reply routed through here moves the
        // queue on, including cancel, fail and timeout results.
        mLorvevelSDK.runNextFlow();
    }

    /**
     * Turns a precondition failure into a STATUS_CANCEL result carrying the flow's message id and
     * "CANCEL: " plus the cause. Delivery goes to mRunningFlow, so flowObj only supplies the
     * message id.
     */
    final void updateCancelResult(FlowObj flowObj, String cause) {
        LorvevelBaseMsg result = new LorvevelBaseMsg();
        result.setMessageId(flowObj.getMsgID());
        result.setMsgContent("CANCEL: " + cause);
        updateResult(LorvevelStatusCode.STATUS_CANCEL, result);
    }

    /**
     * Works like the cancel path, with STATUS_FAIL and a "FAIL: " prefix. Callbacks use it when a
     * device reply shows an error.
     */
    final void updateFailResult(FlowObj flowObj, String cause) {
        LorvevelBaseMsg result = new LorvevelBaseMsg();
        result.setMessageId(flowObj.getMsgID());
        result.setMsgContent("FAIL: " + cause);
        updateResult(LorvevelStatusCode.STATUS_FAIL, result);
    }

    @Override
    protected final boolean execFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = execFlow");
        boolean result = true;
        gLogger.d(TAG,"execFlow: " + flowObj.getFlowEnum());
        // This snapshot lets doGetBatteryInfo and OnBattery use the partner state from flow start,
        // even if notifyPartnerIsExisting changes the field meanwhile.
        flowObj.setPartnerExisting(mIsPartnerExisting);
        gLogger.d(TAG,"variable = " + new Gson().toJson(flowObj));
        switch(flowObj.getFlowEnum()) {
            case GET_DEVICE_INFO:
                doGetDeviceInfo(flowObj);
                break;
            case SET_DEVICE_NAME:
                doSetDeviceName(flowObj);
                break;

            case GET_ANC_SETTINGS:
                doGetAncSettings(flowObj);
                break;
            case SET_ANC_SETTINGS:
                doSetAncSettings(flowObj);
                break;

            case GET_MULTI_AI_STATUS:
                doGetMultiAiStatus(flowObj);
                break;
            case SET_MULTI_AI_STATUS:
                doSetMultiAiStatus(flowObj);
                break;

            case GET_GESTURE_STATUS:
                doGetGestureStatus(flowObj);
                break;
            case SET_GESTURE_STATUS:
                doSetGestureStatus(flowObj);
                break;
            case RESET_GESTURE_STATUS:
                doResetGestureStatus(flowObj);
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
            case GET_BATTERY_INFO:
                doGetBatteryInfo(flowObj);
                break;
            case GET_AUTO_PLAY_PAUSE_STATUS:
                doGetAutoPlayPauseStatus(flowObj);
                break;
            case SET_AUTO_PLAY_PAUSE_STATUS:
                doSetAutoPlayPauseStatus(flowObj);
                break;

            case GET_FIND_MY_BUDS:
                doGetFindMyBuds(flowObj);
                break;
            case SET_FIND_MY_BUDS:
                doSetFindMyBuds(flowObj);
                break;

            case GET_SMART_SWITCH_STATUS:
                doGetSmartSwitchStatus(flowObj);
                break;
            case SET_SMART_SWITCH_STATUS:
                doSetSmartSwitchStatus(flowObj);
                break;

            case SEND_CUSTOM_CMD:
                doSendCustomCommand(flowObj);
                break;

            default:
                result = false;
                break;
        }
        return result;
    }

    // endregion

    // region <<--- LorvevelDeviceControl (Basic) --->>

    @Override
    public final void getTwsConnectStatus(LorvevelDeviceListener listener) {
        // With a null listener, as queued by notifyUpdateDeviceStatus, only the SDK-wide read
        // callback reports the result.
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_TWS_CONNECT_STATUS, LorvevelMessageID.TWS_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Asks for the agent side first and then for partner presence. notifyAgentIsRight stores the
     * side on the way, and notifyPartnerIsExisting completes the flow with the Boolean.
     */
    public final void doGetTwsConnectStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetTwsConnectStatus-begin");
        mLorvevelMmiMgr.checkAgentChannel();
        mLorvevelMmiMgr.checkPartnerExistence();

        gLogger.d(TAG, "function = doGetTwsConnectStatus-end");
    }

    @Override
    public final void getDeviceInfo(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_DEVICE_INFO, LorvevelMessageID.DEVICE_INFO, listener);
        mLorvevelSDK.addFlow(flowObj);

    }

    /**
     * Queues name, firmware version and firmware info for the agent, and for the partner when
     * present. notifyDeviceName and notifyFwVersion only store values. notifyFwInfo completes the
     * flow, from the agent when it is alone and from the partner otherwise, so this order expects
     * the firmware info to be answered last.
     */
    public final void doGetDeviceInfo(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetDeviceInfo-begin");
        mLorvevelMmiMgr.checkAgentChannel();
        mLorvevelMmiMgr.getClassicDeviceName(AgentPartnerEnum.AGENT);
        // The MAC is taken from the target address rather than read from the device.
        mLorvevelDevice.setDeviceMAC(mLorvevelDevice.getTargetAddr());
        mLorvevelMmiMgr.getFwVersion(AgentPartnerEnum.AGENT);
        mLorvevelMmiMgr.getFwInfo(AgentPartnerEnum.AGENT);

        if(mIsPartnerExisting) {
            mLorvevelMmiMgr.getClassicDeviceName(AgentPartnerEnum.PARTNER);
            mLorvevelMmiMgr.getFwVersion(AgentPartnerEnum.PARTNER);
            mLorvevelMmiMgr.getFwInfo(AgentPartnerEnum.PARTNER);

            // With a partner, the connected device is reported as TWS master and the partner,
            // which here shares the target address, as a non-connectable TWS slave.
            mLorvevelDevice.setRole(DeviceRole.TWS_MASTER);
            mLorvevelDevice.setConnectable(true);

            mLorvevelDevicePartner.setDeviceMAC(mLorvevelDevice.getTargetAddr());
            mLorvevelDevicePartner.setRole(DeviceRole.TWS_SLAVE);
            mLorvevelDevicePartner.setConnectable(false);
        }else {
            mLorvevelDevice.setRole(DeviceRole.MASTER);
            mLorvevelDevice.setConnectable(true);
        }
        gLogger.d(TAG, "function = doGetDeviceInfo-end");
    }

    @Override
    public final void setDeviceName(String deviceName, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put(KEY_DEVICE_NAME, deviceName);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_DEVICE_NAME, LorvevelMessageID.DEVICE_NAME, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Earbuds without a partner are cancelled. Headsets and paired earbuds send the name with the
     * partner flag. That flag also decides whether OnRespSuccess waits for the plain stage or the
     * relay stage before completing the flow.
     */
    public final void doSetDeviceName(FlowObj flowObj) {
        gLogger.d(TAG, "function = setDeviceName-begin");
        if(mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS && !mIsPartnerExisting) {
            updateCancelResult(flowObj, "Partner is not found.");
            gLogger.d(TAG, "error = setDeviceName: " + "Partner is not found.");
        } else {
            String deviceName = (String) flowObj.getParameter().get(KEY_DEVICE_NAME);
            mLorvevelMmiMgr.setClassicDeviceName(deviceName, mIsPartnerExisting);
        }
        gLogger.d(TAG, "function = setDeviceName-end");
    }

    // endregion

    // region <<--- LorvevelDeviceControl (Find My Earbuds) --->>

    @Override
    public final void getFindMyBuds(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Answers from the cached values without any device command, completing the flow at once
     * through updateResult.
     */
    public final void doGetFindMyBuds(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetFindMyBuds-begin");
        LorvevelMyBudsInfo myBudsInfo = new LorvevelMyBudsInfo();
        myBudsInfo.setTargetDeviceChannel(mFindMeChannel);
        myBudsInfo.setBehavior(mFindMeState);
        LorvevelMyBudsMsg myBudsMsg = new LorvevelMyBudsMsg(myBudsInfo);
        myBudsMsg.setMsgContent(myBudsInfo);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, myBudsMsg);
        gLogger.d(TAG, "function = doGetFindMyBuds-end");
    }

    @Override
    public final void setFindMyBuds(int targetDeviceChannel, int behavior, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put(KEY_DEVICE_CHANNEL, targetDeviceChannel);
        parameter.put(KEY_BEHAVIOR, behavior);
        // Both values are stored as boxed Integers; doSetFindMyBuds and OnRespSuccess cast them
        // back.
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
    }


    /**
     * Translates the API channel and behavior into the three bytes findMe expects. The flow
     * completes in OnRespSuccess at the MmiStageFindMe stage, which also caches this request for
     * doGetFindMyBuds.
     */
    public final void doSetFindMyBuds(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetFindMyBuds-begin");
        int targetDeviceChannel = (Integer) flowObj.getParameter().get(KEY_DEVICE_CHANNEL);
        int behavior = (Integer)flowObj.getParameter().get(KEY_BEHAVIOR);

        // channel 0 and 3 map to role 2, channel 1 to role 1, anything else to role 0
        int EnumTargetRole;
        switch(targetDeviceChannel){
            case 0:
            case 3:
                EnumTargetRole = 2;
                break;
            case 1:
                EnumTargetRole = 1;
                break;
            default:
                EnumTargetRole = 0;
                break;
        }

        int EnumToneName;
        int EnumToneAction;
        // Behavior picks a pair of tone bytes: 1 gives (0,1), 2 gives (1,0), 3 gives (1,1), and
        // anything else (0,0). For example, channel 3 with behavior 2 calls findMe(1, 0, 2).
        switch(behavior){
            case 1:
                EnumToneName = 0;
                EnumToneAction = 1;
                break;
            case 2:
                EnumToneName = 1;
                EnumToneAction = 0;
                break;
            case 3:
                EnumToneName = 1;
                EnumToneAction = 1;
                break;
            default:
                EnumToneName = 0;
                EnumToneAction = 0;
                break;
        }
        mLorvevelMmiMgr.findMe((byte)EnumToneName,(byte)EnumToneAction,(byte)EnumTargetRole);
        gLogger.d(TAG, "function = doSetFindMyBuds-end");
    }
    // endregion

    // region <<--- LorvevelDeviceControl (OTA) --->>
    @Override
    public final void getRunningOTAInfo(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_RUNNING_OTA_INFO, LorvevelMessageID.FOTA_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Earbuds without a partner are cancelled. Otherwise the SDK's stored gFotaStatus is returned
     * directly, without a device command.
     */
    public final void doGetRunningOTAInfo(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetRunningOTAInfo-begin");
        if(mLorvevelSDK.getDeviceType()== DeviceType.EARBUDS &&!mIsPartnerExisting){
            updateCancelResult(flowObj,"Partner is not found.");
            gLogger.d(TAG, "error = doGetRunningOTAInfo: " + "Partner is not found.");
            gLogger.d(TAG, "function = doGetRunningOTAInfo-end");
            return;
        }
        LorvevelOTAInfo otaInfo = new LorvevelOTAInfo();
        otaInfo.setFotaStatus(mLorvevelSDK.gFotaStatus);
        LorvevelOTAInfoMsg otaInfoMsg = new LorvevelOTAInfoMsg(otaInfo);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, otaInfoMsg);
        gLogger.d(TAG, "function = doGetRunningOTAInfo-end");
    }
    // endregion

    // region <<--- LorvevelDeviceControl (ANC/HA) --->>
    @Override
    public final void setPureAncGain(double gain, LorvevelDeviceListener listener) {
        // Only logs. No flow is queued, so the listener passed in is not called.
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getAncSetting(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getAncSetting-begin");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
        gLogger.d(TAG, "function = getAncSetting-end");
    }

    /**
     * Two reads in sequence. notifyAncStatus stores the device filter index and the ANC gain
     * without finishing the flow. notifyGetPassThruGain then stores the passthrough gain and
     * completes it, so the gain reply must come after the status reply.
     */
    public final void doGetAncSettings(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetAncSettings-begin");
        mLorvevelMmiMgr.getAncStatus();
        mLorvevelMmiMgr.getPassThruGain();
        gLogger.d(TAG, "function = doGetAncSettings-end");
    }

    @Override
    public final void setAncSetting(LorvevelAncSettings ancSettings, boolean saveOrNot, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setAncSetting-begin");
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put(ANC_PASSTHRU_FILTER, ancSettings.getFilter());
        parameter.put(ANC_PASSTHRU_GAIN, ancSettings.getGain());
        parameter.put(ANC_SAVE_OR_NOT, saveOrNot);
        parameter.put(ANC_FILTER_MODE, ancSettings.getAncMode());
        parameter.put(ANC_SYNC_MODE, ancSettings.getSyncMode());

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
        gLogger.d(TAG, "function = setAncSetting-end");
    }

    /**
     * Converts the UI filter to a device index and records it in mSdkAncSettings, then either
     * turns ANC off, or turns it on and sets the gain. Which reply completes the flow depends on
     * the path: OnAncTurnOff for off, notifySetAncPassThruGain when not saving, and the
     * MmiStage_WriteNV success stage after the NV write when saving.
     */
    public final void doSetAncSettings(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetAncSettings-begin");
        int ancPassthruFilter = (Integer) flowObj.getParameter().get(ANC_PASSTHRU_FILTER);
        double ancPassThruGain = (Double) flowObj.getParameter().get(ANC_PASSTHRU_GAIN);
        boolean saveOrNot = (Boolean) flowObj.getParameter().get(ANC_SAVE_OR_NOT);
        int ancFilterMode = (Integer) flowObj.getParameter().get(ANC_FILTER_MODE);
        int ancSyncMode = (Integer) flowObj.getParameter().get(ANC_SYNC_MODE);
        // The save flag must be stored before any command is sent, because
        // notifySetAncPassThruGain and notifyReadAncNv check it to decide which reply completes
        // the flow.
        mSdkAncSettings.setSaveOrNot(saveOrNot);
        mSdkAncSettings.setAncMode(ancFilterMode);
        int convertedLorvevelFilterIdx = queryLorvevelFilterAndSetSetting(ancPassthruFilter, ancPassThruGain);
        byte sync_mode = (byte) 0xFF;
        // Any value other than -1 is sent as its low byte, unchanged.
        if (ancSyncMode != -1) {
            sync_mode = (byte) ancSyncMode;
        }
        // An off request returns right after its command; gain and NV are left untouched.
        if(convertedLorvevelFilterIdx == AB155x_ANC_INDEX.ANC_OFF) {
            mLorvevelMmiMgr.turnAncOff(sync_mode);
            return;
        } else {
            // When saving, the current ANC NV is read before turning ANC on. notifyReadAncNv
            // stores it and then writes the settings back, since generateWriteBackAncData needs
            // its byte 0. This relies on the manager running queued commands in order.
            if(saveOrNot) {
                readAncNV();
            }
            // The gain goes to the device in hundredths and is truncated: 0.75 becomes 75, and
            // 0.756 also becomes 75.
            int gain= (int) (ancPassThruGain * 100);
            mLorvevelMmiMgr.turnAncOn((byte)convertedLorvevelFilterIdx,(byte)ancFilterMode, sync_mode);

            // The reply to this command, notifySetAncPassThruGain, is what completes a request
            // that does not save.
            mLorvevelMmiMgr.setAncPassThruGain((short)gain,sync_mode,false
            );
        }
        gLogger.d(TAG, "function = doSetAncSettings-end");
    }

    /**
     * Requests the stored ANC NV. The reply arrives in notifyReadAncNv, which keeps the bytes for
     * generateWriteBackAncData.
     */
    protected final void readAncNV() {
        gLogger.d(TAG, "function = readAncNV");
        mLorvevelMmiMgr.getAncData();
    }

    /**
     * Writes the six-byte block, passing the partner flag along. Success shows up as the
     * MmiStage_WriteNV stage in OnRespSuccess, which completes the flow.
     */
    protected final void saveAncSettingToNv() {
        gLogger.d(TAG, "function = saveAncSettingToNv");
        byte[] anc_nv = generateWriteBackAncData();
        mLorvevelMmiMgr.saveAncData(anc_nv, mIsPartnerExisting, 0xE18C);
    }

    /**
     * Rebuilds the NV block from mSdkAncSettings. The NV bytes stored by notifyReadAncNv must
     * already be present, because byte 0 keeps their other bits.
     */
    protected final byte[] generateWriteBackAncData() {
        int ancPassthruFilter = mSdkAncSettings.getAncPassthruFilter();
        double ancGain = mSdkAncSettings.getAncGain();
        double passThruGain = mSdkAncSettings.getPassthruGain();

        byte[] originalAncData = mSdkAncSettings.getAncData();

        /*
         * Write-back layout:
         * byte 0       original byte 0 with bit0 set when a filter is active, cleared when off
         * byte 1       ANC/passthru filter index (0: off, 1-4: ANC 1-4, 5-7: passthru 1-3)
         * byte 2-3     ANC gain * 100
         * byte 4-5     passthru gain * 100
         */
        byte anc_passThru_fil;
        byte anc_passThru_mode;
        byte[] ancGainNv;
        byte[] passThruGainNv;

        // Only bit 0 changes. For example, an original byte 0 of 0x10 becomes 0x11 for any active
        // filter and stays 0x10 for off.
        if(ancPassthruFilter != 0){
            anc_passThru_fil = (byte) (originalAncData[0] | 0x01);
        }else{
            anc_passThru_fil = (byte) (originalAncData[0] & 0xFE);
        }
        anc_passThru_mode = (byte) (ancPassthruFilter);

        // Gains are stored in hundredths and truncated, so an ANC gain of 1.5 becomes 150. Values
        // of 327.68 or more wrap around when narrowed to a short.
        ancGainNv = Converter.shortToBytes((short) (ancGain*100));
        passThruGainNv = Converter.shortToBytes((short) (passThruGain*100));

        byte[] writeBackData = new byte[6];
        writeBackData[0] = anc_passThru_fil;
        writeBackData[1] = anc_passThru_mode;
        writeBackData[2] = ancGainNv[0];
        writeBackData[3] = ancGainNv[1];
        writeBackData[4] = passThruGainNv[0];
        writeBackData[5] = passThruGainNv[1];

        return writeBackData;
    }

    /**
     * Maps the device filter index held in mSdkAncSettings back to a UI_ANC_FILTER ordinal; this
     * is the inverse of queryLorvevelFilterAndSetSetting. An index outside 0 to 7 leaves 0. For
     * example, device index 6 gives the PassThrough2 ordinal.
     */
    protected final int queryCustomFilter(){
        int filter = 0;
        switch(mSdkAncSettings.getAncPassthruFilter()){
            case AB155x_ANC_INDEX.ANC_OFF:
                filter = LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
                break;
            case AB155x_ANC_INDEX.ANC_FILTER_1:
                filter = LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
                break;
            case AB155x_ANC_INDEX.ANC_FILTER_2:
                filter = LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
                break;
            case AB155x_ANC_INDEX.ANC_FILTER_3:
                filter = LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
                break;
            case AB155x_ANC_INDEX.ANC_FILTER_4:
                filter = LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
                break;
            case AB155x_ANC_INDEX.PASSTHRU_FILTER_1:
                filter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
                break;
            case AB155x_ANC_INDEX.PASSTHRU_FILTER_2:
                filter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
                break;
            case AB155x_ANC_INDEX.PASSTHRU_FILTER_3:
                filter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
                break;
            default:
                break;
        }
        return filter;
    }

    /**
     * Maps a UI filter ordinal to the device index and records the request. The given gain becomes
     * the ANC gain for ANC1 to ANC4, or the passthrough gain for PassThrough1 to 3. The other gain
     * keeps its last value, so both survive for the NV write-back. For example, PassThrough2 with
     * 0.5 returns 6 and stores a passthrough gain of 0.5, leaving the ANC gain unchanged.
     */
    protected final int queryLorvevelFilterAndSetSetting(int filterIdx, double gain) {
        int filter = 0;
        double ancGain = mSdkAncSettings.getAncGain();
        double passThruGain = mSdkAncSettings.getPassthruGain();
        // filterIdx indexes values() directly, so it must be a valid ordinal; a value outside that
        // range throws ArrayIndexOutOfBoundsException.
        switch (LorvevelAncSettings.UI_ANC_FILTER.values()[filterIdx]) {
            case OFF:
                filter = AB155x_ANC_INDEX.ANC_OFF;
                break;
            case PassThrough1:
                filter = AB155x_ANC_INDEX.PASSTHRU_FILTER_1;
                passThruGain = gain;
                break;
            case PassThrough2:
                filter = AB155x_ANC_INDEX.PASSTHRU_FILTER_2;
                passThruGain = gain;
                break;
            case PassThrough3:
                filter = AB155x_ANC_INDEX.PASSTHRU_FILTER_3;
                passThruGain = gain;
                break;
            case ANC1:
                filter = AB155x_ANC_INDEX.ANC_FILTER_1;
                ancGain = gain;
                break;
            case ANC2:
                filter = AB155x_ANC_INDEX.ANC_FILTER_2;
                ancGain = gain;
                break;
            case ANC3:
                filter = AB155x_ANC_INDEX.ANC_FILTER_3;
                ancGain = gain;
                break;
            case ANC4:
                filter = AB155x_ANC_INDEX.ANC_FILTER_4;
                ancGain = gain;
                break;
            default:
                break;
        }
        mSdkAncSettings.setAncGain(ancGain);
        mSdkAncSettings.setPassthruGain(passThruGain);
        mSdkAncSettings.setAncPassthruFilter(filter);
        mSdkAncSettings.setGain(gain);
        mSdkAncSettings.setFilter(filterIdx);
        return (filter);
    }
    // endregion

    // region <<--- LorvevelDevice Control (Multi AI) --->>

    @Override
    public final void getMultiAIStatus(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getMultiAIStatus-begin");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
        gLogger.d(TAG, "function = getMultiAIStatus-end");
    }

    /**
     * Earbuds without a partner are cancelled. Otherwise the read goes out with the partner flag,
     * and notifyGetVaIndex completes the flow once it has the replies it needs.
     */
    public final void doGetMultiAiStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetMultiAiStatus-begin");
        if(mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS && !mIsPartnerExisting) {
            updateCancelResult(flowObj, "Partner is not found.");
            gLogger.d(TAG, "error = doGetMultiAiStatus: " + "Partner is not found.");
        } else {
            mLorvevelMmiMgr.getVaIndex(true, mIsPartnerExisting);
        }
        gLogger.d(TAG, "function = doGetMultiAiStatus-end");
    }

    @Override
    public final void setMultiAIStatus(int multiAiIndex, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setMultiAIStatus-begin");
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put(KEY_MULTI_AI, multiAiIndex);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
        gLogger.d(TAG, "function = setMultiAIStatus-end");
    }

    /**
     * The index is recorded before the partner check, so notifyReloadNv can report it. The flow
     * completes in notifyReloadNv, not in notifySetVaIndex, which only logs.
     */
    public final void doSetMultiAiStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetMultiAiStatus-begin");
        mSetAiIndex = (Integer)flowObj.getParameter().get(KEY_MULTI_AI);
        gLogger.d(TAG, "variable = Ai index: " + mSetAiIndex);

        if(mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS && !mIsPartnerExisting) {
            updateCancelResult(flowObj, "Partner is not found.");
            gLogger.d(TAG, "error = doSetMultiAiStatus: " + "Partner is not found.");
            gLogger.d(TAG, "function = doSetMultiAiStatus-end");
            return;
        }

        // Cleared before sending, so a partner success from an earlier request cannot satisfy this
        // one.
        mIsSetPartnerMultiAi = false;
        mLorvevelMmiMgr.setVaIndex((byte)mSetAiIndex,mIsPartnerExisting);
        gLogger.d(TAG, "function = doSetMultiAiStatus-end");
    }

    // endregion

    // region <<--- LorvevelDeviceControl (Gesture) --->>
    @Override
    public final void getGestureStatus(int gestureid, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put(KEY_GESTURE, gestureid);

        // The gesture id is only used once the reply arrives, by notifyGetKeyMap, to pick what to
        // return.
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Empties KeyActionInfo's got list and asks for the key map. notifyGetKeyMap filters the got
     * list by the requested gesture id and completes the flow.
     */
    public final void doGetGestureStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetGestureStatus-begin");
        KeyActionInfo.clearGotGestureSetting();

        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
        mLorvevelMmiMgr.getKeyMap(true,mIsPartnerExisting);

        gLogger.d(TAG, "function = doGetGestureStatus-end");
    }

    @Override
    public final void resetGestureStatus(int gestureid, LorvevelDeviceListener listener) {

        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put(KEY_RESET_GESTURE, gestureid);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Builds the to-set list from the current got list and writes it with setKeyMap.
     * notifyReloadNv then copies the to-set list into the got list and completes the flow. The got
     * list is used as it stands, so it reflects the last gesture read or write.
     */
    public final void doResetGestureStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doResetGestureStatus-begin");

        int ResetGestureType = (Integer) flowObj.getParameter().get(KEY_RESET_GESTURE);
        // 255 clears the to-set list, so an empty key map is written. Every other value takes the
        // parity branch: 254 uses parity 0, while 253 and any unknown value use parity 1. Only 253
        // and 254 are checked against partner presence.
        if (ResetGestureType == 255) {
            KeyActionInfo.clearToSetGestureSetting();
        } else {

            gLogger.d(TAG, "variable = mIsAgentRight: " + mIsAgentRight);
            // 253 covers the odd ids, which are the partner's when the agent is right. 254 covers
            // the even ids, which are the partner's when the agent is left. Without a partner,
            // either of these is cancelled.
            if(  (!mIsPartnerExisting && mIsAgentRight && ResetGestureType == 253) ||
                    (!mIsPartnerExisting && !mIsAgentRight && ResetGestureType == 254) ){
                gLogger.d(TAG, "error = flowObj: " + "ResetGestureInfo to partner; but partner does not exist.");
                updateCancelResult(flowObj, "ResetGestureInfo to partner; but partner does not exist.");
                return;
            }

            // gestures whose id parity matches this value are the ones being reset
            int ResetParity = (ResetGestureType == 254) ? 0 : 1;

            gLogger.d(TAG, "variable = Reset gesture ID: " + ResetGestureType);
            gLogger.d(TAG, "variable = Got Before: gesture info: " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));

            // For example, a got list of (1,a),(2,b),(3,c) with reset 254 keeps the odd ids and
            // writes (1,a),(3,c), leaving gesture 2 out.
            List<LorvevelGestureInfo> ResetList = new ArrayList<LorvevelGestureInfo>();
            int listIdx = 0;
            for (listIdx = 0; listIdx < KeyActionInfo.getGotGestureSetting().size(); listIdx++) {
                if (KeyActionInfo.getGotGestureSetting().get(listIdx).getGestureId() % 2 != ResetParity) {
                    ResetList.add(KeyActionInfo.getGotGestureSetting().get(listIdx));
                }
            }
            KeyActionInfo.setToSetGestureSetting(ResetList);
        }

        gLogger.d(TAG, "variable = To set after Combined: gesture info: " + getGestureInfoListString(KeyActionInfo.getToSetGestureSetting()));
        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);

        mLorvevelMmiMgr.setKeyMap(true, mIsPartnerExisting);
        gLogger.d(TAG, "function = doResetGestureStatus-end");
    }

    @Override
    public final void setGestureStatus(List<LorvevelGestureSettings> gestureList, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put(KEY_GESTURE_LIST, gestureList);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Merges a partial API list into the full key map. The request becomes the to-set list,
     * entries from the got list whose gesture id is not in the request are appended, and the whole
     * list is written with setKeyMap. notifyReloadNv completes the flow and adopts the to-set list
     * as the new got list.
     */
    protected final void doSetGestureStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetGestureStatus-begin");
        List<LorvevelGestureSettings> FromAPIList = (List<LorvevelGestureSettings>) flowObj.getParameter().get(KEY_GESTURE_LIST);
        String ErrorString = "";

        gLogger.d(TAG, "variable = From API: gesture info: " + getGestureInfoListString(ConvertToGestureInfo(FromAPIList)));
        gLogger.d(TAG, "variable = Got Before: gesture info: " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));

        // The to-set list is replaced before validation, so a cancelled request still leaves it
        // holding the API entries.
        KeyActionInfo.setToSetGestureSetting(ConvertToGestureInfo(FromAPIList));

        // Without a partner, a single entry on the partner's parity cancels the whole request.
        if (!mIsPartnerExisting && !IsSetGestureToExistChannel(KeyActionInfo.getToSetGestureSetting())) {
            gLogger.d(TAG, "error = SetGestureStatus: " + "SetGestureInfo to partner; but partner does not exist.");
            updateCancelResult(flowObj, "SetGestureInfo to partner; but partner does not exist.");
            return;
        }

        // Gesture ids 9 and 10 and action ids 210 and 211 are rejected. The first offending entry
        // cancels the request before anything is sent.
        for (int i = 0; i < KeyActionInfo.getToSetGestureSetting().size(); i++) {
            ErrorString = "";
            if (KeyActionInfo.getToSetGestureSetting().get(i).getGestureId() == 9
                    || KeyActionInfo.getToSetGestureSetting().get(i).getGestureId() == 10) {
                ErrorString = "AB155x doesn't support gesture (DLONG)";
            } else if (KeyActionInfo.getToSetGestureSetting().get(i).getActionId() == 210
                    || KeyActionInfo.getToSetGestureSetting().get(i).getActionId() == 211) {
                ErrorString = "AB155x doesn't support gesture action (SHARE_MODE_SWITCH/SHARE_MODE_FOLLOWER_SWITCH)";
            }

            if (ErrorString != "") {
                gLogger.d(TAG, "error = SetGestureStatus: " + ErrorString);
                updateCancelResult(flowObj, ErrorString);
                return;
            }
        }

        // For example, a got list of (1,10),(2,20),(3,30) and a request of (2,99) give a to-set
        // list of (2,99),(1,10),(3,30). The requested entries keep their order and come first.
        for (int gotListIdx = 0; gotListIdx < KeyActionInfo.getGotGestureSetting().size(); gotListIdx++) {
            int NewFlag = 1;
            for (int SetListIdx = 0; SetListIdx < FromAPIList.size(); SetListIdx++) {
                if (FromAPIList.get(SetListIdx).getGestureId() == KeyActionInfo.getGotGestureSetting().get(gotListIdx).getGestureId()) {
                    NewFlag = 0;
                    break;
                }
            }
            if (NewFlag == 1) {
                KeyActionInfo.addToSetGestureSetting(KeyActionInfo.getGotGestureSetting().get(gotListIdx));
            }
        }

        gLogger.d(TAG, "state = To set after Combined: gesture info: " + getGestureInfoListString(KeyActionInfo.getToSetGestureSetting()));
        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);

        mLorvevelMmiMgr.setKeyMap(true, mIsPartnerExisting);
        gLogger.d(TAG, "function = doSetGestureStatus-end");
    }

    /**
     * Copies each id pair into a new LorvevelGestureInfo; an empty input gives an empty list.
     */
    final List<LorvevelGestureInfo> ConvertToGestureInfo(List<LorvevelGestureSettings> FromAPIList) {
        List<LorvevelGestureInfo> ToList = new ArrayList<LorvevelGestureInfo>();
        for (int i = 0; i < FromAPIList.size(); i++) {
            ToList.add(new LorvevelGestureInfo(FromAPIList.get(i).getGestureId(), FromAPIList.get(i).getActionId()));
        }
        return ToList;
    }

    /**
     * Builds a debug string for logs. A null or empty list prints as "null".
     */
    final String getGestureInfoListString(List<LorvevelGestureInfo> List) {
        String returnString = "null";
        if (List == null || List.size() == 0) return returnString;

        returnString = "";
        returnString += "<GestureID,ActionID> ";
        for (LorvevelGestureInfo e : List) {
            returnString += ("<" + e.getGestureId() + "," + e.getActionId() + "> ");
        }

        return returnString;
    }

    /**
     * Checks that every entry targets the agent. With the agent on the right, any odd gesture id
     * fails; otherwise any even id fails. An empty list passes. For example, with the agent on the
     * right, ids 2 and 4 return true, but 2 and 3 return false.
     */
    final boolean IsSetGestureToExistChannel(List<LorvevelGestureInfo> SetList) {
        if (mIsAgentRight) {
            for (int i = 0; i < SetList.size(); i++) {
                if (SetList.get(i).getGestureId() % 2 == 1) {
                    return false;
                }
            }
        } else {
            for (int i = 0; i < SetList.size(); i++) {
                if (SetList.get(i).getGestureId() % 2 == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    // endregion

    // region <<--- LorvevelDeviceControl (Earbuds) --->>
    @Override
    public final void getSealingStatus(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SEALING_STATUS, LorvevelMessageID.SEALING_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Needs both earbuds and refuses headsets. The partner check runs first, so a headset without
     * a partner gets the both-earbuds message. The result arrives in notifyLeakageDetectionStatus.
     */
    public final void doGetSealingStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetSealingStatus-begin");
        if(!mIsPartnerExisting) {
            gLogger.d(TAG, "error = doGetSealingStatus: " + "Please check both of earbuds exist.");
            updateCancelResult(flowObj, "Please check both of earbuds exist.");
            return;
        }

        if(mLorvevelSDK.getDeviceType() ==DeviceType.HEADSET) {
            gLogger.d(TAG, "error = doGetSealingStatus: " + "Headset doesn't support getSealingStatus. Please use Earbuds instead.");
            updateCancelResult(flowObj, "Headset doesn't support getSealingStatus. Please use Earbuds instead.");
            return;
        }
        mLorvevelMmiMgr.doLeakageDetection(true);
        gLogger.d(TAG, "function = doGetSealingStatus-end");
    }

    @Override
    public final void getBatteryInfo(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_BATTERY_INFO, LorvevelMessageID.BATTERY_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Uses the flow's partner snapshot, the same value OnBattery tests, so request and completion
     * agree even if presence changes midway. The agent's reply finishes a single-device read, and
     * the partner's reply finishes a paired one.
     */
    public final void doGetBatteryInfo(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetBatteryInfo-begin");
        mLorvevelMmiMgr.getBattery(AgentPartnerEnum.AGENT.getId());
        if(flowObj.isPartnerExisting()) {
            mLorvevelMmiMgr.getBattery(AgentPartnerEnum.PARTNER.getId());
        }
        gLogger.d(TAG, "function = doGetBatteryInfo-end");
    }

    @Override
    public final void getSmartSwitchStatus(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetSmartSwitchStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetSmartSwitchStatus-begin");
        mLorvevelMmiMgr.getGameModeState();
        gLogger.d(TAG, "function = doGetSmartSwitchStatus-end");
    }

    @Override
    public final void setSmartSwitchStatus(int status, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put(SMART_SWITCH_STATUS, status);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * notifyGameModeState and onGameModeStateChanged report in the same 1/2 scheme that this
     * method accepts.
     */
    public final void doSetSmartSwitchStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetSmartSwitchStatus-begin");
        // Values other than 1 and 2 send no command and cancel the flow.
        int gameModeBehavior = (int)flowObj.getParameter().get(SMART_SWITCH_STATUS);
        // 1: off, 2: on
        if(gameModeBehavior == 1) {
            mLorvevelMmiMgr.setGameModeState(false);
        } else if(gameModeBehavior == 2) {
            mLorvevelMmiMgr.setGameModeState(true);
        } else {
            updateCancelResult(flowObj, "Unsupported smart switch status: " + gameModeBehavior);
        }
        gLogger.d(TAG, "function = doSetSmartSwitchStatus-end");
    }

    @Override
    public final void sendCustomCommand(LorvevelCmdSettings settings, LorvevelDeviceListener listener) {
        HashMap parameter = new HashMap<>();
        parameter.put(SEND_CUSTOM_CMD, settings.getCommand());
        parameter.put(RESP_CUSTOM_TYPE, settings.getRespType());
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SEND_CUSTOM_CMD, LorvevelMessageID.SEND_CUSTOM_CMD, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Sends the stored bytes unchanged. notifyCustomResp completes the flow with the raw response
     * bytes.
     */
    public final void doSendCustomCommand(FlowObj flowObj){
        byte[] customCommand = (byte[]) flowObj.getParameter().get(SEND_CUSTOM_CMD);
        byte respType = (byte) flowObj.getParameter().get(RESP_CUSTOM_TYPE);

        mLorvevelMmiMgr.sendCustomCommand(customCommand,respType);
    }

    @Override
    public final void getAutoPlayPauseStatus(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getAutoPlayPauseStatus");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetAutoPlayPauseStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetAutoPlayPauseStatus-begin");
        mLorvevelMmiMgr.getAutoPlayPauseStatus();
        gLogger.d(TAG, "function = doGetAutoPlayPauseStatus-end");
    }

    @Override
    public final void setAutoPlayPauseStatus(boolean enableOrNot, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setAutoPlayPauseStatus: "+"enableOrNot:"+enableOrNot);
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put(KEY_AUTO_PAUSE_ONOFF, enableOrNot);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetAutoPlayPauseStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetAutoPlayPauseStatus-begin");
        boolean enable = (boolean) flowObj.getParameter().get(KEY_AUTO_PAUSE_ONOFF);
        mLorvevelMmiMgr.setAutoPlayPauseStatus(enable);
        gLogger.d(TAG, "function = doSetAutoPlayPauseStatus-end");
    }

    @Override
    public final void getAutoPowerOffStatus(LorvevelDeviceListener listener) {
        // This and the remaining unsupported methods in this region only log. Nothing is queued
        // and the listener is not called, so a caller waiting on it gets no reply.
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void setAutoPowerOffStatus(int powerOffInterval, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void getTouchStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void setTouchStatus(int status, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void getShareModeState(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }
    @Override
    public final void setShareMode(byte sharemode,LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void getSidetoneState(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }


    @Override
    public final void setSidetoneState(LorvevelSidetoneInfo info,LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    /**
     * Unlike most stubs here, these are not final, so a subclass can override them.
     */
    @Override
    public void getGameChatMixRatio(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public void setGameChatMixRatio(int value, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public void getGameMicVolume(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public void setGameMicVolume(int value, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void getPairingModeState(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void setPairingModeState(int state, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void getLinkHistory(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void setDeviceLink(byte[] data, int op, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }
    @Override
    public final void getSealingStatusWithMusic(String filePath, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }
    @Override
    public final void getAdvancedPassthroughStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }
    @Override
    public final void setAdvancedPassthroughStatus(int status, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }
    @Override
    public final void startAncUserTrigger(LorvevelAncUserTriggerSettings setting, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }
    @Override
    public final void stopAncUserTrigger(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }
    @Override
    public final void restoreAncUserTriggerCoef(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }
    @Override
    public final void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings setting, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }
    @Override
    public final void getEarCanalCompensationStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }
    @Override
    public final void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo info, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }
    @Override
    public final void getEnvironmentDetectionInfo(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }
    @Override
    public final void getEnvironmentDetectionStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }
    @Override
    public final void setEnvironmentDetectionStatus(int status, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }
    @Override
    public void getWindDetectionStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }
    @Override
    public void setWindDetectionStatus(int status, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }
    @Override
    public final void getWindInfo(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }
    @Override
    public final void getAdaptiveEqDetectionStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }
    @Override
    public final void getAdaptiveEqDetectionRuntimeStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }
    @Override
    public final void setAdaptiveEqDetectionStatus(int status, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }
    @Override
    public final void getAdaptiveEqInfo(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }
    @Override
    public final void getAdaptiveEqOutOfEarDetectionStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }
    @Override
    public final void setAdaptiveEqOutOfEarDetectionStatus(int status, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }
    @Override
    public final void getAdaptiveEqSuspendUpdateStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }
    @Override
    public final void setAdaptiveEqSuspendedUpdateStatus(int status, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }
    @Override
    public final void getFullAdaptiveAncStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }
    @Override
    public final void setFullAdaptiveAncStatus(int status, LorvevelFullAdaptiveAncInfo info, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }
    @Override
    public final void getFullAdaptiveAncPerformance(int type, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }
    @Override
    public final void scanLeAudioBroadcastSource(int scan_state, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }
    @Override
    public final void selectLeAudioBroadcastSource(LorvevelLeAudioBroadcastSource broadcastSource, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }
    @Override
    public final void playLeAudioBisSubGroup(LorvevelLeAudioSubGroup subGroup, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }
    @Override
    public final void stopLeAudioBis(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }
    @Override
    public final void resetLeAudioBis(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }
    @Override
    public void getLeAudioBisState(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }
    @Override
    public final void setLeAudioBroadcastCode(byte[] broadcastcode, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }
    @Override
    public final void getAudioFeatureCapability(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }
    @Override
    public void setNvkeyInfo(LorvevelNvkeyInfo info, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }
    @Override
    public void getNvkeyInfo(boolean isNv, short key, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }
    @Override
    public void suspendDsp(boolean isDspDump, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }
    @Override
    public void resumeDsp(boolean isDspDump, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    // endregion

    // region <<--- LorvevelMmiListener --->>
    @Override
    public final void OnRespSuccess(String stage) {
        // Handles generic success stages. For the device-name write, which stage completes the
        // flow depends on partner presence. MmiStage_WriteNV completes only an ANC set that saves.
        // Any other stage is ignored.
        if(mLorvevelSDK.mRunningFlow == null)  { gLogger.d(TAG, "state = mRunningFlow is null"); return; }
        if(stage.equals("MmiStageFindMe")) {
            gLogger.d(TAG, "state = OnRespSuccess - MmiStageFindMe");
            LorvevelMyBudsInfo myBudsInfo = new LorvevelMyBudsInfo();
            if(mLorvevelSDK.mRunningFlow != null) {
                // Caches the request that has just succeeded. The casts expect the running flow to
                // be a find-me set, whose parameters hold both keys.
                mFindMeChannel = (Integer) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_DEVICE_CHANNEL);
                mFindMeState = (Integer) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_BEHAVIOR);
                myBudsInfo.setTargetDeviceChannel(mFindMeChannel);
                myBudsInfo.setBehavior(mFindMeState);
            }
            LorvevelMyBudsMsg myBudsMsg = new LorvevelMyBudsMsg(myBudsInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, myBudsMsg);
        } else if(!mIsPartnerExisting && stage.equals("MmiStageSetClassicDeviceName")) {
            gLogger.d(TAG, "state = OnRespSuccess - SetClassicDeviceName");
            LorvevelBaseMsg setDeviceNameMsg = new LorvevelBaseMsg();
            setDeviceNameMsg.setMessageId(LorvevelMessageID.DEVICE_NAME);
            if(mLorvevelSDK.mRunningFlow != null) {
                setDeviceNameMsg.setMsgContent((String) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_DEVICE_NAME));
            }
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, setDeviceNameMsg);
        } else if(mIsPartnerExisting && stage.equals("MmiStageSetClassicDeviceNameRelay")) {
            gLogger.d(TAG, "state = OnRespSuccess - SetClassicDeviceNameRelay");
            LorvevelBaseMsg setDeviceNameMsg = new LorvevelBaseMsg();
            setDeviceNameMsg.setMessageId(LorvevelMessageID.DEVICE_NAME);
            if(mLorvevelSDK.mRunningFlow != null) {
                setDeviceNameMsg.setMsgContent((String) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_DEVICE_NAME));
            }
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, setDeviceNameMsg);
        } else if(stage.equals("MmiStage_WriteNV")) {
            gLogger.d(TAG, "state = OnRespSuccess - MmiStage_WriteNV");
            // Only an ANC set that saves ends here. The settings reported are those recorded by
            // queryLorvevelFilterAndSetSetting.
            if(mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ANC_SETTINGS) {
                LinkedList<LorvevelAncSettings> settingsList = new LinkedList<>();
                settingsList.add(mSdkAncSettings);
                LorvevelAncStatusMsg settingsMsg = new LorvevelAncStatusMsg(settingsList);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, settingsMsg);
            }
        }
    }

    @Override
    public final void onResponseTimeout() {
        // Ends the running flow with STATUS_TIMEOUT, its message id and "TIMEOUT: " plus the flow
        // kind. With no running flow, it returns before reporting anything.
        if(mLorvevelSDK.mRunningFlow == null)  { gLogger.d(TAG, "state = mRunningFlow is null"); return; }
        LorvevelBaseMsg timeoutRawResult = null;
        if(mLorvevelSDK.mRunningFlow != null) {
            gLogger.d(TAG, "error = onResponseTimeout: " + mLorvevelSDK.mRunningFlow.getFlowEnum());
            timeoutRawResult = new LorvevelBaseMsg();
            timeoutRawResult.setMessageId(mLorvevelSDK.mRunningFlow.getMsgID());
            timeoutRawResult.setMsgContent("TIMEOUT: " + mLorvevelSDK.mRunningFlow.getFlowEnum());
        }
        updateResult(LorvevelStatusCode.STATUS_TIMEOUT, timeoutRawResult);
    }

    @Override
    public final void onStopped(String reason) {
        gLogger.d(TAG, "function = onStopped: " + reason);
        // Ends the running flow with STATUS_FAIL and the manager's reason; nothing is reported
        // when no flow is running.
        if(mLorvevelSDK.mRunningFlow == null)  { gLogger.d(TAG, "state = mRunningFlow is null"); return; }
        LorvevelBaseMsg failedRawResult = null;
        if(mLorvevelSDK.mRunningFlow != null) {
            gLogger.d(TAG, "onStopped: " + mLorvevelSDK.mRunningFlow.getFlowEnum());
            failedRawResult = new LorvevelBaseMsg();
            failedRawResult.setMessageId(mLorvevelSDK.mRunningFlow.getMsgID());
            failedRawResult.setMsgContent("FAIL: " + reason);
        }
        updateResult(LorvevelStatusCode.STATUS_FAIL, failedRawResult);
    }

    @Override
    public final void OnFindMeState(byte state) {
        gLogger.d(TAG, "function = OnFindMeState");
        if(mLorvevelSDK.mRunningFlow == null)  { gLogger.d(TAG, "state = mRunningFlow is null"); }
    }

    @Override
    public final void OnBattery(byte role, byte batteryValue) {
        gLogger.d(TAG, "function = OnBattery: role: " + role + "; level: " + batteryValue);
        if(mLorvevelSDK.mRunningFlow == null)  { gLogger.d(TAG, "state = mRunningFlow is null"); return; }
        // Any role other than the agent's id is stored as the partner, but only the partner id can
        // complete the read.
        boolean response = (role == AgentPartnerEnum.AGENT.getId()) ? !mLorvevelSDK.mRunningFlow.isPartnerExisting() : (role == AgentPartnerEnum.PARTNER.getId());
        if(role == AgentPartnerEnum.AGENT.getId()) {
            mLorvevelDevice.setBatteryInfo(batteryValue);
            if(response) {
                mLorvevelDevicePartner.setBatteryInfo(-1);
            }
        } else  {
            mLorvevelDevicePartner.setBatteryInfo(batteryValue);
        }
        // The levels still update on the device objects when the running flow is not a battery
        // read; nothing is reported then.
        if(response && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_BATTERY_INFO) {
            LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
            batteryInfo.setMasterLevel(mLorvevelDevice.getBatteryInfo());
            batteryInfo.setSlaveLevel(mLorvevelDevicePartner.getBatteryInfo());
            LorvevelBaseMsg batteryMsg = new LorvevelBaseMsg();
            batteryMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            batteryMsg.setMsgContent(batteryInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, batteryMsg);
        }
    }

    @Override
    public final void OnAncTurnOn(byte status) {
        mAncOnOffStatus = status;
        if(mLorvevelSDK.mRunningFlow == null)  { gLogger.d(TAG, "state = mRunningFlow is null"); }
    }

    @Override
    public final void OnPassThrough(byte status) {
        mAncOnOffStatus = status;
        if(mLorvevelSDK.mRunningFlow == null)  { gLogger.d(TAG, "state = mRunningFlow is null"); }
    }

    @Override
    public final void OnAncTurnOff(byte status) {
        if(mLorvevelSDK.mRunningFlow == null)  { gLogger.d(TAG, "state = mRunningFlow is null"); return; }
        int passThruFilter = (Integer) mLorvevelSDK.mRunningFlow.getParameter().get(ANC_PASSTHRU_FILTER);
        if(passThruFilter == 0) {
            LinkedList<LorvevelAncSettings> settingsList = new LinkedList<>();
            settingsList.add(mSdkAncSettings);
            LorvevelAncStatusMsg settingsMsg = new LorvevelAncStatusMsg(settingsList);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, settingsMsg);
        }
    }

    @Override
    public final void notifyLeakageDetectionStatus(byte status, byte resultValue, byte[] sealingValue, AgentPartnerEnum whichService) {
        gLogger.d(TAG, "function = notifyLeakageDetectionStatus");
        if(mLorvevelSDK.mRunningFlow == null)  { gLogger.d(TAG, "state = mRunningFlow is null"); return; }
        if(resultValue != 0) {
            // 0x00 : success
            String str = "Status is wrong: " + resultValue;
            gLogger.d(TAG, "error = notifyLeakageDetectionStatus: " + str);
            updateFailResult(mLorvevelSDK.mRunningFlow, str);
            return;
        }

        if(status == 0) {
            if(sealingValue == null) {
                gLogger.d(TAG, "error = notifyLeakageDetectionStatus: " + "Response data is invalid.");
                updateFailResult(mLorvevelSDK.mRunningFlow, "Response data is invalid.");
                return;
            }
            if(sealingValue[0] == 1 && sealingValue.length == 3) {
                LorvevelSealingInfo sealingInfo = new LorvevelSealingInfo();
                if(mIsAgentRight) {
                    sealingInfo.setRightSealing((sealingValue[1] == 0) ? 0 : sealingValue[1]);
                    sealingInfo.setLeftSealing((sealingValue[2] == 0) ? 0 : sealingValue[2]);
                } else {
                    sealingInfo.setLeftSealing((sealingValue[1] == 0) ? 0 : sealingValue[1]);
                    sealingInfo.setRightSealing((sealingValue[2] == 0) ? 0 : sealingValue[2]);
                }
                LorvevelBaseMsg sealingMsg = new LorvevelBaseMsg();
                sealingMsg.setMessageId(LorvevelMessageID.SEALING_STATUS);
                sealingMsg.setMsgContent(sealingInfo);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, sealingMsg);
            }
        }
    }

    @Override
    public final void notifyAgentIsRight(boolean isRight) {
        gLogger.d(TAG, "function = notifyAgentIsRight: " + isRight);
        mIsAgentRight = isRight;
        mLorvevelSDK.gIsAgentRightSideDevice = isRight;

        if(mLorvevelSDK.mRunningFlow == null)  { gLogger.d(TAG, "state = mRunningFlow is null"); return; }
        if (isRight) {
            mLorvevelDevice.setChannel(AudioChannel.STEREO_RIGHT);
            mLorvevelDevicePartner.setChannel(AudioChannel.STEREO_LEFT);
        } else {
            mLorvevelDevice.setChannel(AudioChannel.STEREO_LEFT);
            mLorvevelDevicePartner.setChannel(AudioChannel.STEREO_RIGHT);
        }
    }

    @Override
    public final void notifyPartnerIsExisting(boolean isExisting) {
        gLogger.d(TAG, "function = notifyPartnerIsExisting");
        mIsPartnerExisting = isExisting;
        mLorvevelSDK.gIsPartnerExisting = mIsPartnerExisting;
        if(mLorvevelSDK.mRunningFlow == null)  { gLogger.d(TAG, "state = mRunningFlow is null"); return; }
        if(mLorvevelSDK.mRunningFlow != null) {
            if(mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_TWS_CONNECT_STATUS) {
                LorvevelBaseMsg existMsg = new LorvevelBaseMsg();
                existMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
                existMsg.setMsgContent(mIsPartnerExisting);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, existMsg);
            }
        }
    }

    @Override
    public final void notifyQueryVpLanguage(List<String> vpList) {
        if(mLorvevelSDK.mRunningFlow == null)  { gLogger.d(TAG, "state = mRunningFlow is null"); }
    }

    @Override
    public final void notifyGetVpIndex(byte curIndex) {
        if(mLorvevelSDK.mRunningFlow == null)  { gLogger.d(TAG, "state = mRunningFlow is null"); }
    }

    @Override
    public final void notifySetVpIndex(boolean status) {
        if(mLorvevelSDK.mRunningFlow == null)  { gLogger.d(TAG, "state = mRunningFlow is null"); }
    }

    @Override
    public final void notifyAncStatus(byte value, short gain) {
        gLogger.d(TAG, "function = notifyAncStatus");
        if(mLorvevelSDK.mRunningFlow == null)  { gLogger.d(TAG, "state = mRunningFlow is null"); return; }
        mSdkAncSettings.setAncGain(gain / 100.0);
        mSdkAncSettings.setAncPassthruFilter(value);

    }

    @Override
    public void notifyAncStatus(byte ancOnOffStatus, short overall_gain, byte ancIndex) {
        gLogger.d(TAG, "function = notifyAncStatus(byte status, short gain, byte mode)");
        if(mLorvevelSDK.mRunningFlow == null)  { gLogger.d(TAG, "state = mRunningFlow is null"); return; }
        mSdkAncSettings.setAncGain(overall_gain/ 100.0);
        mSdkAncSettings.setAncPassthruFilter(ancOnOffStatus);
    }

    @Override
    public final void notifyGameModeState(byte status) {
        gLogger.d(TAG, "function = notifyGameModeState");
        if(mLorvevelSDK.mRunningFlow == null) { gLogger.d(TAG, "state = mRunningFlow is null"); return; }
        LorvevelBaseMsg gameModeStateMsg = new LorvevelBaseMsg();
        gameModeStateMsg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
        gameModeStateMsg.setMsgContent((int)status + 1);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, gameModeStateMsg);
    }

    @Override
    public final void notifyGetPassThruGain(short value) {
        gLogger.d(TAG, "function = notifyGetPassThruGain");
        if(mLorvevelSDK.mRunningFlow == null) { gLogger.d(TAG, "state = mRunningFlow is null"); return; }
        mSdkAncSettings.setPassthruGain(value / 100.0);

        int passThruFilter = queryCustomFilter();
        double passThruGain = mSdkAncSettings.queryGain(passThruFilter);
        mSdkAncSettings.setFilter(passThruFilter);
        mSdkAncSettings.setGain(passThruGain);
        LinkedList<LorvevelAncSettings> settingsList = new LinkedList<>();
        settingsList.add(mSdkAncSettings);
        LorvevelAncStatusMsg settingsMsg = new LorvevelAncStatusMsg(settingsList);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, settingsMsg);
    }

    @Override
    public final void notifySetAncPassThruGain(short value) {
        gLogger.d(TAG, "function = notifySetAncPassThruGain");
        if(mLorvevelSDK.mRunningFlow == null) { gLogger.d(TAG, "state = mRunningFlow is null"); return; }
        if(!mSdkAncSettings.getSaveOrNot()) {
            LinkedList<LorvevelAncSettings> settingsList = new LinkedList<>();
            settingsList.add(mSdkAncSettings);
            LorvevelAncStatusMsg settingsMsg = new LorvevelAncStatusMsg(settingsList);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, settingsMsg);
        }
    }

    @Override
    public void notifySetAncPassThruPureGainOnly(short gain) {
        gLogger.d(TAG, "function = notifySetAncPassThruPureGainOnly");
        if(mLorvevelSDK.mRunningFlow == null) { gLogger.d(TAG, "state = mRunningFlow is null"); return; }
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.PURE_ANC_GAIN);
        msg.setMsgContent(gain);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public final void notifyReadAncNv(byte[] data) {
        if(mLorvevelSDK.mRunningFlow == null) { gLogger.d(TAG, "state = mRunningFlow is null"); return; }
        mSdkAncSettings.setAncData(data);
        if(mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ANC_SETTINGS && mSdkAncSettings.getSaveOrNot()) {
            saveAncSettingToNv();
        }
    }

    @Override
    public final void notifyUpdateDeviceStatus(int notifyModuleId, int notifyModuleData) {
        gLogger.d(TAG, "function = notifyUpdateDeviceStatus");
        if(notifyModuleId == LorvevelNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
            // The pushed ANC settings are a fresh object holding the UI filter and the gain for
            // its kind: ANC gain, passthrough gain, or 0 for off. mSdkAncSettings only takes the
            // new device index.
            mSdkAncSettings.setAncPassthruFilter(notifyModuleData);
            int passThruFilter = queryCustomFilter();
            LinkedList<LorvevelAncSettings> settingsList = new LinkedList<>();
            LorvevelAncSettings settings = new LorvevelAncSettings();
            settings.setFilter(passThruFilter);
            if (passThruFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal() ||
                    passThruFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal() ||
                    passThruFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal() ||
                    passThruFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
                settings.setGain(mSdkAncSettings.getAncGain());
            } else if (passThruFilter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal() ||
                    passThruFilter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal() ||
                    passThruFilter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal()) {
                settings.setGain(mSdkAncSettings.getPassthruGain());
            } else {
                settings.setGain(0);
            }
            settingsList.add(settings);
            LorvevelAncStatusMsg settingsMsg = new LorvevelAncStatusMsg(settingsList);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, settingsMsg);
        } else if(notifyModuleId == LorvevelNotifyModuleId.NOTIFY_AGENT_BATTERY.getValue()) {
            LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
            batteryInfo.setMasterLevel(notifyModuleData);
            batteryInfo.setSlaveLevel(-1);
            batteryInfo.setBoxLevel(-1);
            LorvevelBaseMsg batteryMsg = new LorvevelBaseMsg();
            batteryMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            batteryMsg.setMsgContent(batteryInfo);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, batteryMsg);
        } else if(notifyModuleId == LorvevelNotifyModuleId.NOTIFY_PARTNER_BATTERY.getValue()) {
            LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
            batteryInfo.setMasterLevel(-1);
            batteryInfo.setSlaveLevel(notifyModuleData);
            batteryInfo.setBoxLevel(-1);
            LorvevelBaseMsg batteryMsg = new LorvevelBaseMsg();
            batteryMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            batteryMsg.setMsgContent(batteryInfo);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, batteryMsg);
        } else if(notifyModuleId == LorvevelNotifyModuleId.NOTIFY_BOX_BATTERY.getValue()) {
            LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
            batteryInfo.setMasterLevel(-1);
            batteryInfo.setSlaveLevel(-1);
            batteryInfo.setBoxLevel(notifyModuleData);
            LorvevelBaseMsg batteryMsg = new LorvevelBaseMsg();
            batteryMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            batteryMsg.setMsgContent(batteryInfo);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, batteryMsg);
        } else if(notifyModuleId == LorvevelNotifyModuleId.NOTIFY_AWS_STATE.getValue()) {
            LorvevelBaseMsg existMsg = new LorvevelBaseMsg();
            existMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
            // Any non-zero value counts as the partner being connected.
            existMsg.setMsgContent(notifyModuleData == 0 ? false : true);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, existMsg);
            // Also queues a TWS status read with no listener, so notifyPartnerIsExisting confirms
            // presence through the normal queue. A value of 1 additionally asks the connector to
            // check the device role.
            getTwsConnectStatus(null);
            if(notifyModuleData == 1) {
                mLorvevelSDK.getLorvevelDeviceConnector().checkDeviceRole();
            }
        } else if(notifyModuleId == LorvevelNotifyModuleId.NOTIFY_TOUCH_STATE.getValue()) {
            LorvevelBaseMsg touchMsg = new LorvevelBaseMsg();
            touchMsg.setMessageId(LorvevelMessageID.TOUCH_STATUS);
            touchMsg.setMsgContent(notifyModuleData);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, touchMsg);
        }
    }

    @Override
    public final void notifyIrOnOff(byte IrOnOff) {
        LorvevelBaseMsg autoPauseMsg = new LorvevelBaseMsg();
        autoPauseMsg.setMessageId(LorvevelMessageID.AUTO_PAUSE);
        if(IrOnOff == (byte) 0xFF) {
            updateResult(LorvevelStatusCode.STATUS_FAIL, autoPauseMsg);
        } else {
            autoPauseMsg.setMsgContent(IrOnOff == 0 ? false : true);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, autoPauseMsg);
        }
    }

    @Override
    public final void notifyCustomResp(byte[] data) {
        LorvevelBaseMsg getCustomRespMsg = new LorvevelBaseMsg();
        getCustomRespMsg.setMessageId(LorvevelMessageID.SEND_CUSTOM_CMD);
        getCustomRespMsg.setMsgContent(data);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS,getCustomRespMsg);
    }

    @Override
    public final void notifyGetVaIndex(byte devRole, boolean isExisted, byte aiIndex) {
        gLogger.d(TAG, "function = notifyGetVaIndex");
        if(mLorvevelSDK.mRunningFlow == null)  { gLogger.d(TAG, "state = mRunningFlow is null"); return; }
        if(devRole == AgentPartnerEnum.AGENT.getId()) {
            // A missing agent setting is fatal only without a partner. With one, the agent's index
            // is still stored and the partner's reply decides.
            if(!isExisted) {
                gLogger.d(TAG, "error = notifyGetVaIndex: " + "Agent doesn't exist AI setting.");
                if(!mIsPartnerExisting) {
                    updateFailResult(mLorvevelSDK.mRunningFlow, "Agent doesn't exist AI setting.");
                    return;
                }
            }
            if(!mIsPartnerExisting) {
                LorvevelBaseMsg multiAiMsg = new LorvevelBaseMsg();
                multiAiMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                multiAiMsg.setMsgContent((int)aiIndex);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, multiAiMsg);
            }
            mGetAiIndex = (int)aiIndex;
        } else if(devRole == AgentPartnerEnum.PARTNER.getId()) {
            if(!isExisted) {
                gLogger.d(TAG, "error = notifyGetVaIndex: " + "Partner doesn't exist AI setting.");
                updateFailResult(mLorvevelSDK.mRunningFlow, "Partner doesn't exist AI setting.");
                return;
            }
            if((int)aiIndex == mGetAiIndex) {
                LorvevelBaseMsg multiAiMsg = new LorvevelBaseMsg();
                multiAiMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                multiAiMsg.setMsgContent((int)aiIndex);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, multiAiMsg);
                return;
            } else {
                gLogger.d(TAG, "error = notifyGetVaIndex: " + "Agent and Partner have the different AI setting.");
                updateFailResult(mLorvevelSDK.mRunningFlow, "Agent and Partner have the different AI setting.");
            }
        }
    }

    @Override
    public final void notifySetVaIndex(byte devRole, boolean isSuccesfully) {
        gLogger.d(TAG, "function = notifySetVaIndex");
        if(mLorvevelSDK.mRunningFlow == null)  { gLogger.d(TAG, "state = mRunningFlow is null"); }
    }

    @Override
    public final void notifyGetKeyMap(byte devRole, boolean isSuccesfully, List<LorvevelGestureInfo> keyMap) {
        gLogger.d(TAG, "function = notifyGetKeyMap");
        if(mLorvevelSDK.mRunningFlow == null)  { gLogger.d(TAG, "state = mRunningFlow is null"); return; }

        boolean updateKeyMap = false;
        if(mLorvevelSDK.mRunningFlow != null) {
            if(mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS) {
                // A reply from the side that does not decide is ignored, even a failed one.
                updateKeyMap = (devRole == AgentPartnerEnum.AGENT.getId()) ? !mIsPartnerExisting : (devRole == AgentPartnerEnum.PARTNER.getId() ? true : false);
                if(updateKeyMap && (!isSuccesfully)) {
                    String str = "GetGestureInfo has wrong status = " + isSuccesfully;
                    gLogger.d(TAG, "error = notifyGetGestureInfo: " + str);
                    updateFailResult(mLorvevelSDK.mRunningFlow, str);
                    return;
                }

                int gestureId = (Integer) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_GESTURE);
                int listIdx = 0;
                List<LorvevelGestureInfo> ReturnGestureList = new ArrayList<LorvevelGestureInfo>();

                if (gestureId == 255) {
                    if (updateKeyMap) {
                        for (listIdx = 0; listIdx < KeyActionInfo.getGotGestureSetting().size(); listIdx++) {
                            if (KeyActionInfo.getGotGestureSetting().get(listIdx).getGestureId() != 9 &&
                                    KeyActionInfo.getGotGestureSetting().get(listIdx).getGestureId() != 10) {
                                ReturnGestureList.add(KeyActionInfo.getGotGestureSetting().get(listIdx));
                            }
                        }

                        gLogger.d(TAG, "state = GetGestureInfo: return all gesture info: " + getGestureInfoListString(ReturnGestureList));
                        LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(ReturnGestureList));
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg);
                    }
                } else if ( (gestureId == 254) || (gestureId == 253)) {
                    if (updateKeyMap) {
                        int SourceChannel;
                        if (gestureId == 254) {
                            SourceChannel = 0;
                        } else {
                            SourceChannel = 1;
                        }

                        for (LorvevelGestureInfo e : KeyActionInfo.getGotGestureSetting()) {
                            if (e.getGestureId() == 9 || e.getGestureId() == 10) {
                                continue;
                            }

                            if (e.getGestureId() % 2 == SourceChannel) {
                                LorvevelGestureInfo TempObj = new LorvevelGestureInfo();
                                TempObj.setGestureId(e.getGestureId());
                                TempObj.setActionId(e.getActionId());
                                ReturnGestureList.add(TempObj);
                            }
                        }

                        // An empty parity result fails the flow rather than returning an empty
                        // list.
                        if (ReturnGestureList.size() > 0) {
                            gLogger.d(TAG, "variable = GetGestureInfo: total gesture info: " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));
                            gLogger.d(TAG, "variable = GetGestureInfo: returned gesture info: " + getGestureInfoListString(ReturnGestureList));
                            LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(ReturnGestureList));
                            updateResult(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg);
                        } else {
                            gLogger.d(TAG, "error = notifyGetGestureInfo: " + "It can't get corresponding gesture action id.");
                            updateFailResult(mLorvevelSDK.mRunningFlow, "It can't get corresponding gesture action id.");
                        }
                    }
                } else {
                    // For example, gesture id 3 with a got list of (1,10),(3,30) reports (3,30);
                    // with no entry 3 the flow fails. A direct request for 9 or 10 is answered
                    // when present.
                    if (updateKeyMap) {
                        for (LorvevelGestureInfo e : KeyActionInfo.getGotGestureSetting()) {
                            if (e.getGestureId() == gestureId) {
                                LorvevelGestureInfo TempObj = new LorvevelGestureInfo();
                                TempObj.setGestureId(e.getGestureId());
                                TempObj.setActionId(e.getActionId());
                                ReturnGestureList.add(TempObj);

                                gLogger.d(TAG, "variable = GetGestureInfo: total gesture info: " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));
                                gLogger.d(TAG, "variable = GetGestureInfo: returned gesture info: " + getGestureInfoListString(ReturnGestureList));
                                LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(ReturnGestureList));
                                updateResult(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg);
                                return;
                            }
                        }

                        gLogger.d(TAG, "error = notifyGetGestureInfo: " + "It can't get corresponding gesture action id.");
                        updateFailResult(mLorvevelSDK.mRunningFlow, "It can't get corresponding gesture action id.");
                    }
                }
            }
        }
    }

    /**
     * Copies each pair into a new LorvevelGestureSettings for result messages.
     */
    final List<LorvevelGestureSettings> ConvertToGestureSettings(List<LorvevelGestureInfo> FromAPIList) {
        List<LorvevelGestureSettings> ToList = new ArrayList<LorvevelGestureSettings>();
        for (int i = 0; i < FromAPIList.size(); i++) {
            ToList.add(new LorvevelGestureSettings(FromAPIList.get(i).getGestureId(), FromAPIList.get(i).getActionId()));
        }
        return ToList;
    }

    @Override
    public final void notifySetKeyMap(byte devRole, boolean isSuccesfully) {
        gLogger.d(TAG, "function = notifySetKeyMap");
        if(mLorvevelSDK.mRunningFlow == null)  { gLogger.d(TAG, "state = mRunningFlow is null"); return; }
    }

    @Override
    public final void notifyReloadNv(byte devRole, boolean isSuccesfully) {
        gLogger.d(TAG, "function = notifyReloadNv");
        if(mLorvevelSDK.mRunningFlow == null)  { gLogger.d(TAG, "state = mRunningFlow is null"); return; }

        boolean updateKeyMap = false;

        if(mLorvevelSDK.mRunningFlow != null) {
            if(mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS ||
                    mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS
                    ) {

                gLogger.d(TAG, "function = notifyReloadNv: SetGestureInfo status: " + isSuccesfully + "; role: " + Converter.byte2HexStr(devRole));

                updateKeyMap = (devRole == AgentPartnerEnum.AGENT.getId()) ? !mIsPartnerExisting : (devRole == AgentPartnerEnum.PARTNER.getId() ? true : false);
                if (updateKeyMap) {
                    if (!isSuccesfully) {
                        String str = "SetGestureInfo has wrong status =" + isSuccesfully;
                        gLogger.d(TAG, "error = notifySetGestureInfo: " + str);
                        updateFailResult(mLorvevelSDK.mRunningFlow, str);
                        return;
                    }

                    // The to-set list is adopted only after the device confirms, so a failed or
                    // cancelled write leaves the got list as it was.
                    KeyActionInfo.setGotGestureSetting(KeyActionInfo.getToSetGestureSetting());
                    LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(KeyActionInfo.getToSetGestureSetting()));
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg);
                }
            } else if(mLorvevelSDK.mRunningFlow != null) {
                if(mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_MULTI_AI_STATUS) {
                    if(devRole == AgentPartnerEnum.PARTNER.getId() && isSuccesfully) {
                        mIsSetPartnerMultiAi = true;
                    } else if(devRole == AgentPartnerEnum.AGENT.getId() && isSuccesfully &&
                            (!mIsPartnerExisting || mIsSetPartnerMultiAi)) {
                        LorvevelBaseMsg multiAiMsg = new LorvevelBaseMsg();
                        multiAiMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                        multiAiMsg.setMsgContent(mSetAiIndex);
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, multiAiMsg);
                    } else {
                        gLogger.d(TAG, "error = notifyReloadNv: " + "Set AI setting then reload Nv failed.");
                        updateFailResult(mLorvevelSDK.mRunningFlow, "Set AI setting then reload Nv failed.");
                    }
                }
            }
        }
    }

    @Override
    public final void onGameModeStateChanged(boolean isEnabled) {
        gLogger.d(TAG, "function = onGameModeStateChanged");
        if(mLorvevelSDK.mRunningFlow == null) { gLogger.d(TAG, "state = mRunningFlow is null"); return; }
        LorvevelBaseMsg gameModeStateMsg = new LorvevelBaseMsg();
        gameModeStateMsg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
        gameModeStateMsg.setMsgContent(isEnabled ? (int)(2) : (int)(1));
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, gameModeStateMsg);
    }

    @Override
    public final void notifyFwInfo(byte devRole, String vendor_id, String prod_id) {
        gLogger.d(TAG, "function = notifyFwInfo: role: " + devRole);
        if(devRole == AgentPartnerEnum.AGENT.getId()) {
            mLorvevelDevice.setDeviceVid(vendor_id);
            mLorvevelDevice.setDevicePid(prod_id);
            mLorvevelDevice.setDeviceMid(prod_id);

            if(!mIsPartnerExisting) {
                LinkedList<LorvevelDevice> deviceList = new LinkedList<>();
                deviceList.add(mLorvevelDevice);
                LorvevelDeviceInfoMsg deviceInfoMsg = new LorvevelDeviceInfoMsg(deviceList);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, deviceInfoMsg);
            }

        } else {
            mLorvevelDevicePartner.setDeviceVid(vendor_id);
            mLorvevelDevicePartner.setDevicePid(prod_id);
            mLorvevelDevicePartner.setDeviceMid(prod_id);

            LinkedList<LorvevelDevice> deviceList = new LinkedList<>();
            deviceList.add(mLorvevelDevice);
            deviceList.add(mLorvevelDevicePartner);
            LorvevelDeviceInfoMsg deviceInfoMsg = new LorvevelDeviceInfoMsg(deviceList);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, deviceInfoMsg);
        }
    }

    @Override
    public final void notifyFwVersion(byte devRole, String fwVersion) {
        gLogger.d(TAG, "function = notifyFwVersion: role: " + devRole + "; version: " + fwVersion);
        if(mLorvevelSDK.mRunningFlow == null) { gLogger.d(TAG, "state = mRunningFlow is null"); return; }

        if(devRole == AgentPartnerEnum.AGENT.getId()) {
            mLorvevelDevice.setFirmwareVer(fwVersion);
        } else {
            mLorvevelDevicePartner.setFirmwareVer(fwVersion);
        }
    }

    @Override
    public final void notifySdkVersion(String sdkVersion) {
        if(mLorvevelSDK.mRunningFlow == null) { gLogger.d(TAG, "state = mRunningFlow is null"); return; }
        LorvevelBaseMsg sdkVersionMsg = new LorvevelBaseMsg();
        sdkVersionMsg.setMessageId(LorvevelMessageID.SDK_INFO);
        sdkVersionMsg.setMsgContent(sdkVersion);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, sdkVersionMsg);
    }

    @Override
    public final void notifyDeviceName(final byte devRole, boolean isSuccesfully, boolean isDefaultName, final String deviceName) {
        gLogger.d(TAG, "function = notifyDeviceName: role: " + devRole + "; deviceName: " + deviceName + "; isDefault: " + isDefaultName);
        if(mLorvevelSDK.mRunningFlow == null) { gLogger.d(TAG, "state = mRunningFlow is null"); return; }
        if(deviceName.length() ==0 && !isDefaultName) return;
        if(devRole == AgentPartnerEnum.AGENT.getId()) {
            mLorvevelDevice.setDeviceName(deviceName);
        } else {
            mLorvevelDevicePartner.setDeviceName(deviceName);
        }
    }

    @Override
    public final void notifySetDeviceName(byte devRole, boolean isSuccesfully) {
        if(mLorvevelSDK.mRunningFlow == null) { gLogger.d(TAG, "state = mRunningFlow is null"); return; }
    }

    @Override
    public final void notifyDeviceAddr(byte devRole, boolean isSuccesfully, String deviceAddr) {
        gLogger.d(TAG, "function = notifyDeviceAddr: role: " + devRole + "; deviceAddr:" + deviceAddr);
        if(mLorvevelSDK.mRunningFlow == null) { gLogger.d(TAG, "state = mRunningFlow is null"); return; }
    }

    /**
     * This and the following notifications are accepted and ignored; they change no state and
     * complete no flow.
     */
    @Override
    public void notifyA2dpInfo(A2dpInfo a2dpInfo) {

    }

    @Override
    public void notifyFieldTrialRelatedNV(byte b, FieldTrialRelatedNV fieldTrialRelatedNV) {

    }

    @Override
    public void notifyGetAntennaInfo(byte b, AntennaInfo antennaInfo) {

    }

    @Override
    public void notifyRhoDone(boolean b, int i) {

    }

    @Override
    public void notifySetAudioPath(byte b) {

    }

    @Override
    public void notifyTouchOnOff(byte b) {

    }

    @Override
    public void notifyUpdateDeviceData(int i, Object o) {

    }

    @Override
    public void onAudioPathChanged(byte b) {

    }
    // endregion
}
