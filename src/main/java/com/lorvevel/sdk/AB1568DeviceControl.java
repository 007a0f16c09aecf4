package com.lorvevel.sdk;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libanc.model.AncUserTriggerUtils;
import com.lorvevel.libanc.model.EnvironmentDetectionInfo;
import com.lorvevel.libanc.model.FullAdaptiveAncInfo;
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
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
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
import com.lorvevel.sdk.api.message.LorvevelEnvironmentDetectionInfo;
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
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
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
 * One object both issues commands and receives every manager callback, because it implements the
 * API interface and all three listener interfaces and registers itself with each manager in the
 * constructor. Callbacks can arrive while no flow is running, so most of them read mRunningFlow
 * first and return early when it is null. This keeps a late or unrelated reply from ending the
 * wrong request.
 */
public class AB1568DeviceControl extends SDKBaseControl implements LorvevelDeviceControl, LorvevelMmiListener, LorvevelMmiListener1568, LorvevelAncListener {
    /*Basic Info*/
    // [Key, Value]
    // [String, String]
    private final String KEY_DEVICE_NAME = "DEVICE_NAME";

    // [Key, Value]
    // [String, int]
    private final String KEY_DEVICE_CHANNEL = "DEVICE_CHANNEL";
    /**
     * Find-me behavior code stored next to KEY_DEVICE_CHANNEL. doSetFindMyBuds maps it to the
     * behavior and type bytes sent to the device, and OnRespSuccess copies it into the find-me
     * cache once the device confirms.
     */
    private final String KEY_BEHAVIOR = "BEHAVIOR";

    // [Key, Value]
    // [String, int]
    private final String KEY_MULTI_AI = "MULTIAI";

    // [Key, Value]
    // [String, int]
    // [String, List<LorvevelGestureSettings>]
    private final String KEY_GESTURE = "GESTURE";
    /**
     * Holds the caller's List<LorvevelGestureSettings> for SET_GESTURE_STATUS. KEY_GESTURE above
     * holds the selector for reads instead: a single gesture ID, or one of 0xFF, 0xFD and 0xFE.
     */
    private final String KEY_GESTURE_LIST = "GESTURELIST";
    /**
     * Channel selector for RESET_GESTURE_STATUS. 0xFF clears every gesture, while 0xFE and 0xFD
     * reset only the even or the odd gesture IDs.
     */
    private final String KEY_RESET_GESTURE = "RESET_GESTURE";

    // [Key, Value]
    // [String, int]
    // [String, double]
    // [String, boolean]
    private final String ANC_PASSTHRU_FILTER = "ANC_PASSTHRU_FILTER";
    /**
     * UI gain stored as a boxed double. It is scaled by 100 into a short before it is sent, so 0.5
     * becomes 50.
     */
    private final String ANC_PASSTHRU_GAIN = "ANC_PASSTHRU_GAIN";
    /**
     * When true, the set flow reads the ANC NV block first and writes the new settings back to NV
     * at the end. The result is then reported from the MmiStage_WriteNV success stage instead of
     * from the gain reply.
     */
    private final String ANC_SAVE_OR_NOT = "ANC_SAVE_OR_NOT";
    /**
     * ANC mode passed to turnAncOn and also written as four bytes into the NV block.
     */
    private final String ANC_FILTER_MODE = "ANC_FILTER_MODE";
    /**
     * Sync mode as an int. -1 is passed on as the byte -1 and any other value is narrowed to a
     * byte.
     */
    private final String ANC_SYNC_MODE = "ANC_SYNC_MODE";

    // [Key, Value]
    // [String, boolean]
    private final String KEY_AUTO_PAUSE_ONOFF = "AUTO_PAUSE_ONOFF";

    // [Key, Value]
    // [String, int]
    private final String KEY_AUTO_POWER_OFF_INTERVAL = "AUTO_POWER_OFF_INTERVAL";

    // [Key, Value]
    // [String, int]
    private final String SMART_SWITCH_STATUS = "SMART_SWITCH_STATUS";

    // [Key, Value]
    // [String, byte[]]
    // [String, byte]
    private final String SEND_CUSTOM_CMD = "SEND_CUSTOM_CMD";
    /**
     * Response type byte handed to sendCustomCommand together with the raw command bytes.
     */
    private final String RESP_CUSTOM_TYPE = "RESP_CUSTOM_TYPE";

    // [Key, Value]
    // [String, byte]
    private final String SHARE_MODE_ONOFF = "SHARE_MODE_ONOFF";

    // [Key, Value]
    // [String, int]
    private final String TOUCH_STATUS = "TOUCH_STATUS";

    // [Key, Value]
    // [String, int]
    private final String ADVANCED_PASSTHROUGH_STATUS = "ADVANCED_PASSTHROUGH_STATUS";

    // [Key, Value]
    // [String, LorvevelSidetoneInfo]
    private final String KEY_SIDETONE_INFO = "KEY_SIDETONE_INFO";

    // [Key, Value]               [0, 20]    [0, 100]
    // [String, int]
    private final String KEY_GAME_CHAT_MIX_RATIO = "KEY_GAME_CHAT_MIX_RATIO";
    /**
     * Game mic volume. doSetGameMicVolume cancels values outside 0 to 100, just as
     * KEY_GAME_CHAT_MIX_RATIO is checked against 0 to 20.
     */
    private final String KEY_GAME_MIC_VOLUME = "KEY_GAME_MIC_VOLUME";

    // [Key, Value]
    // [String, int]
    private final String KEY_ENVIRONMENT_DETECTION_STATUS = "KEY_ENVIRONMENT_DETECTION_STATUS";

    // [Key, Value]
    // [String, String]
    private final String ANC_USER_TRIGGER_INPUT_PATH = "ANC_USER_TRIGGER_INPUT_PATH";
    /**
     * Output path passed to AncUserTriggerUtils.init together with the input path. A failed init
     * cancels the start flow.
     */
    private final String ANC_USER_TRIGGER_OUTPUT_PATH = "ANC_USER_TRIGGER_OUTPUT_PATH";

    // [Key, Value]
    // [String, int]
    // [String, byte[]]
    private final String LEFT_USER_UNAWARE_THRESHOLD = "LEFT_USER_UNAWARE_THRESHOLD";
    /**
     * Right-side offset stored as a boxed Integer. doUpdateAncUserTriggerCoef and OnAncTurnOn both
     * unbox it with an int cast, so the value must be an Integer.
     */
    private final String RIGHT_USER_UNAWARE_THRESHOLD = "RIGHT_USER_UNAWARE_THRESHOLD";
    /**
     * Left coefficient bytes as byte[]. They are sent to the device and echoed back unchanged in
     * the UPDATE_ANC_USER_TRIGGER_COEF result.
     */
    private final String LEFT_USER_TRIGGER_COEF = "LEFT_USER_TRIGGER_COEF";
    private final String RIGHT_USER_TRIGGER_COEF = "RIGHT_USER_TRIGGER_COEF";

    // [Key, Value]
    // [String, LorvevelEarCanalCompensationInfo]
    private final String EAR_CANAL_COMPENSATION_STATUS = "EAR_CANAL_COMPENSATION_STATUS";

    private final String KEY_ANC_STREAM_STATUS="KEY_ANC_STREAM_STATUS";

    /**
     * Last find-me target channel and behavior confirmed by the MmiStageFindMe stage.
     * doGetFindMyBuds returns these values without contacting the device, so both read 0 until a
     * set has succeeded.
     */
    volatile int mFindMeChannel = 0;
    volatile int mFindMeState = 0;

    /**
     * Written by OnAncTurnOn and OnPassThrough with the mode byte the device reports.
     */
    volatile byte mAncOnOffStatus;
    /**
     * Whether the connected (agent) earbud is the right one, set by notifyAgentIsRight. It decides
     * which gesture ID parity belongs to the agent, and how agent and partner values are mapped to
     * left and right in sealing and noise results.
     */
    volatile boolean mIsAgentRight = false;
    /**
     * Mirrored into LorvevelSDK.gIsPartnerExisting whenever it changes.
     */
    volatile boolean mIsPartnerExisting = false;
    /**
     * Set when the partner's NV reload succeeds during a multi-AI set, so that the agent's later
     * success can complete the flow. It is cleared at the start of each doSetMultiAiStatus.
     */
    volatile boolean mIsSetPartnerMultiAi = false;
    /**
     * Index requested by the running multi-AI set. notifyReloadNv echoes it back as the result.
     */
    volatile int mSetAiIndex = 0;
    /**
     * Agent's AI index from notifyGetVaIndex. The partner's index is compared against it, and a
     * mismatch fails the read.
     */
    volatile int mGetAiIndex = 0;
    volatile short mAncPassThruGain;
    volatile byte mAncIndex;
    /**
     * Sidetone on/off state cached by notifySidetoneState. notifySidetoneLevel combines it with
     * the level when it reports.
     */
    boolean mSidetoneIsOn = false;
    /**
     * Outcome of stopping the user-trigger run. It is captured right away in stopAncUserTrigger
     * and reported later, when the queued stop flow runs.
     */
    boolean mStopAncUserTriggerResult = false;

    /**
     * Shared ANC state. Set flows write the requested values here, status and gain notifications
     * overwrite them, and ANC results wrap this same object in their lists.
     */
    LorvevelAncSettings mSdkAncSettings = new LorvevelAncSettings();
    /**
     * Ear-canal compensation state built up over several callbacks within one flow. Each get
     * replaces it with a fresh object, while a set keeps it so that the requested on/off value
     * survives into the reply handlers.
     */
    LorvevelEarCanalCompensationInfo mEarCanalCompensationInfo = new LorvevelEarCanalCompensationInfo();
    LorvevelSDK mLorvevelSDK;
    LorvevelConnector mLorvevelConnector;
    LorvevelDevice mLorvevelDevice;
    String mTargetAddr;
    AbstractHost mAbstractHost;
    /**
     * Record for the second earbud, filled from replies with the PARTNER role. It uses the agent's
     * preferred protocol.
     */
    LorvevelDevice mLorvevelDevicePartner;
    /**
     * One link parameter shared by all three managers, chosen by protocol in the constructor.
     */
    LinkParam mLinkParam;
    LorvevelMmiMgr mLorvevelMmiMgr;
    LorvevelMmiMgr1568 mLorvevelMmiMgr1568;
    LorvevelAncMgr mLorvevelAncMgr;

    protected String TAG = AB1568DeviceControl.class.getSimpleName();
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * Reads the target address from the connector's device and looks up the linker host for it
     * before any manager is built, because every manager needs the same address, host and link
     * parameter.
     */
    public AB1568DeviceControl(LorvevelSDK sdk, LorvevelConnector connector) {
        mLorvevelSDK = sdk;
        mLorvevelConnector = connector;
        mLorvevelDevice = mLorvevelConnector.getDevice();
        mTargetAddr = mLorvevelDevice.getTargetAddr();

        mAbstractHost = mLorvevelConnector.getLorvevelLinker().getHost(mTargetAddr);

        // partner device
        mLorvevelDevicePartner = new LorvevelDevice();
        mLorvevelDevicePartner.setPreferredProtocol(mLorvevelDevice.getPreferredProtocol());

        // BLE and LE Audio both use a GATT link that also carries the related device MAC. Every
        // other protocol gets an SPP link.
        if (mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE || mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) {
            mLinkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr());
            ((GattLinkParam) mLinkParam).setRelatedAddress(mLorvevelDevice.getRelatedDeviceMAC());
        } else {
            // classic bt
            mLinkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr());
        }

        // MMI API
        mLorvevelMmiMgr = new LorvevelMmiMgr(mTargetAddr, mAbstractHost, mLinkParam);
        // Each manager registers this object under TAG and is told to stop when a command fails.
        // The identical setup is repeated for the 1568 MMI and ANC managers below.
        mLorvevelMmiMgr.addListener(TAG, this);
        mLorvevelMmiMgr.setMgrStopWhenFail(true);

        // MMI1568 API
        mLorvevelMmiMgr1568 = new LorvevelMmiMgr1568(mTargetAddr, mAbstractHost, mLinkParam);
        mLorvevelMmiMgr1568.addListener(TAG, this);
        mLorvevelMmiMgr1568.setMgrStopWhenFail(true);

        // ANC API
        mLorvevelAncMgr = new LorvevelAncMgr(mTargetAddr, mAbstractHost, mLinkParam);
        mLorvevelAncMgr.addListener(TAG, this);
        mLorvevelAncMgr.setMgrStopWhenFail(true);
    }

    public final LorvevelDevice getDevice() {
        return mLorvevelDevice;
    }

    @Override
    public final LorvevelMmiMgr getLorvevelMmiMgr() {
        return mLorvevelMmiMgr;
    }

    public final LorvevelMmiMgr1568 getLorvevelMmiMgr1568() {
        return mLorvevelMmiMgr1568;
    }

    public final LorvevelAncMgr getLorvevelAncMgr() {
        return mLorvevelAncMgr;
    }

    //region Private Function : updateGlobalResult, doCallbackByThread, updateResult
    protected final void updateGlobalResult(LorvevelStatusCode status_code, LorvevelBaseMsg lorvevelMsg) {
        // Handles messages that arrive outside any request. Only the message IDs listed below are
        // forwarded; any other ID is dropped without a callback.
        gLogger.d(TAG, "function = updateGlobalResult");

        switch (lorvevelMsg.getMsgID()) {
            // TWS_STATUS has no break. It first records the partner flag in this object and in the
            // SDK global, then falls through and is pushed like the other IDs.
            case TWS_STATUS:
                mIsPartnerExisting = (boolean) lorvevelMsg.getMsgContent();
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
            case ENVIRONMENT_DETECTION_STATUS:
            case WIND_DETECTION_STATUS:
                gLogger.d(TAG, "result = " + new Gson().toJson(lorvevelMsg));
                // The message is flagged as a push before it reaches onGlobalChanged, so global
                // listeners receive it through the same path as a completed write.
                lorvevelMsg.setPush(true);
                onGlobalChanged(status_code, lorvevelMsg);
                break;
        }
    }

    /**
     * Runs the global and per-request callbacks on a new thread. updateResult holds the fair lock
     * only long enough to start this thread, so listener code runs after the call that started it
     * has moved on.
     */
    protected final void doCallbackByThread(FlowObj resultFlowObj, LorvevelStatusCode status_code, LorvevelBaseMsg lorvevelMsg) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Read flows go to onGlobalRead and the listener's onRead, and write flows go
                    // to onGlobalChanged and onChanged. A flow type listed in neither group gets
                    // no callback at all.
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
                            // A null listener, such as the one passed by the internal
                            // getTwsConnectStatus(null) call, receives only the global callback.
                            onGlobalRead(status_code, lorvevelMsg);
                            gLogger.d(TAG, "state = updateOnRead: " + resultFlowObj.getFlowEnum());
                            if (resultFlowObj.getListener() != null) {
                                resultFlowObj.getListener().onRead(status_code, lorvevelMsg);
                            }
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
                            onGlobalChanged(status_code, lorvevelMsg);
                            gLogger.d(TAG, "state = updateOnChanged: " + resultFlowObj.getFlowEnum());
                            if (resultFlowObj.getListener() != null) {
                                resultFlowObj.getListener().onChanged(status_code, lorvevelMsg);
                            }
                            break;
                    }
                } catch (Exception ex) {
                    gLogger.e(ex);
                }
            }
        });
        t.start();
    }

    /**
     * Every flow ends here, whether it succeeded, failed, was cancelled or timed out. The method
     * logs the message as JSON, delivers it to the running flow's listeners, and always advances
     * the queue.
     */
    protected final void updateResult(LorvevelStatusCode status_code, LorvevelBaseMsg lorvevelMsg) {
        gLogger.d(TAG, "function = updateResult");

        String jsonResult = new Gson().toJson(lorvevelMsg);
        gLogger.d(TAG, "result = " + jsonResult);

        // An immediate tryLock is attempted first. Only if it fails does the timed form wait up to
        // 3000 ms for the fair lock.
        boolean tryLocker = false;
        try {
            // try to get lock in fairness mode, wait for 3 seconds
            tryLocker = mLorvevelSDK.gFairLocker.tryLock()
                    || mLorvevelSDK.gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS);

            // If the lock is not obtained within that time, the result is not delivered, but the
            // queue still advances below.
            if (tryLocker) {
                FlowObj flowObj = mLorvevelSDK.mRunningFlow;
                // A null running flow can happen when a reply arrives after the flow was cleared.
                // In that case there is no listener to notify.
                if (flowObj != null) {
                    doCallbackByThread(flowObj, status_code, lorvevelMsg);
                }
            }
        } catch (Exception ex) {
            gLogger.e(ex);
        } finally {
            if (tryLocker) {
                mLorvevelSDK.gFairLocker.unlock();
            }
        }

        // Called after the lock is released and whether or not the result was delivered, so one
        // lost delivery cannot stall later flows.
        mLorvevelSDK.runNextFlow();
    }

    /**
     * Wraps a cancel reason, prefixed with "CANCEL: ", in a message carrying the flow's own ID. It
     * is used when a precondition fails before any command is sent.
     */
    final void updateCancelResult(FlowObj flowObj, String message) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(flowObj.getMsgID());
        msg.setMsgContent("CANCEL: " + message);
        updateResult(LorvevelStatusCode.STATUS_CANCEL, msg);
    }

    /**
     * Same as updateCancelResult but with STATUS_FAIL and a "FAIL: " prefix. It is used when the
     * device answered with an error or with data that cannot be used.
     */
    final void updateFailResult(FlowObj flowObj, String message) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(flowObj.getMsgID());
        msg.setMsgContent("FAIL: " + message);
        updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
    }

    /**
     * Called by the SDK base for the running flow. It first stamps the current partner flag on the
     * flow, so doGetBatteryInfo and OnBattery see the value from when the flow started even if a
     * push changes it later. It then dispatches to the matching do* method and returns true for
     * every flow type, including ones with no case here.
     */
    @Override
    protected final boolean execFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = execFlow");
        gLogger.d(TAG, "execFlow: " + flowObj.getFlowEnum()); // All Flow Log
        flowObj.setPartnerExisting(mIsPartnerExisting);

        String jsonParameter = new Gson().toJson(flowObj);
        gLogger.d(TAG, "variable = " + jsonParameter);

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
        }
        return true;
    }
    //endregion

    //region Read & Set Info Function (MmiListener)
    @Override
    public final void getTwsConnectStatus(LorvevelDeviceListener listener) {
        // Request methods like this one only queue a flow. The work happens when the SDK runs the
        // flow and execFlow calls the matching do* method.
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_TWS_CONNECT_STATUS, LorvevelMessageID.TWS_STATUS, listener); // Set GET TWS CONNECT STATUS
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * First asks for the agent channel, which notifyAgentIsRight answers by storing the side. It
     * then checks whether a partner exists; notifyPartnerIsExisting completes this flow with that
     * boolean.
     */
    public final void doGetTwsConnectStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetTwsConnectStatus-begin");
        // Check Agent MMI
        mLorvevelMmiMgr.checkAgentChannel();

        // DO Read State
        // Check TWS status
        mLorvevelMmiMgr.checkPartnerExistence();
        gLogger.d(TAG, "function = doGetTwsConnectStatus-end");
    }

    @Override
    public final void getDeviceInfo(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_DEVICE_INFO, LorvevelMessageID.DEVICE_INFO, listener); // Set GET DEVICE INFO
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Requests name, firmware version and firmware info for the agent and, if a partner is known,
     * the same three for the partner. notifyDeviceName and notifyFwVersion only store values.
     * notifyFwInfo completes the flow: after the agent's reply when there is no partner, or after
     * the partner's reply otherwise.
     */
    public final void doGetDeviceInfo(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetDeviceInfo-begin");
        // Check Agent MMI
        mLorvevelMmiMgr.checkAgentChannel();

        // DO Read State
        // Get Classic Name
        mLorvevelMmiMgr.getClassicDeviceName(AgentPartnerEnum.AGENT);

        // DO Read State
        // Get deviceMAC
        mLorvevelDevice.setDeviceMAC(mLorvevelDevice.getTargetAddr());

        mLorvevelMmiMgr.getFwVersion(AgentPartnerEnum.AGENT);

        mLorvevelMmiMgr.getFwInfo(AgentPartnerEnum.AGENT);

        // Roles are set here from the cached partner flag, before any reply arrives: TWS_MASTER
        // and TWS_SLAVE when there is a partner, MASTER when the agent is alone. The partner
        // record is given the agent's target address as its MAC.
        if (mIsPartnerExisting) {
            // Agent & partner exist

            // Get Classic Name
            mLorvevelMmiMgr.getClassicDeviceName(AgentPartnerEnum.PARTNER);

            mLorvevelMmiMgr.getFwVersion(AgentPartnerEnum.PARTNER);

            mLorvevelMmiMgr.getFwInfo(AgentPartnerEnum.PARTNER);

            mLorvevelDevice.setRole(DeviceRole.TWS_MASTER);
            mLorvevelDevice.setConnectable(true);
            mLorvevelDevicePartner.setDeviceMAC(mLorvevelDevice.getTargetAddr());
            mLorvevelDevicePartner.setRole(DeviceRole.TWS_SLAVE);
            mLorvevelDevicePartner.setConnectable(false);
        } else {
            // only Agent exist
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
     * Earbuds without a partner are cancelled. Otherwise the name is sent with the partner flag,
     * and OnRespSuccess completes the flow on either the direct stage or the relay stage,
     * depending on that flag.
     */
    public final void doSetDeviceName(FlowObj flowObj) {
        gLogger.d(TAG, "function = setDeviceName-begin");
        if (mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS && !mIsPartnerExisting) {
            String errorMsg = "Partner is not found.";
            updateCancelResult(flowObj, errorMsg);
            gLogger.d(TAG, "error = setDeviceName: " + errorMsg);
        } else {
            String deviceName = (String) flowObj.getParameter().get(KEY_DEVICE_NAME);
            mLorvevelMmiMgr.setClassicDeviceName(deviceName, mIsPartnerExisting);
        }
        gLogger.d(TAG, "function = setDeviceName-end");
    }

    @Override
    public final void getFindMyBuds(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, listener); // Set GET FIND MY BUDS
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Answers straight from the cached find-me values without sending any command, then completes
     * the flow at once.
     */
    public final void doGetFindMyBuds(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetFindMyBuds-begin");
        LorvevelMyBudsInfo myBuds = new LorvevelMyBudsInfo();
        myBuds.setTargetDeviceChannel(mFindMeChannel);
        myBuds.setBehavior(mFindMeState);

        LorvevelMyBudsMsg lorvevelMsg = new LorvevelMyBudsMsg(myBuds);
        lorvevelMsg.setMsgContent(myBuds);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
        gLogger.d(TAG, "function = doGetFindMyBuds-end");
    }

    @Override
    public final void setFindMyBuds(int targetChannel, int behavior, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put(KEY_DEVICE_CHANNEL, targetChannel);
        parameter.put(KEY_BEHAVIOR, behavior);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Translates the API channel and behavior codes into the three findMe bytes. The flow
     * completes when OnRespSuccess sees the MmiStageFindMe stage.
     */
    public final void doSetFindMyBuds(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetFindMyBuds-begin");
        int findMeTarget = 0x00;
        int targetChannel = (int) flowObj.getParameter().get(KEY_DEVICE_CHANNEL);
        int targetBehavior = (int) flowObj.getParameter().get(KEY_BEHAVIOR);
        byte findMeBehavoir = 0;
        byte findMeType = 1;

        // Channel to target byte: channels 0 and 3 give 0x02, channel 1 gives 0x01 and channel 2
        // gives 0x00. Any other channel keeps the initial 0x00.
        switch (targetChannel) {
            case 0: {
                findMeTarget = 0x02;
            }
            break;
            case 1: {
                findMeTarget = 0x01;
            }
            break;
            case 2: {
                findMeTarget = 0x00;
            }
            break;
            case 3: {
                findMeTarget = 0x02;
            }
            break;
        }

        // Behavior to (behavior, type) bytes: 1 gives (0,1), 2 gives (1,0) and 3 gives (1,1). Any
        // other value gives (0,0). For example, channel 1 with behavior 3 calls findMe(1, 1,
        // 0x01).
        switch (targetBehavior) {
            case 1: {
                findMeBehavoir = 0;
                findMeType = 1;
            }
            break;
            case 2: {
                findMeBehavoir = 1;
                findMeType = 0;
            }
            break;
            case 3: {
                findMeBehavoir = 1;
                findMeType = 1;
            }
            break;
            default: {
                findMeType = 0;
            }
            break;
        }

        mLorvevelMmiMgr.findMe(findMeBehavoir, findMeType, (byte) findMeTarget);

        gLogger.d(TAG, "function = doSetFindMyBuds-end");
    }

    @Override
    public final void getRunningOTAInfo(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_RUNNING_OTA_INFO, LorvevelMessageID.FOTA_STATUS, listener); // Set GET RUNNING OTA INFO
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Reports the SDK's cached FOTA status without sending a device command. Earbuds must have a
     * partner first, or the flow is cancelled.
     */
    public final void doGetRunningOTAInfo(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetRunningOTAInfo-begin");
        if (mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS && !mIsPartnerExisting) {
            // Earbuds need to check partner
            String errorMsg = "Partner is not found.";
            updateCancelResult(flowObj, errorMsg);
            gLogger.d(TAG, "error = doGetRunningOTAInfo: " + errorMsg);
            gLogger.d(TAG, "function = doGetRunningOTAInfo-end");
            return;
        }

        LorvevelOTAInfo otaInfo = new LorvevelOTAInfo();
        otaInfo.setFotaStatus(mLorvevelSDK.gFotaStatus);
        LorvevelOTAInfoMsg lorvevelMsg = new LorvevelOTAInfoMsg(otaInfo);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
        gLogger.d(TAG, "function = doGetRunningOTAInfo-end");
    }

    /**
     * Only logs. No flow is queued, so the listener gets no callback.
     */
    @Override
    public final void setPureAncGain(double gain, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }
    //endregion

    //region ANC Function (AncListener)
    @Override
    public final void getAncSetting(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getAncSetting-begin");

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, listener); // Set GET ANC
        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "function = getAncSetting-end");
    }

    /**
     * Sends two requests. notifyAncStatus stores the chip filter index and the ANC gain, and
     * notifyGetPassThruGain then stores the passthrough gain and completes the flow. The order
     * matters, because the second reply derives the UI filter from the index stored by the first.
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

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, parameter, listener); // Set ANC

        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "function = setAncSetting-end");
    }

    /**
     * Applies a requested ANC or passthrough setting. The result comes back from one of three
     * callbacks: OnAncTurnOff when the filter is off, MmiStage_WriteNV when saving, or
     * notifySetAncPassThruGain otherwise.
     */
    public final void doSetAncSettings(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetAncSettings-begin");
        int filter = (int) flowObj.getParameter().get(ANC_PASSTHRU_FILTER);
        double gain = (double) flowObj.getParameter().get(ANC_PASSTHRU_GAIN);
        boolean saveOrNot = (boolean) flowObj.getParameter().get(ANC_SAVE_OR_NOT);
        int ancMode = (int) flowObj.getParameter().get(ANC_FILTER_MODE);
        int syncMode = (int) flowObj.getParameter().get(ANC_SYNC_MODE);

        mSdkAncSettings.setSaveOrNot(saveOrNot);

        mSdkAncSettings.setAncMode(ancMode);
        // Maps the UI filter to the chip index and stores the new gain in either the ANC slot or
        // the passthrough slot. This keeps the settings object current before anything is sent or
        // written to NV.
        filter = queryLorvevelFilterAndSetSetting(filter, gain);

        // -1 stays -1; any other sync mode is narrowed to a byte.
        byte syncStatus = -1;
        if (syncMode != -1) syncStatus = (byte) syncMode;

        // Turning off sends only turnAncOff and returns. OnAncTurnOff reports the result, and the
        // save flag is not acted on in this case.
        if (filter == AB1568_ANC_INDEX.ANC_OFF) {
            mLorvevelMmiMgr.turnAncOff(syncStatus);
            return;
        } else {
            // When saving, the current NV block is read before the new settings are applied.
            // notifyReadAncNv stores that block on the settings object.
            if (saveOrNot)
                readAncNV();

            mLorvevelMmiMgr.turnAncOn((byte) filter, (byte) ancMode, syncStatus);

            // Converts the UI gain to device units: 0.5 becomes 50 and 0.857 becomes 85, because
            // the cast truncates.
            short ancGain = (short) (gain * 100);

            // Without saving, notifySetAncPassThruGain completes the flow. With saving, the reply
            // to this call is ignored and the NV write below ends the flow.
            mLorvevelMmiMgr.setAncPassThruGain(ancGain, syncStatus, false);

            if (saveOrNot)
                saveAncSettingToNv();
        }
        gLogger.d(TAG, "function = doSetAncSettings-end");
    }

    /**
     * Reads the device's ANC NV data; the reply arrives in notifyReadAncNv.
     */
    protected final void readAncNV() {
        gLogger.d(TAG, "function = readAncNV");
        // ANC NV Data
        mLorvevelMmiMgr1568.getAncData();
    }

    /**
     * Writes the 12-byte block from generateWriteBackAncData with the partner flag and 0xE1E0 as
     * arguments. The MmiStage_WriteNV stage in OnRespSuccess then completes SET_ANC_SETTINGS.
     */
    protected final void saveAncSettingToNv() {
        gLogger.d(TAG, "function = saveAncSettingToNv");
        byte[] writeAncData = generateWriteBackAncData();

        mLorvevelMmiMgr.saveAncData(writeAncData, mIsPartnerExisting, 0xE1E0);
    }

    /**
     * Builds the NV block from the cached settings. Byte 0 is 1 unless the chip filter is off,
     * byte 1 is the chip filter index, bytes 2 and 3 stay 0, bytes 4–5 hold the ANC gain times
     * 100, bytes 6–7 hold the passthrough gain times 100, and bytes 8–11 hold the ANC mode. For
     * chip filter 2 with ANC gain 0.75, byte 0 is 1, byte 1 is 2, and bytes 4–5 encode the short
     * 75 in Converter's byte order.
     */
    protected final byte[] generateWriteBackAncData() {
        byte[] ancNvData = new byte[12];
        int ancPassthruFilter = mSdkAncSettings.getAncPassthruFilter();
        double ancGain = mSdkAncSettings.getAncGain();
        double passthruGain = mSdkAncSettings.getPassthruGain();
        int ancMode = mSdkAncSettings.getAncMode();

        if (ancPassthruFilter != AB1568_ANC_INDEX.ANC_OFF) {
            ancNvData[0] = (byte) 0x01;
        } else {
            ancNvData[0] = (byte) 0x00;
        }

        ancNvData[1] = (byte) ancPassthruFilter;

        byte[] ancGainHex = Converter.shortToBytes((short) (ancGain * 100));
        ancNvData[4] = ancGainHex[0];
        ancNvData[5] = ancGainHex[1];

        byte[] passthruGainHex = Converter.shortToBytes((short) (passthruGain * 100));
        ancNvData[6] = passthruGainHex[0];
        ancNvData[7] = passthruGainHex[1];

        byte[] ancModeByte = Converter.intToByteArray(ancMode);
        ancNvData[8] = ancModeByte[0];
        ancNvData[9] = ancModeByte[1];
        ancNvData[10] = ancModeByte[2];
        ancNvData[11] = ancModeByte[3];

        return ancNvData;
    }

    /**
     * Maps a raw chip index to a UI filter ordinal for ear-canal compensation replies. Unlike the
     * overload without arguments, it has no hybrid passthrough cases, so indexes 5 to 7 return 0,
     * as any unlisted value does.
     */
    private int queryCustomFilter(int ancIndex) {
        int returnIndex = 0;
        switch (ancIndex) {
            case AB1568_ANC_INDEX.ANC_OFF:
                returnIndex = LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
                break;
            case AB1568_ANC_INDEX.ANC_FILTER_1:
                returnIndex = LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
                break;
            case AB1568_ANC_INDEX.ANC_FILTER_2:
                returnIndex = LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
                break;
            case AB1568_ANC_INDEX.ANC_FILTER_3:
                returnIndex = LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
                break;
            case AB1568_ANC_INDEX.ANC_FILTER_4:
                returnIndex = LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
                break;
            case AB1568_ANC_INDEX.PASSTHRU_FILTER_1:
                returnIndex = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
                break;
            case AB1568_ANC_INDEX.PASSTHRU_FILTER_2:
                returnIndex = LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
                break;
            case AB1568_ANC_INDEX.PASSTHRU_FILTER_3:
                returnIndex = LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
                break;
        }
        return returnIndex;
    }

    /**
     * Maps the chip index stored in mSdkAncSettings back to its UI filter ordinal. An index with
     * no case, such as 8, returns 0.
     */
    protected final int queryCustomFilter() {
        int resultIndex = 0;
        switch (mSdkAncSettings.getAncPassthruFilter()) {
            case AB1568_ANC_INDEX.ANC_OFF:
                resultIndex = LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
                break;
            case AB1568_ANC_INDEX.ANC_FILTER_1:
                resultIndex = LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
                break;
            case AB1568_ANC_INDEX.ANC_FILTER_2:
                resultIndex = LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
                break;
            case AB1568_ANC_INDEX.ANC_FILTER_3:
                resultIndex = LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
                break;
            case AB1568_ANC_INDEX.ANC_FILTER_4:
                resultIndex = LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
                break;
            case AB1568_ANC_INDEX.HYBRID_PASSTHRU_FILTER_1:
                resultIndex = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough1.ordinal();
                break;
            case AB1568_ANC_INDEX.HYBRID_PASSTHRU_FILTER_2:
                resultIndex = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough2.ordinal();
                break;
            case AB1568_ANC_INDEX.HYBRID_PASSTHRU_FILTER_3:
                resultIndex = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough3.ordinal();
                break;
            case AB1568_ANC_INDEX.PASSTHRU_FILTER_1:
                resultIndex = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
                break;
            case AB1568_ANC_INDEX.PASSTHRU_FILTER_2:
                resultIndex = LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
                break;
            case AB1568_ANC_INDEX.PASSTHRU_FILTER_3:
                resultIndex = LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
                break;
        }
        return resultIndex;
    }

    /**
     * Reverse of queryCustomFilter: filter is a UI_ANC_FILTER ordinal, and a value outside the
     * enum's range throws ArrayIndexOutOfBoundsException. The new gain replaces only the slot for
     * the chosen filter kind. For example, PassThrough2 gives chip index 10 and sets the
     * passthrough gain while the ANC gain keeps its old value; OFF changes neither gain.
     */
    protected final int queryLorvevelFilterAndSetSetting(int filter, double gain) {
        int index = 0;

        double ancGain = mSdkAncSettings.getAncGain();
        double passthruGain = mSdkAncSettings.getPassthruGain();

        LorvevelAncSettings.UI_ANC_FILTER uiFilter = LorvevelAncSettings.UI_ANC_FILTER.values()[filter];
        switch (uiFilter) {
            case OFF:
                index = 0;
                break;
            case ANC1:
                index = 1;
                ancGain = gain;
                break;
            case ANC2:
                index = 2;
                ancGain = gain;
                break;
            case ANC3:
                index = 3;
                ancGain = gain;
                break;
            case ANC4:
                index = 4;
                ancGain = gain;
                break;
            case HybridPassThrough1:
                index = 5;
                passthruGain = gain;
                break;
            case HybridPassThrough2:
                index = 6;
                passthruGain = gain;
                break;
            case HybridPassThrough3:
                index = 7;
                passthruGain = gain;
                break;
            case PassThrough1:
                index = 9;
                passthruGain = gain;
                break;
            case PassThrough2:
                index = 10;
                passthruGain = gain;
                break;
            case PassThrough3:
                index = 11;
                passthruGain = gain;
                break;
        }

        // All five fields are written even for OFF, so the requested UI filter and gain are kept
        // alongside the chip index and both gains.
        mSdkAncSettings.setAncGain(ancGain);
        mSdkAncSettings.setPassthruGain(passthruGain);
        mSdkAncSettings.setAncPassthruFilter(index);
        mSdkAncSettings.setGain(gain);
        mSdkAncSettings.setFilter(filter);
        return index;
    }

    /**
     * Chip-side filter indexes. 8 has no entry, so the plain passthrough filters start at 9.
     */
    private class AB1568_ANC_INDEX {
        public static final int ANC_OFF = 0;

        public static final int ANC_FILTER_1 = 1;
        public static final int ANC_FILTER_2 = 2;
        public static final int ANC_FILTER_3 = 3;
        public static final int ANC_FILTER_4 = 4;

        public static final int HYBRID_PASSTHRU_FILTER_1 = 5;
        public static final int HYBRID_PASSTHRU_FILTER_2 = 6;
        public static final int HYBRID_PASSTHRU_FILTER_3 = 7;

        public static final int PASSTHRU_FILTER_1 = 9;
        public static final int PASSTHRU_FILTER_2 = 10;
        public static final int PASSTHRU_FILTER_3 = 11;
    }
    //endregion
    //region MultiAI Function (MmiListener)

    @Override
    public final void getMultiAIStatus(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getMultiAIStatus-begin");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, listener); // Set GET MULTI AI STATUS
        mLorvevelSDK.addFlow(flowObj);
        gLogger.d(TAG, "function = getMultiAIStatus-end");
    }

    /**
     * Earbuds without a partner are cancelled. Otherwise notifyGetVaIndex receives the agent's
     * index and, when a partner exists, the partner's index, and compares the two.
     */
    public final void doGetMultiAiStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetMultiAiStatus-begin");
        if (mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS && !mIsPartnerExisting) {
            // Earbuds need to check partner
            String errorMsg = "Partner is not found.";
            updateCancelResult(flowObj, errorMsg);
            gLogger.d(TAG, "error = doGetMultiAiStatus: " + errorMsg);
            gLogger.d(TAG, "function = doGetMultiAiStatus-end");
            return;
        }
        mLorvevelMmiMgr.getVaIndex(true, mIsPartnerExisting);
        gLogger.d(TAG, "function = doGetMultiAiStatus-end");
    }

    @Override
    public final void setMultiAIStatus(int index, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setMultiAIStatus-begin");
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put(KEY_MULTI_AI, index); // MultiAI index

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, parameter, listener); // Set SET MULTI AI STATUS
        mLorvevelSDK.addFlow(flowObj);
        gLogger.d(TAG, "function = setMultiAIStatus-end");
    }

    /**
     * The index is stored before the partner check so that notifyReloadNv can echo it. The flow
     * completes in notifyReloadNv once the NV reload replies report success.
     */
    public final void doSetMultiAiStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetMultiAiStatus-begin");
        mSetAiIndex = (int) flowObj.getParameter().get(KEY_MULTI_AI);
        gLogger.d(TAG, "variable = Ai index: " + mSetAiIndex);

        if (mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS && !mIsPartnerExisting) {
            // Earbuds need to check partner
            String errorMsg = "Partner is not found.";
            updateCancelResult(flowObj, errorMsg);
            gLogger.d(TAG, "error = doSetMultiAiStatus: " + errorMsg);
            gLogger.d(TAG, "function = doSetMultiAiStatus-end");
            return;
        }

        // Reset before sending, so a partner success left over from an earlier set cannot complete
        // this one.
        mIsSetPartnerMultiAi = false;
        mLorvevelMmiMgr.setVaIndex((byte) mSetAiIndex, mIsPartnerExisting);
        gLogger.d(TAG, "function = doSetMultiAiStatus-end");
    }
    //endregion
    //region Gesture Function (MmiListener)
    @Override
    public final void getGestureStatus(int eventId, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put(KEY_GESTURE, eventId);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, parameter, listener); // Set GET GESTURE STATUS
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Clears the cached gesture list before asking for the key map. notifyGetKeyMap then filters
     * the refreshed list by the selector stored in the flow parameter.
     */
    public final void doGetGestureStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetGestureStatus-begin");

        // Without this clear, stale entries from a previous read could be returned or merged into
        // later writes.
        KeyActionInfo.clearGotGestureSetting();

        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);

        mLorvevelMmiMgr.getKeyMap(true, mIsPartnerExisting);

        gLogger.d(TAG, "function = doGetGestureStatus-end");
    }

    @Override
    public final void resetGestureStatus(int channel, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put(KEY_RESET_GESTURE, channel);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, parameter, listener); // Set RESET GESTURE STATUS
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Builds the gesture list to write for a reset and sends it. notifyReloadNv completes the flow
     * and then makes the written list the stored one.
     */
    public final void doResetGestureStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doResetGestureStatus-begin");
        int channel = (int) flowObj.getParameter().get(KEY_RESET_GESTURE);

        // 0xFF empties the to-set list, so the key map written below has no entries.
        if (channel == 0xFF) {
            KeyActionInfo.clearToSetGestureSetting();
        } else {

            // Resetting the partner's side requires a partner. With the agent on the right, 0xFD
            // (the odd IDs) is the partner's side; with the agent on the left, 0xFE (the even IDs)
            // is.
            gLogger.d(TAG, "variable = mIsAgentRight: " + mIsAgentRight);

            // Check Partner Exists or not , if not, return cancel
            if ((!mIsPartnerExisting && mIsAgentRight && channel == 0xFD)
                    || (!mIsPartnerExisting && !mIsAgentRight && channel == 0xFE)) {
                String errorMsg = "ResetGestureInfo to partner; but partner does not exist.";
                gLogger.d(TAG, "error = flowObj: " + errorMsg);
                updateCancelResult(flowObj, errorMsg);
                return;
            }

            // Keeps only gestures of the other parity. For 0xFE, targetStatus 0 drops the even
            // IDs, so stored IDs 2, 3, 4, 5 become 3, 5. For 0xFD, and for any other channel
            // value, the odd IDs are dropped.
            int targetStatus = (channel == 0xFE) ? 0 : 1;
            gLogger.d(TAG, "variable = Reset gesture ID: " + channel);

            gLogger.d(TAG, "variable = Got Before: gesture info: " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));

            List<LorvevelGestureInfo> combinedList = new ArrayList<>();
            for (int i = 0; i < KeyActionInfo.getGotGestureSetting().size(); i++) {
                if (KeyActionInfo.getGotGestureSetting().get(i).getGestureId() % 2 != targetStatus)
                    combinedList.add(KeyActionInfo.getGotGestureSetting().get(i));
            }

            KeyActionInfo.setToSetGestureSetting(combinedList);
        }

        gLogger.d(TAG, "variable = To set after Combined: gesture info: " + getGestureInfoListString(KeyActionInfo.getToSetGestureSetting()));

        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
        mLorvevelMmiMgr.setKeyMap(true, mIsPartnerExisting);
        gLogger.d(TAG, "function = doResetGestureStatus-end");
    }

    @Override
    public final void setGestureStatus(List<LorvevelGestureSettings> gestureSetting, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put(KEY_GESTURE_LIST, gestureSetting);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, parameter, listener); // Set SET GESTURE STATUS
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Merges the caller's gestures with the last key map read and writes the result.
     * notifyReloadNv completes the flow.
     */
    public final void doSetGestureStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetGestureStatus-begin");
        // The element type is unchecked; the list must hold LorvevelGestureSettings.
        List<LorvevelGestureSettings> toSetGestureSetting = (List<LorvevelGestureSettings>) flowObj.getParameter().get(KEY_GESTURE_LIST);

        gLogger.d(TAG, "state = From API: gesture info: " + getGestureInfoListString(ConvertToGestureInfo(toSetGestureSetting)));
        gLogger.d(TAG, "state = Got Before: gesture info: " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));

        // The request replaces the to-set list first, so the partner check below looks only at the
        // requested IDs.
        KeyActionInfo.setToSetGestureSetting(ConvertToGestureInfo(toSetGestureSetting));

        // Without a partner, every requested gesture must belong to the agent's side.
        // IsSetGestureToExistChannel checks this by ID parity.
        if (!mIsPartnerExisting && !IsSetGestureToExistChannel(KeyActionInfo.getToSetGestureSetting())) {
            String errorMsg = "SetGestureInfo to partner; but partner does not exist.";
            gLogger.d(TAG, "error = SetGestureStatus: " + errorMsg);
            updateCancelResult(flowObj, errorMsg);
            return;
        }

        // Appends each stored gesture whose ID is not in the request. With stored (2,a),(3,b) and
        // request (2,c), the list written is (2,c),(3,b).
        for (int i = 0; i < KeyActionInfo.getGotGestureSetting().size(); i++) {
            boolean isExist = true;
            for (int j = 0; j < toSetGestureSetting.size(); j++) {
                if (toSetGestureSetting.get(j).getGestureId() == KeyActionInfo.getGotGestureSetting().get(i).getGestureId()) {
                    isExist = false;
                    break;
                }
            }
            if (isExist)
                KeyActionInfo.addToSetGestureSetting(KeyActionInfo.getGotGestureSetting().get(i));
        }

        gLogger.d(TAG, "state = To set after Combined: gesture info: " + getGestureInfoListString(KeyActionInfo.getToSetGestureSetting()));
        gLogger.d(TAG, "state = mIsPartnerExisting: " + mIsPartnerExisting);

        // The combined list is sent with the partner flag. notifyReloadNv reports it as the result
        // once the final reload succeeds.
        mLorvevelMmiMgr.setKeyMap(true, mIsPartnerExisting);
        gLogger.d(TAG, "function = doSetGestureStatus-end");
    }

    /**
     * Copies only the gesture and action IDs into library gesture objects, keeping the same order.
     */
    final List<LorvevelGestureInfo> ConvertToGestureInfo(List<LorvevelGestureSettings> inputList) {
        List<LorvevelGestureInfo> GestureInfoList = new ArrayList<>();
        for (int i = 0; i < inputList.size(); i++) {
            LorvevelGestureInfo info = new LorvevelGestureInfo(inputList.get(i).getGestureId(), inputList.get(i).getActionId());
            GestureInfoList.add(info);
        }
        return GestureInfoList;
    }

    /**
     * Builds a log string such as "<GestureID,ActionID> <2,5> <3,7> ". A null or empty input gives
     * "null".
     */
    final String getGestureInfoListString(List<LorvevelGestureInfo> gestureInfoList) {
        if (gestureInfoList != null && gestureInfoList.size() != 0) {
            String temp = "";
            temp += "<GestureID,ActionID> ";
            for (LorvevelGestureInfo info : gestureInfoList)
                temp += "<" + info.getGestureId() + "," + info.getActionId() + "> ";
            return temp;
        }
        return "null";
    }

    /**
     * Returns true when every ID belongs to the agent's side. With the agent on the right any odd
     * ID fails; with the agent on the left any even ID fails. An empty list returns true.
     */
    final boolean IsSetGestureToExistChannel(List<LorvevelGestureInfo> gestureInfoList) {
        if (mIsAgentRight) {
            for (int i = 0; i < gestureInfoList.size(); i++) {
                if (gestureInfoList.get(i).getGestureId() % 2 == 1) {
                    return false;
                }
            }
        } else {
            for (int i = 0; i < gestureInfoList.size(); i++) {
                if (gestureInfoList.get(i).getGestureId() % 2 == 0) {
                    return false;
                }
            }
        }
        return true;
    }
    //endregion

    //region Sealing Function (MmiListener)
    @Override
    public final void getSealingStatus(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SEALING_STATUS, LorvevelMessageID.SEALING_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Requires both earbuds and refuses headsets. The leak detection answer arrives in
     * notifyLeakageDetectionStatus.
     */
    public final void doGetSealingStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetSealingStatus-begin");
        if (!mIsPartnerExisting) {
            String errorMsg = "Please check both of earbuds exist.";
            gLogger.d(TAG, "error = doGetSealingStatus: " + errorMsg);
            updateCancelResult(flowObj, errorMsg);
            return;
        }

        if (mLorvevelSDK.getDeviceType() == DeviceType.HEADSET) {
            String errorMsg = "Headset doesn't support getSealingStatus. Please use Earbuds instead.";
            gLogger.d(TAG, "error = doGetSealingStatus: " + errorMsg);
            updateCancelResult(flowObj, errorMsg);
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
     * Asks for the agent's level and, if the flow was stamped with a partner, for the partner's
     * level as well. OnBattery completes the flow after the last expected reply.
     */
    public final void doGetBatteryInfo(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetBatteryInfo-begin");
        mLorvevelMmiMgr.getBattery(AgentPartnerEnum.AGENT.getId());

        // Check partner exist / not
        if (flowObj.isPartnerExisting()) {
            // The flow's stamped flag is used here instead of the live field, and OnBattery uses
            // the same stamp, so both sides agree on how many replies to expect.
            mLorvevelMmiMgr.getBattery(AgentPartnerEnum.PARTNER.getId());
        }
        gLogger.d(TAG, "function = doGetBatteryInfo-end");
    }
    //endregion

    //region Smart Switch Function (MmiListener)
    @Override
    public final void getSmartSwitchStatus(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, listener); // Set GET SMART SWITCH STATUS
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * notifyGameModeState turns the reply byte into the 1/2 codes that the set method accepts.
     */
    public final void doGetSmartSwitchStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetSmartSwitchStatus-begin");
        mLorvevelMmiMgr.getGameModeState();
        gLogger.d(TAG, "function = doGetSmartSwitchStatus-end");
    }

    @Override
    public final void setSmartSwitchStatus(int smartswitchStatus, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put(SMART_SWITCH_STATUS, smartswitchStatus);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, parameter, listener); // Set SET SMART SWITCH STATUS
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetSmartSwitchStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetSmartSwitchStatus-begin");
        int smartswitchStatus = (int) flowObj.getParameter().get(SMART_SWITCH_STATUS);
        // 1: audio; 2: game
        if (smartswitchStatus == 1) {
            // Audio maps to game mode off and game maps to game mode on.
            mLorvevelMmiMgr.setGameModeState(false);
        } else if (smartswitchStatus == 2) {
            mLorvevelMmiMgr.setGameModeState(true);
        } else {
            // Any other value sends nothing and cancels the flow.
            updateCancelResult(flowObj, "Unsupported smart switch status: " + smartswitchStatus);
        }
        gLogger.d(TAG, "function = doSetSmartSwitchStatus-end");
    }
    //endregion

    //region Custom Function (MmiListener)
    @Override
    public final void sendCustomCommand(LorvevelCmdSettings settings, LorvevelDeviceListener listener) {
        // send custom commands
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put(SEND_CUSTOM_CMD, settings.getCommand());
        parameter.put(RESP_CUSTOM_TYPE, settings.getRespType());

        // Send Custom Command
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SEND_CUSTOM_CMD, LorvevelMessageID.SEND_CUSTOM_CMD, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Sends the raw bytes exactly as given. The device's reply completes the flow through
     * notifyCustomResp.
     */
    public final void doSendCustomCommand(FlowObj flowObj) {
        byte[] customCmd = (byte[]) flowObj.getParameter().get(SEND_CUSTOM_CMD);
        // The cast to byte requires the stored object to be a Byte.
        byte customRespType = (byte) flowObj.getParameter().get(RESP_CUSTOM_TYPE);

        mLorvevelMmiMgr.sendCustomCommand(customCmd, customRespType);
    }
    //endregion

    //region Share Mode (MmiListener1568)
    @Override
    public final void getShareModeState(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SHARE_MODE_STATE, LorvevelMessageID.SHARE_MODE_STATE, listener); // Set GET SHARE_MODE STATUS
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * The reply arrives in notifyShareModeState, which completes the flow.
     */
    public final void doGetShareModeState(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetShareModeState-begin");
        mLorvevelMmiMgr1568.getShareModeState();
        gLogger.d(TAG, "function = doGetShareModeState-end");
    }

    @Override
    public final void setShareMode(byte onOff, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put(SHARE_MODE_ONOFF, onOff);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SHARE_MODE, LorvevelMessageID.SHARE_MODE_STATE, parameter, listener); // Set SET SHARE_MODE STATUS
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * onOff is passed through unchanged. notifySetShareModeStatus completes the flow.
     */
    public final void doSetShareMode(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetShareMode-begin");
        byte onOff = (byte) flowObj.getParameter().get(SHARE_MODE_ONOFF);

        mLorvevelMmiMgr1568.setShareMode(onOff);
        gLogger.d(TAG, "function = doSetShareMode-end");
    }
    //endregion

    //region Touch Control (MmiListener1568)
    @Override
    public final void getTouchStatus(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_TOUCH_STATUS, LorvevelMessageID.TOUCH_STATUS, listener); // Set GET TOUCH STATUS
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * notifyTouchOnOff answers with the current value.
     */
    public final void doGetTouchStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetTouchStatus-begin");
        mLorvevelMmiMgr1568.getTouchStatus();
        gLogger.d(TAG, "function = doGetTouchStatus-end");
    }

    @Override
    public final void setTouchStatus(int touchOnOff, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<>();
        // 0: OFF; 1: ON
        parameter.put(TOUCH_STATUS, touchOnOff);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_TOUCH_STATUS, LorvevelMessageID.TOUCH_STATUS, parameter, listener); // Set SET TOUCH STATUS
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetTouchStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetTouchStatus-begin");
        int touchOnOff = (int) flowObj.getParameter().get(TOUCH_STATUS);

        // 0: OFF; 1: ON
        if (touchOnOff == 0) {
            mLorvevelMmiMgr1568.setTouchStatus(false);
        } else if (touchOnOff == 1) {
            mLorvevelMmiMgr1568.setTouchStatus(true);
        } else {
            // Any value other than 0 or 1 sends nothing and cancels the flow.
            updateCancelResult(flowObj, "Unsupported touch status: " + touchOnOff);
        }
        gLogger.d(TAG, "function = doSetTouchStatus-end");
    }
    //endregion

    //region AdvancedPassthrough Control (MmiListener1568)
    @Override
    public final void getAdvancedPassthroughStatus(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ADVANCED_PASSTHROUGH_STATUS, LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS, listener); // Set GET ADVANCED_PASSTHROUGH STATUS
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetAdvancedPassthroughStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetAdvancedPassthroughStatus-begin");
        mLorvevelMmiMgr1568.getAdvancedPassthroughStatus();
        gLogger.d(TAG, "function = doGetAdvancedPassthroughStatus-end");
    }

    @Override
    public final void setAdvancedPassthroughStatus(int advancedPassthroughOnOff, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<>();
        // 0: OFF; 1: ON
        parameter.put(ADVANCED_PASSTHROUGH_STATUS, advancedPassthroughOnOff);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ADVANCED_PASSTHROUGH_STATUS, LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS, parameter, listener); // Set SET ADVANCED_PASSTHROUGH STATUS
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetAdvancedPassthroughStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetAdvancedPassthroughStatus-begin");
        int advancedPassthroughOnOff = (int) flowObj.getParameter().get(ADVANCED_PASSTHROUGH_STATUS);
        // 0: OFF; 1: ON
        if (advancedPassthroughOnOff == 0) {
            mLorvevelMmiMgr1568.setAdvancedPassthroughStatus(false);
        } else if (advancedPassthroughOnOff == 1) {
            mLorvevelMmiMgr1568.setAdvancedPassthroughStatus(true);
        }
        gLogger.d(TAG, "function = doSetAdvancedPassthroughStatus-end");
    }
    //endregion

    //region Auto Play/Pause Function (MmiListener1568)
    @Override
    public final void getAutoPlayPauseStatus(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getAutoPlayPauseStatus");

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, listener); // Set GET AUTO PAUSE STATUS
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * notifyIrOnOff reports the reply as a boolean.
     */
    public final void doGetAutoPlayPauseStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetAutoPlayPauseStatus-begin");
        mLorvevelMmiMgr1568.getAutoPlayPauseStatus();
        gLogger.d(TAG, "function = doGetAutoPlayPauseStatus-end");
    }

    @Override
    public final void setAutoPlayPauseStatus(boolean AutoPlayPauseStatus, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setAutoPlayPauseStatus: enableOrNot: " + AutoPlayPauseStatus);

        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put(KEY_AUTO_PAUSE_ONOFF, AutoPlayPauseStatus);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, parameter, listener); // Set SET AUTO PAUSE STATUS
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetAutoPlayPauseStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetAutoPlayPauseStatus-begin");
        boolean enableOrNot = (boolean) flowObj.getParameter().get(KEY_AUTO_PAUSE_ONOFF);

        mLorvevelMmiMgr1568.setAutoPlayPauseStatus(enableOrNot);
        gLogger.d(TAG, "function = doSetAutoPlayPauseStatus-end");
    }
    //endregion

    //region Auto PowerOff Function (MmiListener1568)
    @Override
    public final void getAutoPowerOffStatus(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getAutoPowerOffStatus");

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_AUTO_POWER_OFF_STATUS, LorvevelMessageID.AUTO_POWER_OFF, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetAutoPowerOffStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetAutoPowerOffStatus-begin");

        mLorvevelMmiMgr1568.getAutoPowerOffStatus();
        gLogger.d(TAG, "function = doGetAutoPowerOffStatus-end");
    }

    @Override
    public final void setAutoPowerOffStatus(int intervalMins, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setAutoPowerOffStatus: autoPowerOff: " + intervalMins);
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put(KEY_AUTO_POWER_OFF_INTERVAL, intervalMins);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_AUTO_POWER_OFF_STATUS, LorvevelMessageID.AUTO_POWER_OFF, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Converts minutes to seconds: 30 becomes 1800. Zero or a negative interval sends
     * enabled=false. notifySetAutoPowerOffStatus then echoes the requested minutes, not seconds.
     */
    public final void doSetAutoPowerOffStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetAutoPowerOffStatus-begin");
        int intervalMins = (int) flowObj.getParameter().get(KEY_AUTO_POWER_OFF_INTERVAL);
        int intervalSecs = intervalMins * 60;

        mLorvevelMmiMgr1568.setAutoPowerOffStatus(intervalSecs > 0, intervalSecs);
        gLogger.d(TAG, "function = doSetAutoPowerOffStatus-end");
    }
    //endregion

    //region Sidetone Function (MmiListener1568)
    @Override
    public final void getSidetoneState(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getSidetoneStatus");

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SIDETONE_STATUS, LorvevelMessageID.SIDETONE_STATUS, listener); // Set GET SIDETONE STATUS
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Sends the on/off state and then the level, both from one LorvevelSidetoneInfo.
     */
    public final void doSetSidetoneStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetSidetoneStatus-begin");
        LorvevelSidetoneInfo info = (LorvevelSidetoneInfo) flowObj.getParameter().get(KEY_SIDETONE_INFO);

        mLorvevelMmiMgr1568.setSidetoneState(info.isOn());

        mLorvevelMmiMgr1568.setSidetoneLevel(info.getLevel());
        gLogger.d(TAG, "function = doSetSidetoneStatus-end");
    }

    @Override
    public final void setSidetoneState(LorvevelSidetoneInfo settings, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setSidetoneStatus: isOn: " + settings.isOn() + "; level: " + settings.getLevel());

        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put(KEY_SIDETONE_INFO, settings);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SIDETONE_STATUS, LorvevelMessageID.SIDETONE_STATUS, parameter, listener); // Set SET SIDETONE STATUS
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Requests the state before the level. notifySidetoneState only caches the flag, and
     * notifySidetoneLevel builds the result from that cache plus the level, so the state reply
     * must arrive first for the result to be current.
     */
    public final void doGetSidetoneStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetSidetoneStatus-begin");
        mLorvevelMmiMgr1568.getSidetoneState();

        mLorvevelMmiMgr1568.getSidetoneLevel();
        gLogger.d(TAG, "function = doGetSidetoneStatus-end");
    }

    //endregion

    @Override
    public void getGameChatMixRatio(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getGameChatMixRatio");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_GAME_CHAT_MIX_RATIO, LorvevelMessageID.GAME_CHAT_MIX_RATIO, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetGameChatMixRatio(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetGameChatMixRatio-begin");
        mLorvevelMmiMgr1568.getGameChatMixRatio();
        gLogger.d(TAG, "function = doGetGameChatMixRatio-end");
    }

    @Override
    public void setGameChatMixRatio(int value, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setGameChatMixRatio");
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put(KEY_GAME_CHAT_MIX_RATIO, value);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_GAME_CHAT_MIX_RATIO, LorvevelMessageID.GAME_CHAT_MIX_RATIO, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Accepts 0 to 20 inclusive. 20 is sent, while 21 or -1 cancels with a formatted message.
     */
    public final void doSetGameChatMixRatio(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetGameChatMixRatio-begin");
        int value = (int) flowObj.getParameter().get(KEY_GAME_CHAT_MIX_RATIO);
        if (value > 20 || value < 0) {
            String errorMsg = String.format("SetGameChatMixRatio: invalid value = %d.", value);
            gLogger.d(TAG, "error = " + errorMsg);
            updateCancelResult(flowObj, errorMsg);
            return;
        }

        // notifyGameChatMixRatio reports the value the device returns.
        mLorvevelMmiMgr1568.setGameChatMixRatio(value);
        gLogger.d(TAG, "function = doSetGameChatMixRatio-end");
    }

    @Override
    public void getGameMicVolume(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getGameMicVolume");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_GAME_MIC_VOLUME, LorvevelMessageID.GAME_MIC_VOLUME, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetGameMicVolume(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetGameMicVolume-begin");
        mLorvevelMmiMgr1568.getGameMicVolume();
        gLogger.d(TAG, "function = doGetGameMicVolume-end");
    }

    @Override
    public void setGameMicVolume(int value, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setGameMicVolume");
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put(KEY_GAME_MIC_VOLUME, value);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_GAME_MIC_VOLUME, LorvevelMessageID.GAME_MIC_VOLUME, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Accepts 0 to 100 inclusive. Anything else cancels before a command is sent.
     */
    public final void doSetGameMicVolume(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetGameMicVolume-begin");
        int value = (int) flowObj.getParameter().get(KEY_GAME_MIC_VOLUME);
        if (value > 100 || value < 0) {
            String errorMsg = String.format("SetGameMicVolume: invalid value = %d.", value);
            gLogger.d(TAG, "error = " + errorMsg);
            updateCancelResult(flowObj, errorMsg);
            return;
        }

        mLorvevelMmiMgr1568.setGameMicVolume(value);
        gLogger.d(TAG, "function = doSetGameMicVolume-end");
    }

    @Override
    public final void startAncUserTrigger(LorvevelAncUserTriggerSettings settings, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "startAncUserTrigger-begin");

        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put(ANC_USER_TRIGGER_INPUT_PATH, settings.getInputPath());
        parameter.put(ANC_USER_TRIGGER_OUTPUT_PATH, settings.getOutputPath());

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.START_ANC_USER_TRIGGER, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
        gLogger.d(TAG, "startAncUserTrigger-end");
    }

    /**
     * Checks everything before touching the device. It cancels if the manager requires a partner
     * and the SDK-wide flag shows none, if AncUserTriggerUtils.init rejects the two paths
     * (appending the library's error text), or if the parameter file check fails.
     */
    public final void doStartAncUserTrigger(FlowObj flowObj) {
        gLogger.d(TAG, "doStartAncUserTrigger-begin");

        String inputPath = (String) flowObj.getParameter().get(ANC_USER_TRIGGER_INPUT_PATH);
        String outputPath = (String) flowObj.getParameter().get(ANC_USER_TRIGGER_OUTPUT_PATH);

        // check partner exist
        if (getLorvevelAncMgr().checkPartnerStatusBeforeAncUserTrigger() && !mLorvevelSDK.gIsPartnerExisting) {
            String tempMsg = "ANC user trigger init fail, please check partner is connected.";
            gLogger.d(TAG, "StartAncUserTrigger: " + tempMsg);
            updateCancelResult(flowObj, tempMsg);
            return;
        }

        // lib, check path
        if (!AncUserTriggerUtils.init(inputPath, outputPath)) {
            String tempMsg = "ANC user trigger init fail, " + AncUserTriggerUtils.gAncUserTriggerErrorMsg;
            gLogger.d(TAG, "StartAncUserTrigger: " + tempMsg);
            updateCancelResult(flowObj, tempMsg);
            return;
        }

        // lib, version
        int libVersion = AncUserTriggerUtils.getLibVersion();
        gLogger.d(TAG, "lib_version = " + libVersion);

        // lib, file check
        int check_file_status = AncUserTriggerUtils.checkInputParaFile();
        gLogger.d(TAG, "check_file_status = " + check_file_status);

        // A return of 1 means a parameter error and 2 means a version error in the parameter file.
        // Any other value lets the run start.
        if (check_file_status == 1) {
            String tempMsg = "ANC user trigger init fail, parameters error in ut_para.txt file.";
            updateCancelResult(flowObj, tempMsg);
            return;
        } else if (check_file_status == 2) {
            String tempMsg = "ANC user trigger init fail, version error in ut_para.txt file.";
            updateCancelResult(flowObj, tempMsg);
            return;
        }

        // Starts the run with the partner flag and the agent's side. notifyAncUserTriggerResult
        // completes the flow.
        mLorvevelAncMgr.startAncUserTrigger(mIsPartnerExisting, mIsAgentRight);

        gLogger.d(TAG, "doStartAncUserTrigger-end");
    }

    /**
     * Unlike the other requests, the stop is sent right away through the SDK's current device
     * control, ahead of any queued flows. The cast requires that control to be an
     * AB1568DeviceControl. The queued flow only reports the stored boolean.
     */
    @Override
    public final void stopAncUserTrigger(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "stopAncUserTrigger-begin");
        AB1568DeviceControl mAbControl = (AB1568DeviceControl) mLorvevelSDK.getLorvevelDeviceControl();
        mStopAncUserTriggerResult = mAbControl.getLorvevelAncMgr().stopAncUserTrigger();

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.STOP_ANC_USER_TRIGGER, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
        gLogger.d(TAG, "stopAncUserTrigger-end");
    }

    /**
     * Reports success with content true when the stop returned true; otherwise cancels the flow as
     * not running.
     */
    public final void doStopAncUserTrigger(FlowObj flowObj) {
        gLogger.d(TAG, "doStopAncUserTrigger-begin");
        LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
        lorvevelMsg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);

        if (mStopAncUserTriggerResult) {
            lorvevelMsg.setMsgContent(true);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
        } else {
            String tempMsg = "ANC user trigger isn't running.";
            updateCancelResult(flowObj, tempMsg);
        }
        gLogger.d(TAG, "doStopAncUserTrigger-end");
    }

    @Override
    public final void restoreAncUserTriggerCoef(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "restoreAncUserTriggerCoef-begin");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.RESTORE_ANC_USER_TRIGGER_COEF, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
        gLogger.d(TAG, "restoreAncUserTriggerCoef-end");
    }

    /**
     * Restores the factory coefficients. OnAncTurnOn completes the flow with status 1 and the
     * current user-trigger filter index.
     */
    public final void doRestoreAncUserTriggerCoef(FlowObj flowObj) {
        gLogger.d(TAG, "doRestoreAncUserTriggerCoef-begin");
        mLorvevelAncMgr.updateAncUserTriggerResultAsFactory(mIsPartnerExisting);
        gLogger.d(TAG, "doRestoreAncUserTriggerCoef-end");
    }

    @Override
    public final void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings settings, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "updateAncUserTriggerCoef-begin");
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put(LEFT_USER_UNAWARE_THRESHOLD, settings.getLeftAncOffset());
        parameter.put(RIGHT_USER_UNAWARE_THRESHOLD, settings.getRightAncOffset());
        parameter.put(LEFT_USER_TRIGGER_COEF, settings.getLeftAncData());
        parameter.put(RIGHT_USER_TRIGGER_COEF, settings.getRightAncData());

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.UPDATE_ANC_USER_TRIGGER_COEF, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
        gLogger.d(TAG, "updateAncUserTriggerCoef-end");
    }

    /**
     * Copies the offsets and coefficient bytes into the library settings object. OnAncTurnOn
     * echoes the same parameters back with status 0.
     */
    public final void doUpdateAncUserTriggerCoef(FlowObj flowObj) {
        gLogger.d(TAG, "doUpdateAncUserTriggerCoef-begin");
        AncUserTriggerSettings settings = new AncUserTriggerSettings();
        byte[] leftAncData, rightAncData;

        // Unboxing throws if a key is missing, so the map must have been built by
        // updateAncUserTriggerCoef.
        settings.setLeftAncOffset((int) flowObj.getParameter().get(LEFT_USER_UNAWARE_THRESHOLD));
        settings.setRightAncOffset((int) flowObj.getParameter().get(RIGHT_USER_UNAWARE_THRESHOLD));

        leftAncData = (byte[]) flowObj.getParameter().get(LEFT_USER_TRIGGER_COEF);
        rightAncData = (byte[]) flowObj.getParameter().get(RIGHT_USER_TRIGGER_COEF);

        settings.setLeftAncData(leftAncData);
        settings.setRightAncData(rightAncData);
        mLorvevelAncMgr.updateAncUserTriggerCoef(mIsPartnerExisting, settings);
        gLogger.d(TAG, "doUpdateAncUserTriggerCoef-end");
    }

    @Override
    public final void getEarCanalCompensationStatus(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "getEarCanalCompensationStatus-begin");
        // The flow carries ANC_USER_TRIGGER_STATUS as its ID, and cancel, fail and timeout
        // messages inherit it. Success messages use EAR_CANAL_COMPENSATION_STATUS instead.
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
        gLogger.d(TAG, "getEarCanalCompensationStatus-end");
    }

    /**
     * Starts from a fresh info object so that values from an earlier get or set do not carry over.
     * notifyEarCanalCompensationStatus compares against the current filter that notifyAncStatus
     * records during this flow, and then completes it.
     */
    public final void doGetEarCanalCompensationStatus(FlowObj flowObj) {
        gLogger.d(TAG, "doGetEarCanalCompensationStatus-begin");
        // clean command
        mEarCanalCompensationInfo = new LorvevelEarCanalCompensationInfo();
        // get status
        mLorvevelAncMgr.getEarCanalCompensationStatus(true);
        gLogger.d(TAG, "doGetEarCanalCompensationStatus-end");
    }

    @Override
    public final void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo earCanalCompensationInfo, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "setEarCanalCompensationStatus-begin");
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put(EAR_CANAL_COMPENSATION_STATUS, earCanalCompensationInfo);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_EAR_CANAL_COMPENSATION_STATUS, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
        gLogger.d(TAG, "setEarCanalCompensationStatus-end");
    }

    /**
     * Keeps the existing info and overwrites only the requested on/off, then reads the
     * compensation status. notifyEarCanalCompensationStatus decides which filter to apply, and
     * OnAncTurnOn reports the outcome.
     */
    public final void doSetEarCanalCompensationStatus(FlowObj flowObj) {
        gLogger.d(TAG, "doSetEarCanalCompensationStatus-begin");
        LorvevelEarCanalCompensationInfo requestInfo = (LorvevelEarCanalCompensationInfo) flowObj.getParameter().get(EAR_CANAL_COMPENSATION_STATUS);

        mEarCanalCompensationInfo.setEarCanalCompensationOnOff(requestInfo.getEarCanalCompensationOnOff());
        mLorvevelAncMgr.getEarCanalCompensationStatus(false);
        gLogger.d(TAG, "doSetEarCanalCompensationStatus-end");
    }

    @Override
    public final void getEnvironmentDetectionInfo(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getEnvironmentDetectionInfo");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO, LorvevelMessageID.ENVIRONMENT_DETECTION_INFO, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Asks for the detection status first. notifyEnvironmentDetectionStatus fails this flow if
     * that status carries an error code; otherwise notifyEnvironmentDetectionInfo completes it
     * with the info.
     */
    public final void doGetEnvironmentDetectionInfo(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetEnvironmentDetectionInfo-begin");
        mLorvevelAncMgr.getEnvironmentDetectionStatus();
        mLorvevelAncMgr.getEnvironmentDetectionInfo();
        gLogger.d(TAG, "function = doGetEnvironmentDetectionInfo-end");
    }

    @Override
    public final void getEnvironmentDetectionStatus(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getEnvironmentDetectionStatus");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_STATUS, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetEnvironmentDetectionStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetEnvironmentDetectionStatus-begin");
        mLorvevelAncMgr.getEnvironmentDetectionStatus();
        gLogger.d(TAG, "function = doGetEnvironmentDetectionStatus-end");
    }

    @Override
    public final void setEnvironmentDetectionStatus(int status, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setEnvironmentDetectionStatus");
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put(KEY_ENVIRONMENT_DETECTION_STATUS, status);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ENVIRONMENT_DETECTION_STATUS, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetEnvironmentDetectionStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetEnvironmentDetectionStatus-begin");
        int status = (int) flowObj.getParameter().get(KEY_ENVIRONMENT_DETECTION_STATUS);

        // Only 0 and 1 are sent. Any other value cancels the flow.
        if (status == 0) {
            mLorvevelAncMgr.setEnvironmentDetectionStatus(false);
        } else if (status == 1) {
            mLorvevelAncMgr.setEnvironmentDetectionStatus(true);
        } else {
            updateCancelResult(flowObj, "Unsupported environment detection status: " + status);
        }

        gLogger.d(TAG, "function = doSetEnvironmentDetectionStatus-end");
    }

    // Chip not supportive
    @Override
    public final void getPairingModeState(LorvevelDeviceListener listener) {
        // Like every "Not Support" method below, this only logs. No flow is queued and the
        // listener is never called.
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void setPairingModeState(int OnOff, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void getLinkHistory(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void setDeviceLink(byte[] address, int linktype, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void getSealingStatusWithMusic(String audioFilePath, LorvevelDeviceListener listener) {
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
    public final void setAdaptiveEqDetectionStatus(int startOnOff, LorvevelDeviceListener listener) {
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
    public final void setAdaptiveEqOutOfEarDetectionStatus(int onoff, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getAdaptiveEqSuspendUpdateStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void setAdaptiveEqSuspendedUpdateStatus(int onoff, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getFullAdaptiveAncStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void setFullAdaptiveAncStatus(int onoff, LorvevelFullAdaptiveAncInfo lorvevelFullAdaptiveAncInfo, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getFullAdaptiveAncPerformance(int agent_partner, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void scanLeAudioBroadcastSource(int timeout, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void selectLeAudioBroadcastSource(LorvevelLeAudioBroadcastSource source, LorvevelDeviceListener listener) {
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
    public final void setLeAudioBroadcastCode(byte[] code, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getAudioFeatureCapability(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    // NV key and DSP
    @Override
    public void setNvkeyInfo(LorvevelNvkeyInfo info, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public void getNvkeyInfo(boolean isDump, short vid, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public void suspendDsp(boolean isPartner, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public void resumeDsp(boolean isPartner, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    //region MMI Listener ResponseStatus (MmiListener)
    @Override
    public final void OnRespSuccess(String stageName) {
        // handled stages: MmiStageFindMe, MmiStageSetClassicDeviceName, MmiStageSetClassicDeviceNameRelay, MmiStage_WriteNV

        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        // Stage names not handled below are ignored, and a success that arrives with no running
        // flow is dropped.
        if (flowObj == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        // Caches the channel and behavior of the request that just succeeded, so doGetFindMyBuds
        // can later return them.
        if (stageName.equals("MmiStageFindMe")) {
            gLogger.d(TAG, "state = OnRespSuccess - MmiStageFindMe");
            LorvevelMyBudsInfo myBuds = new LorvevelMyBudsInfo();

            if (mLorvevelSDK.mRunningFlow != null) {
                mFindMeChannel = (int) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_DEVICE_CHANNEL);
                mFindMeState = (int) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_BEHAVIOR);
                myBuds.setTargetDeviceChannel(mFindMeChannel);
                myBuds.setBehavior(mFindMeState);
            }

            LorvevelMyBudsMsg lorvevelMsg = new LorvevelMyBudsMsg(myBuds);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
        } else if (!mIsPartnerExisting && stageName.equals("MmiStageSetClassicDeviceName")) {
            gLogger.d(TAG, "state = OnRespSuccess - SetClassicDeviceName");
            LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
            lorvevelMsg.setMessageId(LorvevelMessageID.DEVICE_NAME);
            if ((mLorvevelSDK.mRunningFlow != null)) {
                lorvevelMsg.setMsgContent((String) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_DEVICE_NAME));
            }
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
        } else if (mIsPartnerExisting && stageName.equals("MmiStageSetClassicDeviceNameRelay")) {
            gLogger.d(TAG, "state = OnRespSuccess - SetClassicDeviceNameRelay");
            LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
            lorvevelMsg.setMessageId(LorvevelMessageID.DEVICE_NAME);
            if ((mLorvevelSDK.mRunningFlow != null)) {
                lorvevelMsg.setMsgContent((String) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_DEVICE_NAME));
            }

            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
        } else if (stageName.equals("MmiStage_WriteNV")) {
            gLogger.d(TAG, "state = OnRespSuccess - MmiStage_WriteNV");
            if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ANC_SETTINGS) {
                LinkedList<LorvevelAncSettings> ancList = new LinkedList<>();
                ancList.add(mSdkAncSettings);

                LorvevelAncStatusMsg lorvevelMsg = new LorvevelAncStatusMsg(ancList);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
            }
        }
    }

    /**
     * Ends the running flow with STATUS_TIMEOUT and the content "TIMEOUT: " plus the flow type,
     * under the flow's own message ID.
     */
    @Override
    public final void onResponseTimeout() {
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg lorvevelMsg = null;

        if (mLorvevelSDK.mRunningFlow != null) {
            gLogger.d(TAG, "error = onResponseTimeout: " + mLorvevelSDK.mRunningFlow.getFlowEnum());
            lorvevelMsg = new LorvevelBaseMsg();
            lorvevelMsg.setMessageId(mLorvevelSDK.mRunningFlow.getMsgID());
            lorvevelMsg.setMsgContent("TIMEOUT: " + mLorvevelSDK.mRunningFlow.getFlowEnum());
        }

        // lorvevelMsg can only be null if the running flow was cleared between the two reads above.
        updateResult(LorvevelStatusCode.STATUS_TIMEOUT, lorvevelMsg);
    }

    /**
     * Ends the running flow with STATUS_FAIL and the manager's cause text.
     */
    @Override
    public final void onStopped(String causeStr) {
        gLogger.d(TAG, "function = onStopped: " + causeStr);
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg lorvevelMsg = null;

        if (mLorvevelSDK.mRunningFlow != null) {
            gLogger.d(TAG, "onStopped: " + mLorvevelSDK.mRunningFlow.getFlowEnum());
            lorvevelMsg = new LorvevelBaseMsg();
            lorvevelMsg.setMessageId(mLorvevelSDK.mRunningFlow.getMsgID());
            lorvevelMsg.setMsgContent("FAIL: " + causeStr);
        }

        updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelMsg);
    }
    //endregion

    //region MMI Listener State (MmiListener)
    @Override
    public final void OnFindMeState(byte mmiStage) {
        // Only logs; the find-me result comes from OnRespSuccess.
        gLogger.d(TAG, "function = OnFindMeState");
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
    }

    @Override
    public final void OnBattery(byte role, byte level) {
        gLogger.d(TAG, "function = OnBattery: role: " + role + "; level: " + level);
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        // isExisted marks the last expected reply. That is the agent's reply when the flow started
        // without a partner, or the partner's reply. With a partner, the agent's reply is stored
        // but not reported.
        boolean isExisted = false;

        //Get Agent's Battery => check partner not exist
        if (role == AgentPartnerEnum.AGENT.getId() && !(mLorvevelSDK.mRunningFlow.isPartnerExisting())) {
            isExisted = true;
        }

        // Get Partner's Battery
        else if (role == AgentPartnerEnum.PARTNER.getId()) {
            isExisted = true;
        }

        if (role == AgentPartnerEnum.AGENT.getId()) {
            mLorvevelDevice.setBatteryInfo(level);
            // With no partner, the partner level is reset to -1 so the result does not carry an
            // old value.
            if (isExisted) {
                // initial partner battery Info
                mLorvevelDevicePartner.setBatteryInfo(-1);
            }
        } else {
            mLorvevelDevicePartner.setBatteryInfo(level);
        }


        // For example, with a partner, an agent reply of 80 is only stored. A partner reply of 70
        // then reports master 80 and slave 70.
        if (isExisted) {
            if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_BATTERY_INFO) {
                LorvevelBatteryInfo lorvevelMsg = new LorvevelBatteryInfo();
                lorvevelMsg.setMasterLevel(mLorvevelDevice.getBatteryInfo());
                lorvevelMsg.setSlaveLevel(mLorvevelDevicePartner.getBatteryInfo());

                LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
                baseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
                baseMsg.setMsgContent(lorvevelMsg);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            }
        }
    }


    /**
     * This one callback completes several different flows, chosen by the running flow type. For
     * any other flow it only records the mode.
     */
    @Override
    public final void OnAncTurnOn(byte ancMode) {
        gLogger.d(TAG, "OnAncTurnOn");

        FlowObj flowObj = mLorvevelSDK.mRunningFlow;

        if (flowObj != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.RESTORE_ANC_USER_TRIGGER_COEF) {

            // Status 1 marks a restore to the factory coefficients.
            LorvevelAncUserTriggerSettings settings = new LorvevelAncUserTriggerSettings();
            settings.setStatus(1);
            settings.setFilter(AncUserTriggerUtils.gAncUserTriggerFilterIndex);

            LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
            lorvevelMsg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            lorvevelMsg.setMsgContent(settings);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
        } else if (flowObj != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.UPDATE_ANC_USER_TRIGGER_COEF) {


            LorvevelAncUserTriggerSettings settings = new LorvevelAncUserTriggerSettings();
            // Status 0 marks an update. The result echoes the offsets and coefficient bytes from
            // the flow's parameters rather than values read back from the device.
            settings.setStatus(0);
            settings.setFilter(AncUserTriggerUtils.gAncUserTriggerFilterIndex);
            settings.setLeftAncOffset((int) flowObj.getParameter().get(LEFT_USER_UNAWARE_THRESHOLD));
            settings.setRightAncOffset((int) flowObj.getParameter().get(RIGHT_USER_UNAWARE_THRESHOLD));

            byte[] leftAncData = (byte[]) flowObj.getParameter().get(LEFT_USER_TRIGGER_COEF);
            byte[] rightAncData = (byte[]) flowObj.getParameter().get(RIGHT_USER_TRIGGER_COEF);

            settings.setLeftAncData(leftAncData);
            settings.setRightAncData(rightAncData);

            LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
            lorvevelMsg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            lorvevelMsg.setMsgContent(settings);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
        } else if (flowObj != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_EAR_CANAL_COMPENSATION_STATUS) {
            // do not update compensationFilterCode as result

            LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
            lorvevelMsg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);

            // set on/off status , mapping to compensation filter or factory filter
            int filterCode = mEarCanalCompensationInfo.getEarCanalCompensationOnOff() == 1 ? mEarCanalCompensationInfo.getEarCanalCompensationFilter()
                    : mEarCanalCompensationInfo.getDefaultFilter();
            // Stores the filter now in effect: the compensation filter when on/off is 1, the
            // default filter otherwise.
            mEarCanalCompensationInfo.setFilter(filterCode);

            lorvevelMsg.setMsgContent(mEarCanalCompensationInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
        } else {
            this.mAncOnOffStatus = ancMode;
            FlowObj flowObj2 = mLorvevelSDK.mRunningFlow;
            if (flowObj2 == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

        }
    }

    /**
     * Only records the mode; it completes no flow.
     */
    @Override
    public final void OnPassThrough(byte passthruMode) {
        this.mAncOnOffStatus = passthruMode;
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
    }

    /**
     * Completes an ANC set that turned the filter off.
     */
    @Override
    public final void OnAncTurnOff(byte status) {
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        // Expects the running flow to carry ANC_PASSTHRU_FILTER, which only SET_ANC_SETTINGS puts
        // in its map. The result is reported only when that UI filter value is 0.
        int ancFilter = (int) mLorvevelSDK.mRunningFlow.getParameter().get(ANC_PASSTHRU_FILTER);
        if (ancFilter == 0) { // ANC
            LinkedList<LorvevelAncSettings> ancList = new LinkedList<>();
            ancList.add(mSdkAncSettings);
            LorvevelAncStatusMsg lorvevelMsg = new LorvevelAncStatusMsg(ancList);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
        }

    }

    /**
     * Codes 1 to 4 map to a hint for the user; any other code gives "unknown error".
     */
    protected final String getEDErrorMsg(byte eCode) {
        String res = "unknown error";
        switch (eCode) {
            case 1: {
                res = "Please turn on ANC.";
                break;
            }
            case 2: {
                res = "Please check partner status.";
                break;
            }
            case 3: {
                res = "Please check feature enable status.";
                break;
            }
            case 4: {
                res = "Please turn off PassThrough.";
                break;
            }
        }
        return res;
    }

    /**
     * Completes a sealing read from the leak detection reply.
     */
    @Override
    public final void notifyLeakageDetectionStatus(byte status, byte errCode, byte[] data, AgentPartnerEnum whoGetResult) {
        gLogger.d(TAG, "function = notifyLeakageDetectionStatus");
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        // A nonzero error code fails the flow before the data is examined.
        if (errCode != 0) {
            String tempMsg = "Status is wrong: " + errCode;
            gLogger.d(TAG, "error = notifyLeakageDetectionStatus: " + tempMsg);
            updateFailResult(mLorvevelSDK.mRunningFlow, tempMsg);
            return;
        }

        if (status == 0) {
            if (data == null) {
                String tempMsg = "Response data is invalid.";
                gLogger.d(TAG, "error = notifyLeakageDetectionStatus: " + tempMsg);
                updateFailResult(mLorvevelSDK.mRunningFlow, tempMsg);
                return;
            } else if (data[0] == 1 && data.length == 3) {
                LorvevelSealingInfo sealInfo = new LorvevelSealingInfo();
                if (mIsAgentRight) {
                    sealInfo.setRightSealing(data[1] == 0x00 ? 0 : data[1]);
                    sealInfo.setLeftSealing(data[2] == 0x00 ? 0 : data[2]);
                } else {
                    sealInfo.setLeftSealing(data[1] == 0x00 ? 0 : data[1]);
                    sealInfo.setRightSealing(data[2] == 0x00 ? 0 : data[2]);
                }

                LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
                baseMsg.setMessageId(LorvevelMessageID.SEALING_STATUS);
                baseMsg.setMsgContent(sealInfo);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            }
        }
    }
    //endregion

    //region Get  Info, OnGet Info, And Common Function (MmiListener)
    @Override
    public final void notifyAgentIsRight(boolean isAgentRight) {
        gLogger.d(TAG, "function = notifyAgentIsRight: " + isAgentRight);
        // The side is stored in this object and in the SDK global even when no flow is running.
        // The device channel fields, however, are updated only while a flow runs.
        mIsAgentRight = isAgentRight;
        mLorvevelSDK.gIsAgentRightSideDevice = isAgentRight;
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;

        if (flowObj == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        if (isAgentRight) {
            mLorvevelDevice.setChannel(AudioChannel.STEREO_RIGHT);
            mLorvevelDevicePartner.setChannel(AudioChannel.STEREO_LEFT);
        } else {
            mLorvevelDevice.setChannel(AudioChannel.STEREO_LEFT);
            mLorvevelDevicePartner.setChannel(AudioChannel.STEREO_RIGHT);
        }
    }

    /**
     * Updates the partner flag and its SDK mirror on every call, but completes only a
     * GET_TWS_CONNECT_STATUS flow.
     */
    @Override
    public final void notifyPartnerIsExisting(boolean isExisted) {
        gLogger.d(TAG, "function = notifyPartnerIsExisting");
        mIsPartnerExisting = isExisted;
        mLorvevelSDK.gIsPartnerExisting = mIsPartnerExisting;
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        if (mLorvevelSDK.mRunningFlow != null) {
            if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_TWS_CONNECT_STATUS) {
                LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
                lorvevelMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
                lorvevelMsg.setMsgContent(mIsPartnerExisting);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
            }
        }
    }

    @Override
    public final void notifyQueryVpLanguage(List<String> list) {
        // This voice-prompt callback, like the ones just below it, only checks for a running flow
        // and completes nothing.
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
    }

    @Override
    public final void notifyGetVpIndex(byte vpIndex) {
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
    }

    @Override
    public final void notifySetVpIndex(boolean isSet) {
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
    }

    /**
     * During an ear-canal get, the index is translated to a UI filter and kept for the later
     * comparison. Otherwise the device gain is scaled back and the raw chip index is stored for
     * notifyGetPassThruGain to map.
     */
    @Override
    public final void notifyAncStatus(byte ancIndex, short gain) {
        gLogger.d(TAG, "notifyAncStatus");

        if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS) {


            // current filter, compared later with the compensation filter
            mEarCanalCompensationInfo.setFilter(queryCustomFilter(ancIndex));
        } else {
            gLogger.d(TAG, "function = notifyAncStatus");
            FlowObj flowObj2 = mLorvevelSDK.mRunningFlow;
            if (flowObj2 == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            // Divides by 100.0 so the result is a double: 85 becomes 0.85.
            mSdkAncSettings.setAncGain(gain / 100.0);
            mSdkAncSettings.setAncPassthruFilter(ancIndex);
        }
    }

    /**
     * Same as the two-argument form, but also stores the ANC mode.
     */
    @Override
    public void notifyAncStatus(byte ancIndex, short gain, byte ancMode) {
        gLogger.d(TAG, "notifyAncStatus, status = " + ancIndex + ", gain = " + gain + ", mode = " + ancMode);
        if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS) {
            mEarCanalCompensationInfo.setFilter(queryCustomFilter(ancIndex));
        } else {

            FlowObj flowObj2 = mLorvevelSDK.mRunningFlow;
            if (flowObj2 == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            mSdkAncSettings.setAncGain(gain / 100.0);
            mSdkAncSettings.setAncPassthruFilter(ancIndex);
            mSdkAncSettings.setAncMode(ancMode);
        }
    }

    /**
     * Adds one to the reply byte: 0 gives 1 (audio) and 1 gives 2 (game), which are the codes the
     * set method accepts.
     */
    @Override
    public final void notifyGameModeState(byte sw) {
        gLogger.d(TAG, "function = notifyGameModeState");
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
        lorvevelMsg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
        lorvevelMsg.setMsgContent(sw + 1);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
    }

    /**
     * Last reply of GET_ANC_SETTINGS. It stores the passthrough gain, derives the UI filter from
     * the chip index stored by notifyAncStatus, and asks mSdkAncSettings.queryGain for the gain of
     * that filter before reporting.
     */
    @Override
    public final void notifyGetPassThruGain(short gain) {
        gLogger.d(TAG, "function = notifyGetPassThruGain");
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        // Same scale as the ANC gain: 120 becomes 1.2.
        mSdkAncSettings.setPassthruGain(gain / 100.0);

        int currentFilter = queryCustomFilter();
        double currentGain = mSdkAncSettings.queryGain(currentFilter);

        mSdkAncSettings.setFilter(currentFilter);
        mSdkAncSettings.setGain(currentGain);

        LinkedList<LorvevelAncSettings> ancList = new LinkedList<>();
        ancList.add(mSdkAncSettings);
        LorvevelAncStatusMsg lorvevelMsg = new LorvevelAncStatusMsg(ancList);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
    }

    @Override
    public final void notifySetAncPassThruGain(short gain) {
        gLogger.d(TAG, "function = notifySetAncPassThruGain");
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        // when saving to NV, the result is reported on MmiStage_WriteNV
        if (!mSdkAncSettings.getSaveOrNot()) {

            LinkedList<LorvevelAncSettings> ancList = new LinkedList<>();
            ancList.add(mSdkAncSettings);
            LorvevelAncStatusMsg lorvevelMsg = new LorvevelAncStatusMsg(ancList);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
        }
    }

    /**
     * Reports the raw device gain, without scaling, under PURE_ANC_GAIN.
     */
    @Override
    public void notifySetAncPassThruPureGainOnly(short gain) {
        gLogger.d(TAG, "function = notifySetAncPassThruPureGainOnly");
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
        lorvevelMsg.setMessageId(LorvevelMessageID.PURE_ANC_GAIN);
        lorvevelMsg.setMsgContent(gain);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
    }

    /**
     * Stores the NV block read by readAncNV on the settings object.
     */
    @Override
    public final void notifyReadAncNv(byte[] ancData) {
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        mSdkAncSettings.setAncData(ancData);
    }

    /**
     * 0xFF fails with no content. Any other byte succeeds as a boolean, with nonzero meaning on.
     * There is no running-flow check here; updateResult skips delivery when no flow is running but
     * still advances the queue.
     */
    @Override
    public final void notifyIrOnOff(byte state) {
        LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
        lorvevelMsg.setMessageId(LorvevelMessageID.AUTO_PAUSE);

        if (state == (byte) 0xFF) {
            updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelMsg);
        } else {
            lorvevelMsg.setMsgContent(state != 0x00);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
        }
    }

    /**
     * Passes the reply bytes through unchanged as the custom command result.
     */
    @Override
    public final void notifyCustomResp(byte[] data) {
        LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
        lorvevelMsg.setMessageId(LorvevelMessageID.SEND_CUSTOM_CMD);
        lorvevelMsg.setMsgContent(data);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
    }

    /**
     * Completes a multi-AI read. When a partner exists, the agent's reply must arrive before the
     * partner's.
     */
    @Override
    public final void notifyGetVaIndex(byte role, boolean hasSetting, byte vaIndex) {
        gLogger.d(TAG, "function = notifyGetVaIndex");
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        // The partner's index is later compared with the mGetAiIndex stored in this branch.
        if (role == AgentPartnerEnum.AGENT.getId()) {
            // A missing agent setting fails the flow at once when there is no partner. With a
            // partner it is only logged, and the partner's reply decides the outcome.
            if (!hasSetting) {
                String errorMsg = "Agent doesn't exist AI setting.";
                gLogger.d(TAG, "error = notifyGetVaIndex: " + errorMsg);

                if (!mIsPartnerExisting) {
                    updateFailResult(mLorvevelSDK.mRunningFlow, errorMsg);
                    return;
                }
            }

            // Without a partner, the agent's index is the result. With a partner, it is only
            // stored and the flow waits.
            if (!mIsPartnerExisting) {
                LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
                lorvevelMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                lorvevelMsg.setMsgContent((int) vaIndex);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
            }

            mGetAiIndex = (int) vaIndex;
        } else if (role == AgentPartnerEnum.PARTNER.getId()) {
            if (!hasSetting) {
                String errorMsg = "Partner doesn't exist AI setting.";
                gLogger.d(TAG, "error = notifyGetVaIndex: " + errorMsg);

                updateFailResult(mLorvevelSDK.mRunningFlow, errorMsg);
                return;
            }

            // Equal indexes, for example both 2, report 2. Different indexes fail the flow.
            if (vaIndex == mGetAiIndex) {
                LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
                lorvevelMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                lorvevelMsg.setMsgContent((int) vaIndex);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
            } else {
                String errorMsg = "Agent and Partner have the different AI setting.";
                gLogger.d(TAG, "error = notifyGetVaIndex: " + errorMsg);

                updateFailResult(mLorvevelSDK.mRunningFlow, errorMsg);
            }
        }
    }

    @Override
    public final void notifySetVaIndex(byte role, boolean success) {
        gLogger.d(TAG, "function = notifySetVaIndex");
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
    }

    /**
     * Uses the same 1/2 coding as notifyGameModeState: true gives 2 (game) and false gives 1
     * (audio).
     */
    @Override
    public final void onGameModeStateChanged(boolean on) {
        gLogger.d(TAG, "function = onGameModeStateChanged");
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
        lorvevelMsg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
        lorvevelMsg.setMsgContent(on ? 2 : 1);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
    }

    /**
     * Stores the VID and uses deviceId for both PID and MID. It does not read the running flow
     * itself; updateResult handles the case where none is running. With a partner, the agent's
     * reply is only stored, and the partner's reply then returns both records.
     */
    @Override
    public final void notifyFwInfo(byte role, String deviceVid, String deviceId) {
        gLogger.d(TAG, "function = notifyFwInfo: role: " + role);
        if (role == AgentPartnerEnum.AGENT.getId()) {
            mLorvevelDevice.setDeviceVid(deviceVid);
            mLorvevelDevice.setDevicePid(deviceId);
            mLorvevelDevice.setDeviceMid(deviceId);
        } else { // PARTNER
            mLorvevelDevicePartner.setDeviceVid(deviceVid);
            mLorvevelDevicePartner.setDevicePid(deviceId);
            mLorvevelDevicePartner.setDeviceMid(deviceId);
        }

        // fw info is the last one requested, so report the device info now
        if (role == AgentPartnerEnum.AGENT.getId()) {
            // no partner

            if (!mIsPartnerExisting) {
                LinkedList<LorvevelDevice> deviceList = new LinkedList<>();
                deviceList.add(mLorvevelDevice);

                LorvevelDeviceInfoMsg lorvevelMsg = new LorvevelDeviceInfoMsg(deviceList);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
            }
        } else {
            //has partner
            LinkedList<LorvevelDevice> deviceList = new LinkedList<>();
            deviceList.add(mLorvevelDevice);
            deviceList.add(mLorvevelDevicePartner);

            LorvevelDeviceInfoMsg lorvevelMsg = new LorvevelDeviceInfoMsg(deviceList);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
        }
    }

    /**
     * Only stores the version on the agent or partner record; notifyFwInfo reports it later with
     * the rest of the device info.
     */
    @Override
    public final void notifyFwVersion(byte role, String version) {
        gLogger.d(TAG, "function = notifyFwVersion: role: " + role + "; version: " + version);
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        if (role == AgentPartnerEnum.AGENT.getId()) {
            mLorvevelDevice.setFirmwareVer(version);
        } else {//partner
            mLorvevelDevicePartner.setFirmwareVer(version);
        }
    }

    /**
     * Completes the running flow with the version string under SDK_INFO.
     */
    @Override
    public final void notifySdkVersion(String sdkVersion) {
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
        lorvevelMsg.setMessageId(LorvevelMessageID.SDK_INFO);
        lorvevelMsg.setMsgContent(sdkVersion);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
    }

    @Override
    public final void notifyDeviceName(byte role, boolean isAAP, boolean isNameDefaulted, String deviceName) {
        gLogger.d(TAG, "function = notifyDeviceName: role: " + role + "; deviceName: " + deviceName + "; isDefault: " + isNameDefaulted);
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        // ignore an empty name unless it is the default one
        if (deviceName.length() == 0 && !isNameDefaulted) return;

        // Only stores the name; notifyFwInfo delivers it with the rest of the device info.
        if (role == AgentPartnerEnum.AGENT.getId()) {
            mLorvevelDevice.setDeviceName(deviceName);
        } else {//partner
            mLorvevelDevicePartner.setDeviceName(deviceName);
        }
    }

    @Override
    public final void notifySetDeviceName(byte role, boolean success) {
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
    }

    @Override
    public final void notifyDeviceAddr(byte role, boolean isAAP, String deviceMAC) {
        gLogger.d(TAG, "function = notifyDeviceAddr: role: " + role + "; deviceAddr:" + deviceMAC);
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
    }

    /**
     * A nonzero status fails the flow and shows the status in hex. Status 0 reports
     * STATE_SET_SUCCESS.
     */
    @Override
    public final void notifySetShareModeStatus(byte status) {
        gLogger.d(TAG, "function = notifySetShareModeStatus: " + Converter.byte2HexStr(status));
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj == null) {
            gLogger.d(TAG, "error = mRunningFlow is null");
            return;
        }

        if (status != 0) {
            String errorMsg = "Failed to set share mode: status= " + Converter.byte2HexStr(status);
            updateFailResult(mLorvevelSDK.mRunningFlow, errorMsg);
        } else {
            // Set general ShareMode feature settings
            LorvevelShareModeInfo shareMode = new LorvevelShareModeInfo(LorvevelShareModeInfo.ShareModeState.STATE_SET_SUCCESS);

            // Set callback message
            LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
            lorvevelMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
            lorvevelMsg.setMsgContent(shareMode);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
        }
    }

    /**
     * Serves both as the reply to a share-mode read and as a push. With no flow running, the state
     * goes to updateGlobalResult instead of ending a flow.
     */
    @Override
    public final void notifyShareModeState(byte status) {
        gLogger.d(TAG, "function = notifyShareModeState: " + Converter.byte2HexStr(status));

        // Set general ShareMode feature settings
        LorvevelShareModeInfo shareMode = new LorvevelShareModeInfo(status);

        // Set callback message
        LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
        lorvevelMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
        lorvevelMsg.setMsgContent(shareMode);

        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj == null) {
            gLogger.d(TAG, "error = mRunningFlow is null");
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
            return;
        }

        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
    }

    /**
     * Completes a gesture read once the last expected key-map reply has arrived, filtering the
     * stored list by the flow's selector.
     */
    @Override
    public final void notifyGetKeyMap(byte role, boolean isSuc, List<LorvevelGestureInfo> gestureInfoList) {
        gLogger.d(TAG, "function = notifyGetKeyMap");
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj == null) {
            gLogger.d(TAG, "error = mRunningFlow is null");
            return;
        }

        if (mLorvevelSDK.mRunningFlow != null) {
            // For get gesture info by Task Flow
            if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS) {
                // onlyForPartner is true for the last reply of the read: the agent's reply when
                // there is no partner, the partner's reply otherwise. Earlier replies do nothing
                // here, and a failure counts only on the last reply.
                boolean onlyForPartner = role == AgentPartnerEnum.AGENT.getId() ? (!mIsPartnerExisting) : role == AgentPartnerEnum.PARTNER.getId();
                if (onlyForPartner && !isSuc) {
                    String errorMsg = "GetGestureInfo has wrong status: " + isSuc;
                    gLogger.d(TAG, "error = notifyGetGestureInfo: " + errorMsg);
                    updateFailResult(mLorvevelSDK.mRunningFlow, errorMsg);
                    return;
                }

                int channelID = (int) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_GESTURE);
                List<LorvevelGestureInfo> gestureInfoToReturn = new ArrayList<>();

                // 0xFF returns every stored gesture, 0xFE returns the even IDs and 0xFD the odd
                // IDs, and any other value is treated as a single gesture ID. For example, 0xFD
                // with stored IDs 2, 3, 5 returns 3 and 5.
                if (channelID == 0xFF) {
                    if (onlyForPartner) {
                        gLogger.d(TAG, "state = GetGestureInfo: return all gesture info: " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));

                        LorvevelGestureMsg lorvevelMsg = new LorvevelGestureMsg(ConvertToGestureSettings(KeyActionInfo.getGotGestureSetting()));
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
                    }
                } else if (channelID == 0xFD || channelID == 0xFE) {
                    if (onlyForPartner) {
                        int targetStatus = (channelID == 0xFE) ? 0 : 1;
                        for (LorvevelGestureInfo lorvevelGestureInfo : KeyActionInfo.getGotGestureSetting()) {
                            if (lorvevelGestureInfo.getGestureId() % 2 == targetStatus) {
                                LorvevelGestureInfo singleGestureInfo = new LorvevelGestureInfo();
                                singleGestureInfo.setGestureId(lorvevelGestureInfo.getGestureId());
                                singleGestureInfo.setActionId(lorvevelGestureInfo.getActionId());

                                gestureInfoToReturn.add(singleGestureInfo);
                            }
                        }

                        // An empty selection fails the flow instead of returning an empty list.
                        if (gestureInfoToReturn.size() > 0) {
                            gLogger.d(TAG, "state = GetGestureInfo: total gesture info: " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));
                            gLogger.d(TAG, "state = GetGestureInfo: returned gesture info: " + getGestureInfoListString(gestureInfoToReturn));

                            LorvevelGestureMsg lorvevelMsg = new LorvevelGestureMsg(ConvertToGestureSettings(gestureInfoToReturn));
                            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
                        } else {
                            String errorMsg = "It can't get corresponding gesture action id.";
                            gLogger.d(TAG, "error = notifyGetGestureInfo: " + errorMsg);
                            updateFailResult(mLorvevelSDK.mRunningFlow, errorMsg);
                        }
                    }
                } else {
                    // Returns the first stored gesture whose ID equals the selector and stops
                    // there. No match fails the flow.
                    if (onlyForPartner) {
                        for (LorvevelGestureInfo lorvevelGestureInfo : KeyActionInfo.getGotGestureSetting()) {
                            if (lorvevelGestureInfo.getGestureId() == channelID) {
                                LorvevelGestureInfo singleGestureInfo = new LorvevelGestureInfo();
                                singleGestureInfo.setGestureId(lorvevelGestureInfo.getGestureId());
                                singleGestureInfo.setActionId(lorvevelGestureInfo.getActionId());

                                gestureInfoToReturn.add(singleGestureInfo);

                                gLogger.d(TAG, "state = GetGestureInfo: total gesture info: " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));
                                gLogger.d(TAG, "state = GetGestureInfo: returned gesture info: " + getGestureInfoListString(gestureInfoToReturn));

                                LorvevelGestureMsg lorvevelMsg = new LorvevelGestureMsg(ConvertToGestureSettings(gestureInfoToReturn));
                                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
                                return;
                            }
                        }

                        String errorMsg = "It can't get corresponding gesture action id.";
                        gLogger.d(TAG, "error = notifyGetGestureInfo: " + errorMsg);
                        updateFailResult(mLorvevelSDK.mRunningFlow, errorMsg);
                    }
                }
            }
        }
    }

    /**
     * Copies the gesture and action IDs back into API gesture settings, keeping the same order.
     */
    final List<LorvevelGestureSettings> ConvertToGestureSettings(List<LorvevelGestureInfo> inputList) {
        List<LorvevelGestureSettings> GestureSettingsList = new ArrayList<>();
        for (int i = 0; i < inputList.size(); i++) {
            LorvevelGestureSettings info = new LorvevelGestureSettings(inputList.get(i).getGestureId(), inputList.get(i).getActionId());
            GestureSettingsList.add(info);
        }
        return GestureSettingsList;
    }

    @Override
    public final void notifySetKeyMap(byte role, boolean success) {
        gLogger.d(TAG, "function = notifySetKeyMap");
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
    }

    /**
     * The NV reload reply ends both gesture writes and multi-AI writes; the running flow type
     * decides which.
     */
    @Override
    public final void notifyReloadNv(byte role, boolean status) {
        gLogger.d(TAG, "function = notifyReloadNv");
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        if (mLorvevelSDK.mRunningFlow != null && (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS || mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS)) {

            gLogger.d(TAG, "function = notifyReloadNv: SetGestureInfo status: " + status + "; role: " + Converter.byte2HexStr(role));
            // Follows the same last-reply rule as notifyGetKeyMap.
            boolean onlyForPartner = role == AgentPartnerEnum.AGENT.getId() ? (!mIsPartnerExisting) : role == AgentPartnerEnum.PARTNER.getId();
            if (onlyForPartner) {
                if (!status) {
                    String errorMsg = "SetGestureInfo has wrong status =" + status;
                    gLogger.d(TAG, "error = notifySetGestureInfo: " + errorMsg);
                    updateFailResult(mLorvevelSDK.mRunningFlow, errorMsg);
                    return;
                }

                // On success the written list becomes the stored one, so later reads, merges and
                // resets start from it.
                KeyActionInfo.setGotGestureSetting(KeyActionInfo.getToSetGestureSetting());
                LorvevelGestureMsg lorvevelMsg = new LorvevelGestureMsg(ConvertToGestureSettings(KeyActionInfo.getToSetGestureSetting()));
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
            }
        } else if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_MULTI_AI_STATUS) {
            // A partner success is only remembered. An agent success completes the flow only if
            // there is no partner or the partner already succeeded, so the partner must answer
            // first. Every other case, including any failure, fails the flow.
            if (role == AgentPartnerEnum.PARTNER.getId() && status) {
                mIsSetPartnerMultiAi = true;
            } else if (role == AgentPartnerEnum.AGENT.getId() && status && (!mIsPartnerExisting || mIsSetPartnerMultiAi)) {
                LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
                lorvevelMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                lorvevelMsg.setMsgContent(mSetAiIndex);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
            } else {
                String errorMsg = "Set AI setting then reload Nv failed.";
                gLogger.d(TAG, "error = notifyReloadNv: " + errorMsg);
                updateFailResult(mLorvevelSDK.mRunningFlow, errorMsg);
            }
        }
    }

    /**
     * Echoes the requested minutes from the flow; the status byte is not checked.
     */
    @Override
    public final void notifySetAutoPowerOffStatus(byte status) {
        gLogger.d(TAG, "function = notifySetAutoPowerOffStatus");
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj == null) {
            gLogger.d(TAG, "error = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
        lorvevelMsg.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
        lorvevelMsg.setMsgContent((int) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_AUTO_POWER_OFF_INTERVAL));
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
    }

    /**
     * Converts seconds back to minutes with integer division, so 1800 gives 30 and 90 gives 1. The
     * status byte is not used, and there is no running-flow check.
     */
    @Override
    public final void notifyAutoPowerOffStatus(byte status, int interval) {
        gLogger.d(TAG, "function = notifyAutoPowerOffStatus");

        LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
        lorvevelMsg.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
        lorvevelMsg.setMsgContent(interval / 60);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
    }

    /**
     * Reports on each level reply, using the last cached on/off state.
     */
    @Override
    public final void notifySidetoneLevel(short level) {
        gLogger.d(TAG, "function = notifySidetoneLevel");

        LorvevelSidetoneInfo settings = new LorvevelSidetoneInfo(mSidetoneIsOn, level);

        LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
        lorvevelMsg.setMessageId(LorvevelMessageID.SIDETONE_STATUS);
        lorvevelMsg.setMsgContent(settings);

        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
    }

    @Override
    public final void notifySidetoneState(byte onOff) {
        gLogger.d(TAG, "function = notifySidetoneState");
        // Any nonzero byte counts as on.
        mSidetoneIsOn = onOff != 0;
    }

    /**
     * value + 0 widens the byte to an int, so the result content is an Integer rather than a Byte.
     */
    @Override
    public void notifyGameChatMixRatio(byte value) {
        gLogger.d(TAG, "function = notifyGameChatMixRatio");
        LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
        lorvevelMsg.setMessageId(LorvevelMessageID.GAME_CHAT_MIX_RATIO);
        lorvevelMsg.setMsgContent(value + 0);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
    }

    @Override
    public void notifyGameMicVolume(byte value) {
        gLogger.d(TAG, "function = notifyGameMicVolume");
        LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
        lorvevelMsg.setMessageId(LorvevelMessageID.GAME_MIC_VOLUME);
        lorvevelMsg.setMsgContent(value + 0);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
    }

    /**
     * Values 0 and 1 succeed. Any other byte is still sent as the content, but with STATUS_FAIL.
     */
    @Override
    public final void notifyTouchOnOff(byte onOff) {
        LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
        lorvevelMsg.setMessageId(LorvevelMessageID.TOUCH_STATUS);
        lorvevelMsg.setMsgContent(onOff + 0);

        if (onOff == 0 || onOff == 1) {
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
        } else {
            updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelMsg);
        }
    }

    @Override
    public final void notifyAdvancedPassthroughOnOff(byte onOff) {
        LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
        lorvevelMsg.setMessageId(LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS);
        lorvevelMsg.setMsgContent(onOff + 0);

        if (onOff == 0 || onOff == 1) {
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
        } else {
            updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelMsg);
        }
    }

    /**
     * Handles unsolicited status pushes keyed by module ID. Every branch goes through
     * updateGlobalResult, so no running flow is ended here.
     */
    @Override
    public final void notifyUpdateDeviceStatus(int module_id, int data) {

        if (module_id == LorvevelNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
            // update chip anc filter
            mSdkAncSettings.setAncPassthruFilter(data);
            // Reuses the stored gains for the reported gain: ANC filters report the ANC gain and
            // plain passthrough filters the passthrough gain, while OFF and the hybrid passthrough
            // filters report 0.
            int currentFilter = queryCustomFilter();

            LinkedList<LorvevelAncSettings> ancList = new LinkedList<>();
            LorvevelAncSettings ancStatus = new LorvevelAncSettings();
            ancStatus.setFilter(currentFilter);

            // ANC 1~4: set ANC gain
            if (currentFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()
                    || currentFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal()
                    || currentFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal()
                    || currentFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()
            ) {
                ancStatus.setGain(mSdkAncSettings.getAncGain());
            }
            // PASSTHRU 1~3: set passthru gain
            else    if (currentFilter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal()
                    || currentFilter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal()
                    || currentFilter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal()
            ) {
                ancStatus.setGain(mSdkAncSettings.getPassthruGain());
            } else {
                // OFF, 1568Anc HYBRID PASS
                ancStatus.setGain(0);
            }

            ancList.add(ancStatus);
            LorvevelAncStatusMsg lorvevelMsg = new LorvevelAncStatusMsg(ancList);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
        } else if (module_id == LorvevelNotifyModuleId.NOTIFY_AGENT_BATTERY.getValue()) {
            // Return Agent Battery
            LorvevelBatteryInfo info = new LorvevelBatteryInfo();
            // -1 marks the levels this push does not carry. Each battery push fills exactly one of
            // agent, partner and box.
            info.setMasterLevel(data);
            info.setSlaveLevel(-1);
            info.setBoxLevel(-1);
            LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
            lorvevelMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            lorvevelMsg.setMsgContent(info);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
        } else if (module_id == LorvevelNotifyModuleId.NOTIFY_PARTNER_BATTERY.getValue()) {
            // Return Partner Battery
            LorvevelBatteryInfo info = new LorvevelBatteryInfo();
            info.setMasterLevel(-1);
            info.setSlaveLevel(data);
            info.setBoxLevel(-1);
            LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
            lorvevelMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            lorvevelMsg.setMsgContent(info);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
        } else if (module_id == LorvevelNotifyModuleId.NOTIFY_BOX_BATTERY.getValue()) {
            // Return ChargerBox Battery
            LorvevelBatteryInfo info = new LorvevelBatteryInfo();
            info.setMasterLevel(-1);
            info.setSlaveLevel(-1);
            info.setBoxLevel(data);
            LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
            lorvevelMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            lorvevelMsg.setMsgContent(info);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
        } else if (module_id == LorvevelNotifyModuleId.NOTIFY_AWS_STATE.getValue()) {
            // Return TWS status

            LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
            lorvevelMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
            // Any nonzero data counts as connected.
            lorvevelMsg.setMsgContent(data != 0);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);

            // Also queues a TWS status read with no listener, so the cached partner flag is
            // refreshed through the normal flow path. Data 1 additionally asks the connector to
            // check the device role.
            getTwsConnectStatus(null);
            if (data == 1) {
                mLorvevelSDK.getLorvevelDeviceConnector().checkDeviceRole();
            }
        } else if (module_id == LorvevelNotifyModuleId.NOTIFY_TOUCH_STATE.getValue()) {
            LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
            lorvevelMsg.setMessageId(LorvevelMessageID.TOUCH_STATUS);
            lorvevelMsg.setMsgContent(data);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
        } else if (module_id == LorvevelNotifyModuleId.NOTIFY_ADVANCED_PASSTHROUGH.getValue()) {
            LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
            lorvevelMsg.setMessageId(LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS);
            lorvevelMsg.setMsgContent(data);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
        } else if (module_id == LorvevelNotifyModuleId.NOTIFY_ENVIRONMENT_DETECTION_STATUS.getValue()) {
            LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
            lorvevelMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS);
            lorvevelMsg.setMsgContent(data);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
        } else if (module_id == LorvevelNotifyModuleId.NOTIFY_WIND_DETECTION_STATUS.getValue()) {
            LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
            lorvevelMsg.setMessageId(LorvevelMessageID.WIND_DETECTION_STATUS);
            lorvevelMsg.setMsgContent(data);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
        }
    }

    /**
     * Handles only environment-detection info. The agent's and partner's stationary noise are
     * reordered by the agent's side, as in notifyEnvironmentDetectionInfo.
     */
    @Override
    public final void notifyUpdateDeviceData(int module_id, Object data) {
        if (module_id == LorvevelNotifyModuleId.NOTIFY_ENVIRONMENT_DETECTION_INFO.getValue()) {
            LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
            lorvevelMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            EnvironmentDetectionInfo tmp = (EnvironmentDetectionInfo) data;
            if (mIsAgentRight) {
                lorvevelMsg.setMsgContent(new LorvevelEnvironmentDetectionInfo(tmp.getLevel(), tmp.getFFGain(), tmp.getFBGain(), tmp.getPartnerStationaryNoise(), tmp.getAgentStationaryNoise()));
            } else {
                lorvevelMsg.setMsgContent(new LorvevelEnvironmentDetectionInfo(tmp.getLevel(), tmp.getFFGain(), tmp.getFBGain(), tmp.getAgentStationaryNoise(), tmp.getPartnerStationaryNoise()));
            }
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
        }
    }

    /**
     * Answers only a running START_ANC_USER_TRIGGER. It copies the library result field by field
     * into the API type and completes the flow.
     */
    @Override
    public final void notifyAncUserTriggerResult(AncUserTriggerSettings settings) {
        if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.START_ANC_USER_TRIGGER) {

            LorvevelAncUserTriggerSettings settings2 = new LorvevelAncUserTriggerSettings();

            settings2.setStatus(settings.getStatus());
            settings2.setFilter(settings.getFilter());
            settings2.setLeftAncOffset(settings.getLeftAncOffset());
            settings2.setLeftAncData(settings.getLeftAncData());
            settings2.setRightAncOffset(settings.getRightAncOffset());
            settings2.setRightAncData(settings.getRightAncData());

            LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
            lorvevelMsg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            lorvevelMsg.setMsgContent(settings2);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);

            // push fixed environment detection info to the listeners
            double ffGain =  (double) Converter.bytesToShort((byte) 0x00, (byte) 0x00) / 100;
            double fbGain = (double) Converter.bytesToShort((byte) 0x00, (byte) 0x00) / 100;

            short agentNoise = Converter.bytesToShort((byte) 0x00, (byte) 0x00);
            short partnerNoise = Converter.bytesToShort((byte) 0x20, (byte) 0xAC);

            // Builds environment-detection info from fixed byte pairs (both gains come out as 0.0)
            // and pushes it as module 300 through the ANC manager's listener manager.
            EnvironmentDetectionInfo tmp = new EnvironmentDetectionInfo(0, ffGain, fbGain, agentNoise, partnerNoise);
            gLogger.d(TAG, "notifyUpdateDeviceData: module id = 300");
            mLorvevelAncMgr.gLorvevelAncListenerMgr.notifyUpdateDeviceData(300, tmp);
        }
    }

    /**
     * Fills the compensation info during a get or set. For a set, it also chooses which filter to
     * apply.
     */
    @Override
    public final void notifyEarCanalCompensationStatus(byte eCStatus, byte compensationFilterCode, byte factoryFilterCode) {
        gLogger.d(TAG, "notifyEarCanalCompensationStatus");

        if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS) {
            mEarCanalCompensationInfo.setEarCanalCompensationStatus(eCStatus);
            mEarCanalCompensationInfo.setEarCanalCompensationFilter(queryCustomFilter(compensationFilterCode));
            mEarCanalCompensationInfo.setDefaultFilter(queryCustomFilter(factoryFilterCode));

            // On/off reads 1 only when the filter recorded by notifyAncStatus equals the
            // compensation filter and the status is 1. For example, current and compensation both
            // ANC2 with status 1 gives on, while status 0 gives off.
            if (mEarCanalCompensationInfo.getFilter() == queryCustomFilter(compensationFilterCode) && eCStatus == 1) {
                //if in compensation filter and the filter is working
                mEarCanalCompensationInfo.setEarCanalCompensationOnOff(1);
            } else {
                mEarCanalCompensationInfo.setEarCanalCompensationOnOff(0);
            }

            LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
            lorvevelMsg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
            lorvevelMsg.setMsgContent(mEarCanalCompensationInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
        } else if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_EAR_CANAL_COMPENSATION_STATUS) {

            // For a set, a requested "on" with a status other than 1 fails the flow. Otherwise the
            // raw chip code for either compensation or factory is applied, and OnAncTurnOn reports
            // the result.
            mEarCanalCompensationInfo.setEarCanalCompensationStatus(eCStatus);
            mEarCanalCompensationInfo.setEarCanalCompensationFilter(queryCustomFilter(compensationFilterCode));
            mEarCanalCompensationInfo.setDefaultFilter(queryCustomFilter(factoryFilterCode));

            // get filter code, set it as final status
            if (mEarCanalCompensationInfo.getEarCanalCompensationOnOff() == 1 && eCStatus != 1) {
                // Do Compensation Test First
                LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
                lorvevelMsg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
                lorvevelMsg.setMsgContent("Please do ear canal testing first.");
                updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelMsg);
            } else {
                // set final filter code
                if (mEarCanalCompensationInfo.getEarCanalCompensationOnOff() == 1) {
                    // set compensation filter code
                    mLorvevelAncMgr.setAncFilter(compensationFilterCode);
                } else {
                    // set factory fiter code
                    mLorvevelAncMgr.setAncFilter(factoryFilterCode);
                }
            }
        }
    }

    /**
     * Completes only a GET_ENVIRONMENT_DETECTION_INFO flow; an arrival at any other time is
     * ignored here.
     */
    @Override
    public final void notifyEnvironmentDetectionInfo(EnvironmentDetectionInfo environmentDetectionInfo) {
        gLogger.d(TAG, "function = notifyEnvironmentDetectionInfo");
        FlowObj flowObj = mLorvevelSDK.mRunningFlow;
        if (flowObj != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO) {
            LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
            lorvevelMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            EnvironmentDetectionInfo tmp = environmentDetectionInfo;
            if (mIsAgentRight) {
                lorvevelMsg.setMsgContent(new LorvevelEnvironmentDetectionInfo(tmp.getLevel(), tmp.getFFGain(), tmp.getFBGain(), tmp.getPartnerStationaryNoise(), tmp.getAgentStationaryNoise()));
            } else {
                lorvevelMsg.setMsgContent(new LorvevelEnvironmentDetectionInfo(tmp.getLevel(), tmp.getFFGain(), tmp.getFBGain(), tmp.getAgentStationaryNoise(), tmp.getPartnerStationaryNoise()));
            }

            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
        }
    }

    /**
     * For status reads and writes, code 0 reports the status as an int, and any other code fails
     * with the hint from getEDErrorMsg, for example "Please turn on ANC." for 1.
     */
    @Override
    public final void notifyEnvironmentDetectionStatus(byte startOnOffWrite, byte environmentDetectionStatus) {

        if (mLorvevelSDK.mRunningFlow != null && (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_STATUS || mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ENVIRONMENT_DETECTION_STATUS)) {
            LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
            lorvevelMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS);
            if (startOnOffWrite == 0) {
                lorvevelMsg.setMsgContent((int) environmentDetectionStatus);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMsg);
            } else {
                lorvevelMsg.setMsgContent(getEDErrorMsg(startOnOffWrite));
                updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelMsg);
            }
        } else if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO) {
            // report only the error; the info itself comes from notifyEnvironmentDetectionInfo
            LorvevelBaseMsg lorvevelMsg = new LorvevelBaseMsg();
            lorvevelMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);

            if (startOnOffWrite != 0) {
                lorvevelMsg.setMsgContent(getEDErrorMsg(startOnOffWrite));
                updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelMsg);
            }
        }
    }
    //endregion

    //region Not Support functions
    @Override
    public void notifyFieldTrialRelatedNV(byte role, FieldTrialRelatedNV fieldTrialRelatedNV) {
    }

    /**
     * These callbacks and the two wind-detection requests have empty bodies. A wind-detection
     * request queues no flow, so its listener is never called.
     */
    @Override
    public void notifyAdaptiveEqIndex(AgentPartnerEnum agentPartner, byte index) {
    }

    @Override
    public void setWindDetectionStatus(int onoff, LorvevelDeviceListener listener) {
    }

    @Override
    public void getWindDetectionStatus(LorvevelDeviceListener listener) {
    }


    @Override
    public void notifyAdaptiveEqStatus(byte role, byte status) {
    }

    @Override
    public void notifyAdaptiveEqSuspendUpdateStatus(byte role, byte status) {
    }

    @Override
    public void notifyAdaptiveEqOutOfEarDetectionStatus(AgentPartnerEnum agentPartnerEnum, byte status) {
    }

    @Override
    public void notifyAncUserTriggerState(String s) {
    }

    @Override
    public void notifyFullAdaptiveAncReport(byte eventId, byte[] reportCode) {
    }

    @Override
    public void notifyFullAdaptiveAncStatus(byte status, FullAdaptiveAncInfo fullAdaptiveAnc) {
    }

    @Override
    public void notifyFullAdaptiveAncPerformanceData(AgentPartnerEnum agentPartner, byte frameCount, byte[] performanceData) {
    }

    @Override
    public void notifyAdaptiveEqDetectionStatus(byte role, byte status) {
    }

    @Override
    public void notifyAdaptiveEqDetectionRuntimeStatus(byte role, byte errCode) {
    }

    @Override
    public void notifySetAudioPath(byte id) {
    }

    @Override
    public void notifyGetAntennaInfo(byte role, AntennaInfo info) {
    }

    @Override
    public void notifyA2dpInfo(A2dpInfo info) {
    }

    @Override
    public void onAudioPathChanged(byte path) {
    }

    @Override
    public void notifyLeAudioState(byte state) {
    }

    @Override
    public void notifyRhoDone(boolean isSuccess, int code) {
    }

    @Override
    public void notifyWindDetectionStatus(byte role, byte status) {
    }

    @Override
    public void notifyWindInfo(byte role, byte[] windInfo) {
    }
    //endregion
}
