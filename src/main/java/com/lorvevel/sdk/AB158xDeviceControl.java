/*
 * Drives one earbud or headset through queued request flows. Each public API call packs its
 * arguments into a FlowObj and hands it to mLorvevelSDK. The queue later calls execFlow, which
 * dispatches to a do* method that sends commands through one of three MMI managers or the ANC
 * manager built in the constructor. Replies come back through the listener methods implemented
 * here; they build a LorvevelBaseMsg and call updateResult, which posts the result on a new thread
 * to the flow's listener and the SDK-wide callbacks and then starts the next queued flow, so each
 * flow should end in one updateResult. Notifications that arrive without a matching flow go
 * through updateGlobalResult instead, while agent/partner state, the shared mSdkAncSettings and
 * the gesture lists in KeyActionInfo carry information between a request and its callbacks.
 */
package com.lorvevel.sdk;

import android.media.MediaPlayer;
import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libmmi158x.LorvevelMmiListener158x;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.google.gson.Gson;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.lorvevel.sdk.api.utils.DeviceType;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import com.lorvevel.libmmi158x.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelOTAInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfoMsg;
import java.util.ArrayList;
import java.util.List;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libanc.model.AncUserTriggerUtils;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import java.io.File;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.message.LorvevelNvkeyInfo;
import com.lorvevel.sdk.api.message.LorvevelSealingInfo;
import com.lorvevel.sdk.api.utils.AudioChannel;
import java.util.LinkedList;
import com.lorvevel.sdk.api.message.LorvevelDeviceInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.libanc.model.EnvironmentDetectionInfo;
import com.lorvevel.sdk.api.message.LorvevelAdaptiveEqInfo;
import com.lorvevel.sdk.api.message.LorvevelEnvironmentDetectionInfo;
import com.lorvevel.sdk.api.message.LorvevelWindInfo;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.message.LorvevelCodecConfig;
import com.lorvevel.sdk.api.message.LorvevelLeAudioGroup;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroupBisInfo;
import com.lorvevel.sdk.api.message.LorvevelPBPInfo;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import com.lorvevel.libanc.model.FullAdaptiveAncInfo;
import com.lorvevel.libmmi.model.A2dpInfo;
import com.lorvevel.libmmi.model.AntennaInfo;
import com.lorvevel.libmmi.model.FieldTrialRelatedNV;
import com.lorvevel.sdk.api.message.LorvevelFeatureCapabilities;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncPerformanceInfo;

/**
 * Registers itself as the listener of every manager it creates, so replies from all four managers
 * arrive on this one object and are matched to mLorvevelSDK.mRunningFlow, the flow currently
 * executing. Callbacks that find no running flow mostly log and return without completing
 * anything.
 */
public class AB158xDeviceControl extends SDKBaseControl implements LorvevelDeviceControl, LorvevelMmiListener, LorvevelMmiListener1568, LorvevelMmiListener158x, LorvevelAncListener {

    /**
     * TAG doubles as the log tag and the key passed to each manager's addListener, so changing it
     * changes the registration key used for all four managers.
     */
    protected String TAG = "AB158xDeviceControl";

    /**
     * mPlayer is created, replaced and released only inside blocks synchronized on mPlayerLock, by
     * the worker threads that playMusic and stopPlayMusic start.
     */
    MediaPlayer mPlayer = null;
    private final Object mPlayerLock = new Object();
    /**
     * Set by stopPlayMusic before its thread starts. A playMusic thread that takes the lock
     * afterwards sees it and returns without creating a player, so a stop that races ahead of a
     * pending start still wins.
     */
    private volatile boolean mMusicStopped = false;

    // Common msg type and result
    private final String KEY_DEVICE_NAME = "DEVICE_NAME";
    /**
     * These names match the literal keys that the API methods put into FlowObj parameter maps and
     * that the do* methods and callbacks read back; the code writes the literals themselves, so
     * editing a value here does not change any map key.
     */
    private final String KEY_DEVICE_CHANNEL = "DEVICE_CHANNEL";
    private final String KEY_BEHAVIOR = "BEHAVIOR";
    private final String KEY_MULTI_AI = "MULTIAI";
    private final String KEY_GESTURE = "GESTURE";
    private final String KEY_GESTURE_LIST = "GESTURELIST";
    private final String KEY_RESET_GESTURE = "RESET_GESTURE";
    private final String ANC_PASSTHRU_FILTER = "ANC_PASSTHRU_FILTER";
    private final String ANC_PASSTHRU_GAIN = "ANC_PASSTHRU_GAIN";
    private final String ANC_SAVE_OR_NOT = "ANC_SAVE_OR_NOT";
    private final String ANC_FILTER_MODE = "ANC_FILTER_MODE";
    private final String ANC_SYNC_MODE = "ANC_SYNC_MODE";
    private final String KEY_AUTO_PAUSE_ONOFF = "AUTO_PAUSE_ONOFF";
    private final String KEY_AUTO_POWER_OFF_INTERVAL = "AUTO_POWER_OFF_INTERVAL";
    private final String SMART_SWITCH_STATUS = "SMART_SWITCH_STATUS";
    private final String SEND_CUSTOM_CMD = "SEND_CUSTOM_CMD";
    private final String RESP_CUSTOM_TYPE = "RESP_CUSTOM_TYPE";
    private final String SHARE_MODE_ONOFF = "SHARE_MODE_ONOFF";
    private final String TOUCH_STATUS = "TOUCH_STATUS";
    private final String ADVANCED_PASSTHROUGH_STATUS = "ADVANCED_PASSTHROUGH_STATUS";
    private final String KEY_SIDETONE_INFO = "KEY_SIDETONE_INFO";
    private final String KEY_GAME_CHAT_MIX_RATIO = "KEY_GAME_CHAT_MIX_RATIO";
    private final String KEY_GAME_MIC_VOLUME = "KEY_GAME_MIC_VOLUME";
    private final String KEY_ENVIRONMENT_DETECTION_STATUS = "KEY_ENVIRONMENT_DETECTION_STATUS";
    private final String KEY_WIND_DETECTION_STATUS = "KEY_WIND_DETECTION_STATUS";
    private final String ANC_USER_TRIGGER_INPUT_PATH = "ANC_USER_TRIGGER_INPUT_PATH";
    private final String ANC_USER_TRIGGER_OUTPUT_PATH = "ANC_USER_TRIGGER_OUTPUT_PATH";
    private final String LEFT_USER_UNAWARE_THRESHOLD = "LEFT_USER_UNAWARE_THRESHOLD";
    private final String RIGHT_USER_UNAWARE_THRESHOLD = "RIGHT_USER_UNAWARE_THRESHOLD";
    private final String LEFT_USER_TRIGGER_COEF = "LEFT_USER_TRIGGER_COEF";
    private final String RIGHT_USER_TRIGGER_COEF = "RIGHT_USER_TRIGGER_COEF";
    private final String EAR_CANAL_COMPENSATION_STATUS = "EAR_CANAL_COMPENSATION_STATUS";
    private final String KEY_ANC_STREAM_STATUS = "KEY_ANC_STREAM_STATUS";

    /**
     * Key for the music file path of the sealing-with-music flow; the path is checked and played
     * only when the flow runs, not when it is queued.
     */
    private final String KEY_SEALING_MUSIC_PATH = "SEALING_MUSIC_PATH";
    private final String ADAPTIVE_EQ_DETECTION_STATUS = "ADAPTIVE_EQ_DETECTION_STATUS";  //Adaptive_EQ
    private final String ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS = "ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS";  //Adaptive_EQ
    private final String ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS = "ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS";  //Adaptive_EQ

    /**
     * PARTNER_EXIST is written into a flow's map at enqueue time and rewritten by
     * doGetAdaptiveEqInfo and doGetFullAdaptiveAncPerformance when the flow runs.
     * notifyAdaptiveEqIndex and notifyFullAdaptiveAncPerformanceData unbox it, so flows whose
     * replies reach those callbacks need the entry present.
     */
    private final String PARTNER_EXIST = "PARTNER_EXIST";
    /**
     * Full adaptive ANC keys: the index entry holds a UI_ANC_FILTER ordinal, converted to a device
     * number 1..4 only when the flow runs; the other entries hold the values taken from
     * LorvevelFullAdaptiveAncInfo and are unboxed as bytes.
     */
    private final String KEY_FULL_ADAPTIVE_ANC_INDEX = "KEY_FULL_ADAPTIVE_ANC_INDEX";
    private final String KEY_FULL_ADAPTIVE_ANC_MODE = "KEY_FULL_ADAPTIVE_ANC_MODE";
    private final String KEY_FULL_ADAPTIVE_ANC_POWER_SAVING_MODE = "KEY_FULL_ADAPTIVE_ANC_POWER_SAVING_MODE";
    private final String KEY_FULL_ADAPTIVE_ANC_ACTIVE_RATE = "KEY_FULL_ADAPTIVE_ANC_ACTIVE_RATE";
    private final String KEY_FULL_ADAPTIVE_ANC_PASSIVE_RATE = "KEY_FULL_ADAPTIVE_ANC_PASSIVE_RATE";
    private final String KEY_FULL_ADAPTIVE_ANC_FREEZE_ENGINEERING_MODE = "KEY_FULL_ADAPTIVE_ANC_FREEZE_ENGINEERING_MODE";
    private final String KEY_FULL_ADAPTIVE_ANC_COEF_UPDATE_TIME = "KEY_FULL_ADAPTIVE_ANC_COEF_UPDATE_TIME";

    private final String KEY_BIS_SCAN_MODE = "KEY_BIS_SCAN_MODE";

    private final String KEY_BIS_BROADCAST_SOURCE = "KEY_BIS_BROADCAST_SOURCE";
    private final String KEY_BIS_PLAY_SBUGROUP = "KEY_BIS_PLAY_SBUGROUP";
    private final String KEY_BROADCAST_CODE = "KEY_BROADCAST_CODE";
    /**
     * Nvkey and DSP keys carry a left-role flag that the do* methods turn into AGENT or PARTNER
     * using mIsAgentRight at run time rather than at enqueue time.
     */
    private final String KEY_NVKEY_RESP_NVID_INFO = "KEY_NVKEY_RESP_NVID_INFO";
    private final String KEY_NVKEY_RESP_NVID_LEFT_ROLE = "KEY_NVKEY_RESP_NVID_LEFT_ROLE";
    private final String KEY_NVKEY_RESP_NVID_ID = "KEY_NVKEY_RESP_NVID_ID";
    private final String KEY_DSP_SUSPEND_LEFT_ROLE = "KEY_DSP_SUSPEND_LEFT_ROLE";
    private final String KEY_DSP_RESUME_LEFT_ROLE = "KEY_DSP_RESUME_LEFT_ROLE";

    /**
     * Last filter byte reported by OnPassThrough, or by OnAncTurnOn when no user-trigger or
     * ear-canal flow is running.
     */
    volatile byte mAncOnOffStatus;
    volatile short mAncPassThruGain;
    volatile byte mAncIndex;

    /**
     * Find-me channel and behavior cached by OnRespSuccess after a successful set. doGetFindMyBuds
     * answers from these without asking the device, so it returns 0 and 0 until the first set
     * succeeds.
     */
    volatile int mFindMeChannel = 0x00000000;
    volatile int mFindMeState = 0x00000000;

    /**
     * Whether the connected agent is the right earbud, written by notifyAgentIsRight. Callbacks
     * use it to put agent and partner values into right and left slots, and the nvkey and DSP
     * flows use it to pick which earbud to address.
     */
    volatile boolean mIsAgentRight = false;
    /**
     * Whether a partner earbud is linked, written by notifyPartnerIsExisting and by a TWS_STATUS
     * push in updateGlobalResult, and mirrored into mLorvevelSDK.gIsPartnerExisting. execFlow
     * copies it into each flow, while many do* methods and callbacks read this live field instead.
     */
    volatile boolean mIsPartnerExisting = false;

    /**
     * Multi-AI set tracking: doSetMultiAiStatus clears mIsSetPartnerMultiAi and stores the
     * requested index in mSetAiIndex; notifyReloadNv sets the flag on the partner's success and
     * completes on the agent's success. mGetAiIndex keeps the agent's reported index so the
     * partner's reply can be compared with it.
     */
    volatile boolean mIsSetPartnerMultiAi = false;
    volatile int mSetAiIndex = 0;
    volatile int mGetAiIndex = 0;

    /**
     * Sidetone on/off from the last notifySidetoneState. notifySidetoneLevel pairs it with the
     * level it receives, so the state reply must arrive before the level reply for both to be
     * reported together.
     */
    boolean mSidetoneIsOn = false;

    /**
     * Result of stopping the ANC user trigger, captured when stopAncUserTrigger is called and read
     * later when its queued flow runs; each call overwrites it.
     */
    boolean mStopAncUserTriggerResult = false;

    // Adaptive EQ buffers for agent and partner, and the adaptive EQ status
    byte[] _agent_iir_ui_data = new byte[100];
    /**
     * The FIR buffers hold 1200 bytes, filled in two chunks of 640 and 560 bytes by
     * notifyFullAdaptiveAncPerformanceData and read back as 300 four-byte values. The 100-byte IIR
     * buffers above are replaced by a fresh 100-byte slice from each first chunk.
     */
    byte[] _agent_fir_coef_data = new byte[1200];
    byte[] _partner_iir_ui_data = new byte[100];
    byte[] _partner_fir_coef_data = new byte[1200];
    /**
     * Adaptive EQ status recorded by notifyAdaptiveEqStatus when the error code is zero; a value
     * other than 0x01 only produces a logged warning.
     */
    byte _adaptive_eq_status = 0;
    /**
     * Agent's adaptive EQ index, held by notifyAdaptiveEqIndex until the partner's index arrives
     * so both can be reported together; -1 before any agent reply.
     */
    int mAgentAdaptiveEqIndex = -1;
    /**
     * Scan mode of the last scan request, echoed as the result content by
     * notifyScanBroadcastSourceBIS.
     */
    int mScanModeBis = 0;

    /**
     * One shared settings object: the ANC set flow writes the requested filter, gain, mode and
     * save flag into it, ANC notifications update its gains and filter, and this same instance is
     * put into the result lists of the ANC flows.
     */
    LorvevelAncSettings mSdkAncSettings = new LorvevelAncSettings();

    // ANC - ear canal compensation
    LorvevelEarCanalCompensationInfo mEarCanalCompensationInfo = new LorvevelEarCanalCompensationInfo();

    /**
     * Needs a connector whose device and linker are ready, since the target address, host and
     * protocol are read here once. All four managers share one link parameter and one host,
     * register this object under TAG, and have stop-on-fail turned on.
     */
    public AB158xDeviceControl(LorvevelSDK lorvevelSDKMgr, LorvevelConnector connector) {
        mLorvevelSDK = lorvevelSDKMgr;
        mLorvevelConnector = connector;
        mLorvevelDevice = mLorvevelConnector.getDevice();
        mTargetAddr = mLorvevelDevice.getTargetAddr();
        mAbstractHost = mLorvevelConnector.getLorvevelLinker().getHost(mTargetAddr);

        // The partner descriptor starts empty apart from the protocol; names, versions, roles,
        // channel and battery level are filled in later by callbacks.
        mLorvevelDevicePartner = new LorvevelDevice();
        mLorvevelDevicePartner.setPreferredProtocol(mLorvevelDevice.getPreferredProtocol());
        // BLE and LE Audio links use a GATT parameter that also carries the related device
        // address; every other preferred protocol gets an SPP parameter for the same target.
        if (mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE || mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) {
            mLinkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr());
            ((GattLinkParam) mLinkParam).setRelatedAddress(mLorvevelDevice.getRelatedDeviceMAC());
        } else {
            mLinkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr());
        }

        // onStopped, implemented below, ends whatever flow is running with STATUS_FAIL when any of
        // these managers reports it.
        mLorvevelMmiMgr = new LorvevelMmiMgr(mTargetAddr, mAbstractHost, mLinkParam);
        mLorvevelMmiMgr.addListener(TAG, this);
        mLorvevelMmiMgr.setMgrStopWhenFail(true);

        mLorvevelMmiMgr1568 = new LorvevelMmiMgr1568(mTargetAddr, mAbstractHost, mLinkParam);
        mLorvevelMmiMgr1568.addListener(TAG, this);
        mLorvevelMmiMgr1568.setMgrStopWhenFail(true);

        mLorvevelMmiMgr158x = new LorvevelMmiMgr158x(mTargetAddr, mAbstractHost, mLinkParam);
        mLorvevelMmiMgr158x.addListener(TAG, this);
        mLorvevelMmiMgr158x.setMgrStopWhenFail(true);

        mLorvevelAncMgr = new LorvevelAncMgr(mTargetAddr, mAbstractHost, mLinkParam);
        mLorvevelAncMgr.addListener(TAG, this);
        mLorvevelAncMgr.setMgrStopWhenFail(true);

    }

    /**
     * Returns the agent's descriptor; the partner's descriptor only reaches callers inside result
     * messages such as device info.
     */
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

    public final LorvevelMmiMgr158x getLorvevelMmiMgr158x() {
        return mLorvevelMmiMgr158x;
    }

    public final LorvevelAncMgr getLorvevelAncMgr() {
        return mLorvevelAncMgr;
    }

    /**
     * Set once in the constructor and read by every do* method; package-private, so other classes
     * in com.lorvevel.sdk can reach them.
     */
    LorvevelSDK mLorvevelSDK;
    LorvevelConnector mLorvevelConnector;
    LorvevelDevice mLorvevelDevice;
    String mTargetAddr;
    AbstractHost mAbstractHost;
    LorvevelDevice mLorvevelDevicePartner;
    LinkParam mLinkParam;
    LorvevelMmiMgr mLorvevelMmiMgr;
    LorvevelMmiMgr1568 mLorvevelMmiMgr1568;
    LorvevelMmiMgr158x mLorvevelMmiMgr158x;
    LorvevelAncMgr mLorvevelAncMgr;

    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * Routes status messages that concern the device as a whole to the global change callback.
     * lorvevelBaseMsg must not be null, because its ID is read first.
     */
    protected final void updateGlobalResult(LorvevelStatusCode status, LorvevelBaseMsg lorvevelBaseMsg) {
        gLogger.d(TAG, "function = updateGlobalResult");
        switch (lorvevelBaseMsg.getMsgID()) {
            // TWS_STATUS has no break: after storing the pushed partner state it falls into the
            // shared branch, so the change is both recorded here and in the SDK and pushed to
            // onGlobalChanged. Its content must be a Boolean or the cast throws.
            case TWS_STATUS:
                mIsPartnerExisting = (Boolean) lorvevelBaseMsg.getMsgContent();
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
            case LEAUDIO_BIG_INFO:
            case ENVIRONMENT_DETECTION_STATUS:
            case WIND_DETECTION_STATUS:
                // Pushed messages are logged as JSON, marked with setPush(true) and handed to
                // onGlobalChanged; no flow listener is involved.
                gLogger.d(TAG, "result = " + new Gson().toJson(lorvevelBaseMsg));
                lorvevelBaseMsg.setPush(true);
                onGlobalChanged(status, lorvevelBaseMsg);
                break;
            // Any other ID is dropped without logging, so a new kind of pushed message has to be
            // added to the case list above to reach onGlobalChanged.
            default:
                break;
        }
    }

    /**
     * Delivers a flow's result on a fresh thread, so listeners never run on the device callback
     * thread and may still be running while the next flow starts. The flow enum picks onGlobalRead
     * plus onRead for queries and onGlobalChanged plus onChanged for commands; the SDK-wide
     * callback fires even when the flow has no listener.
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
                            AB158xDeviceControl.this.onGlobalChanged(resultStatus, resultMsg);
                            AB158xDeviceControl.this.gLogger.d(AB158xDeviceControl.this.TAG, "state = updateOnChanged: " + resultFlowObj.getFlowEnum());
                            if (resultFlowObj.getListener() != null) {
                                resultFlowObj.getListener().onChanged(resultStatus, resultMsg);
                                return;
                            }
                            return;
                        // Enums in neither group end here and no callback fires, so each new flow
                        // type has to be added to one of the two groups.
                        default:
                            return;
                    }
                } catch (Exception e) {
                    // An exception thrown by a listener is only logged on this worker thread; it
                    // does not reach the queue.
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
        this.gLogger.d(this.TAG, "result = " + new Gson().toJson(msg));
        try {
            // The fast tryLock is tried first, then a wait of up to 3000 ms. If the lock is not
            // obtained, or no flow is running, no listener is told, but runNextFlow below still
            // runs, so the queue moves on either way.
            if ((this.mLorvevelSDK.gFairLocker.tryLock() || this.mLorvevelSDK.gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) && this.mLorvevelSDK.mRunningFlow != null) {
                doCallbackByThread(this.mLorvevelSDK.mRunningFlow, status, msg);
                // The sealing-with-music flow started playback in doGetSealingStatusWithMusic; any
                // result for it, including fail, timeout or cancel, stops that playback here.
                if (this.mLorvevelSDK.mRunningFlow.getFlowEnum() != null && this.mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_SEALING_STATUS_WITH_MUSIC) {
                    stopPlayMusic();
                }
            }
        } catch (Exception e) {
            this.gLogger.e(e);
        } finally {
            // isHeldByCurrentThread guards the unlock because the lock may not have been taken
            // when tryLock timed out or threw.
            if (this.mLorvevelSDK.gFairLocker.isHeldByCurrentThread()) this.mLorvevelSDK.gFairLocker.unlock();
        }
        // Called outside the lock and after the callback thread has been started, so the next flow
        // can begin while listeners of this one are still being called.
        this.mLorvevelSDK.runNextFlow();
    }

    /**
     * Content is the text CANCEL: followed by the reason, e.g. CANCEL: Partner is not found.,
     * under the flow's own message ID. It goes through updateResult like every other result, so
     * the queue advances.
     */
    final void updateCancelResult(FlowObj flowObj, String errorString) {
        LorvevelBaseMsg result = new LorvevelBaseMsg();
        result.setMessageId(flowObj.getMsgID());
        result.setMsgContent("CANCEL: " + errorString);
        updateResult(LorvevelStatusCode.STATUS_CANCEL, result);
    }

    /**
     * Same as updateCancelResult but with STATUS_FAIL and a FAIL: prefix; callbacks use it with
     * mRunningFlow when a device reply reports an error.
     */
    final void updateFailResult(FlowObj flowObj, String errorString) {
        LorvevelBaseMsg result = new LorvevelBaseMsg();
        result.setMessageId(flowObj.getMsgID());
        result.setMsgContent("FAIL: " + errorString);
        updateResult(LorvevelStatusCode.STATUS_FAIL, result);
    }

    @Override
    protected final boolean execFlow(FlowObj flowObj) {
        this.gLogger.d(this.TAG, "function = execFlow");
        this.gLogger.d(this.TAG, "execFlow: " + flowObj.getFlowEnum());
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
        // Returns true for every enum; an enum without a case above sends nothing.
        return true;
    }

    @Override
    public final void getTwsConnectStatus(LorvevelDeviceListener listener) {
        // A null listener is accepted: notifyUpdateDeviceStatus queues this with null to refresh
        // TWS state after a push, and the result then reaches only the SDK-wide callback.
        this.mLorvevelSDK.addFlow(new FlowObj(LorvevelSDK.FLOW_ENUM.GET_TWS_CONNECT_STATUS, LorvevelMessageID.TWS_STATUS, listener));
    }

    public final void doGetTwsConnectStatus(FlowObj flowObj) {
        this.gLogger.d(this.TAG, "function = doGetTwsConnectStatus-begin");
        // The result is built by notifyPartnerIsExisting, which completes this flow while it is
        // the running one.
        this.mLorvevelMmiMgr.checkAgentChannel();
        this.mLorvevelMmiMgr.checkPartnerExistence();
        this.gLogger.d(this.TAG, "function = doGetTwsConnectStatus-end");
    }

    @Override
    public final void getDeviceInfo(LorvevelDeviceListener listener) {
        this.mLorvevelSDK.addFlow(new FlowObj(LorvevelSDK.FLOW_ENUM.GET_DEVICE_INFO, LorvevelMessageID.DEVICE_INFO, listener));
    }

    /**
     * Completes through a callback chain rather than here: notifyDeviceName stores names,
     * notifyFwVersion stores versions and requests firmware info, and notifyFwInfo completes the
     * flow with one or two device descriptors. MAC and role fields are set immediately from the
     * partner state at run time.
     */
    public final void doGetDeviceInfo(FlowObj flowObj) {
        this.gLogger.d(this.TAG, "function = doGetDeviceInfo-begin");
        this.mLorvevelMmiMgr.checkAgentChannel();
        this.mLorvevelMmiMgr.getClassicDeviceName(AgentPartnerEnum.AGENT);
        LorvevelDevice lorvevelDevice = this.mLorvevelDevice;
        lorvevelDevice.setDeviceMAC(lorvevelDevice.getTargetAddr());
        this.mLorvevelMmiMgr.getFwVersion(AgentPartnerEnum.AGENT);
        // With a partner, names and versions are requested for both sides; the agent becomes
        // TWS_MASTER and connectable, and the partner descriptor gets the agent's address with
        // role TWS_SLAVE and not connectable.
        if (this.mIsPartnerExisting) {
            this.mLorvevelMmiMgr.getClassicDeviceName(AgentPartnerEnum.PARTNER);
            this.mLorvevelMmiMgr.getFwVersion(AgentPartnerEnum.PARTNER);
            this.mLorvevelDevice.setRole(DeviceRole.TWS_MASTER);
            this.mLorvevelDevice.setConnectable(true);
            LorvevelDevice lorvevelDevice2 = this.mLorvevelDevicePartner;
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
        // Earbuds without a partner are cancelled; headsets, or earbuds with a partner, send the
        // name with mIsPartnerExisting as the relay flag. OnRespSuccess then completes the flow on
        // the plain stage without a partner and on the relay stage with one.
        if (this.mLorvevelSDK.getDeviceType() != DeviceType.EARBUDS || this.mIsPartnerExisting) {
            this.mLorvevelMmiMgr.setClassicDeviceName((String) flowObj.getParameter().get("DEVICE_NAME"), this.mIsPartnerExisting);
        } else {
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
     * Answers from the cached find-me fields and completes at once, without a device request.
     */
    public final void doGetFindMyBuds(FlowObj flowObj) {
        this.gLogger.d(this.TAG, "function = doGetFindMyBuds-begin");
        LorvevelMyBudsInfo myBudsInfo = new LorvevelMyBudsInfo();
        myBudsInfo.setTargetDeviceChannel(this.mFindMeChannel);
        myBudsInfo.setBehavior(this.mFindMeState);
        LorvevelMyBudsMsg resultMsg = new LorvevelMyBudsMsg(myBudsInfo);
        resultMsg.setMsgContent(myBudsInfo);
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

    public final void doSetFindMyBuds(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetFindMyBuds-begin");

        // Both entries are boxed Integers put by setFindMyBuds; the casts unbox them.
        HashMap<String, Object> para = flowObj.getParameter();
        int device = (Integer) para.get("DEVICE_CHANNEL");
        int behavior = (Integer) para.get("BEHAVIOR");

        // map the requested channel to the device parameter of findMe
        byte deviceParam = 0x00;
        // Channel mapping: 0 and 3 give 0x02, 1 gives 0x01, and 2 or any other value gives 0x00.
        switch (device) {
            case 0:
                deviceParam = 0x02;
                break;
            case 1:
                deviceParam = 0x01;
                break;
            case 2:
                deviceParam = 0x00;
                break;
            case 3:
                deviceParam = 0x02;
                break;
        }

        byte typeParam = 0x00;
        // Behavior is split into two bits: 1 and 3 set typeParam, 2 and 3 set actionParam. E.g.
        // behavior 3 gives action 1 and type 1, behavior 2 gives action 1 and type 0; values
        // outside 0..3 leave both at 0.
        switch (behavior) {
            case 0:
                typeParam = 0x00;
                break;
            case 1:
                typeParam = 0x01;
                break;
            case 2:
                typeParam = 0x00;
                break;
            case 3:
                typeParam = 0x01;
                break;
        }

        byte actionParam = 0x00;
        switch (behavior) {
            case 0:
                actionParam = 0x00;
                break;
            case 1:
                actionParam = 0x00;
                break;
            case 2:
                actionParam = 0x01;
                break;
            case 3:
                actionParam = 0x01;
                break;
        }

        // Argument order is action, type, device. OnRespSuccess on stage MmiStageFindMe completes
        // the flow and only then caches the requested channel and behavior.
        mLorvevelMmiMgr.findMe(actionParam, typeParam, deviceParam );
        gLogger.d(TAG, "function = doSetFindMyBuds-end");
    }

    @Override
    public final void getRunningOTAInfo(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_RUNNING_OTA_INFO, LorvevelMessageID.FOTA_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetRunningOTAInfo(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetRunningOTAInfo-begin");

        // Earbuds without a partner are cancelled; otherwise the SDK's stored FOTA status is
        // returned at once without a device request.
        if (mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS && false == mIsPartnerExisting) {
            updateCancelResult(flowObj, "Partner is not found.");
            gLogger.d(TAG, "error = " + "doGetRunningOTAInfo: " + "Partner is not found.");
            gLogger.d(TAG, "function = doGetRunningOTAInfo-end");
            return;
        }

        LorvevelOTAInfo rtkOTAInfo = new LorvevelOTAInfo();
        rtkOTAInfo.setFotaStatus(mLorvevelSDK.gFotaStatus);

        LorvevelOTAInfoMsg result = new LorvevelOTAInfoMsg(rtkOTAInfo);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, result);
        gLogger.d(TAG, "function = doGetRunningOTAInfo-end");
    }

    @Override
    public final void setPureAncGain(double gain, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setPureAncGain-begin");

        // Sync mode is chosen when the call is made, from the capability set last stored by
        // notifyAudioFeatureCapability: 2 if supported, else -1, which doSetPureAncGain turns into
        // 0xFF.
        int ancSyncMode = -1;
        if ( mLorvevelSDK.gFeatureCapabilities.isAncSyncModeSupport() == true ) {
            gLogger.d(TAG, "use new fw, setSyncMode(2)");
            ancSyncMode = 2;
        }

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("ANC_PASSTHRU_GAIN", gain);
        map.put("ANC_SYNC_MODE", ancSyncMode);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_PURE_ANC_GAIN, LorvevelMessageID.PURE_ANC_GAIN, map, listener);
        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "function = setPureAncGain-end");
    }

    public final void doSetPureAncGain(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetPureAncGain-begin");

        HashMap<String, Object> para = flowObj.getParameter();
        // The casts unbox the Double and Integer stored by setPureAncGain.
        double gain = (double) para.get("ANC_PASSTHRU_GAIN");
        int ancSyncMode = (int) para.get("ANC_SYNC_MODE");

        byte sync_mode = 0;
        if ( ancSyncMode != -1 ) {
            sync_mode = (byte) ancSyncMode;
        } else {
            sync_mode = (byte) 0xFF;
        }
        // Gain is scaled by 100 and truncated, e.g. 1.25 gives 125 and 0.999 gives 99; a product
        // above 32767 wraps on the narrowing to short.
        short gainTemp = (short) (gain * 100);
        // This call passes true as the last argument where doSetAncSettings passes false. The flow
        // is completed later by a device callback, not here.
        mLorvevelMmiMgr.setAncPassThruGain(gainTemp, sync_mode, true);

        gLogger.d(TAG, "function = doSetPureAncGain-end");
    }

    @Override
    public final void getAncSetting(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getAncSetting-begin");

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "function = getAncSetting-end");
    }

    public final void doGetAncSettings(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetAncSettings-begin");

        // Two requests: notifyAncStatus stores the device filter and ANC gain without completing,
        // and notifyGetPassThruGain then builds the result from them, so the status reply has to
        // come first for the result to reflect it.
        mLorvevelMmiMgr.getAncStatus();
        mLorvevelMmiMgr.getPassThruGain();

        gLogger.d(TAG, "function = doGetAncSettings-end");
    }

    @Override
    public final void setAncSetting(LorvevelAncSettings settings
            , boolean saveOrNot
            , LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setAncSetting-begin");

        // Same capability check as setPureAncGain; the chosen sync mode is also written into the
        // caller's settings object.
        int ancSyncMode = -1;
        if ( mLorvevelSDK.gFeatureCapabilities.isAncSyncModeSupport() == true ) {
            gLogger.d(TAG, "use new fw, setSyncMode(2)");
            ancSyncMode = 2;
        }

        // The caller's object is changed here, then its primitive fields are copied into the map,
        // so later changes to that object do not reach the queued flow.
        settings.setSyncMode(ancSyncMode);

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("ANC_PASSTHRU_FILTER", settings.getFilter());
        map.put("ANC_PASSTHRU_GAIN", settings.getGain());
        map.put("ANC_SAVE_OR_NOT", saveOrNot);
        map.put("ANC_FILTER_MODE", settings.getAncMode());
        map.put("ANC_SYNC_MODE", settings.getSyncMode());

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, map, listener);
        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "function = setAncSetting-end");
    }

    public final void doSetAncSettings(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetAncSettings-begin");

        HashMap<String, Object> para = flowObj.getParameter();
        // The filter entry is a UI_ANC_FILTER ordinal; an ordinal outside the enum throws
        // ArrayIndexOutOfBoundsException in queryLorvevelFilterAndSetSetting.
        int selectedPassThurFilter = (int) para.get("ANC_PASSTHRU_FILTER");
        double gain = (double) para.get("ANC_PASSTHRU_GAIN");

        boolean saveOrNotTmp = (boolean) para.get("ANC_SAVE_OR_NOT");
        int ancModeTmp = (int) para.get("ANC_FILTER_MODE");
        int ancSyncMode = (int) para.get("ANC_SYNC_MODE");

        // The save flag is stored first because notifySetAncPassThruGain reads it to decide
        // whether its own reply or the later NV write completes the flow.
        mSdkAncSettings.setSaveOrNot(saveOrNotTmp);
        mSdkAncSettings.setAncMode(ancModeTmp);

        int cusFilter = -1;
        // also stores the settings used when saving to NV
        cusFilter = queryLorvevelFilterAndSetSetting(selectedPassThurFilter, gain);

        // -1 means sync mode is unsupported and is sent as 0xFF; otherwise the chosen mode, 2, is
        // sent.
        byte sync_mode = 0;
        if ( ancSyncMode != -1 ) {
            sync_mode = (byte) ancSyncMode;
        } else {
            sync_mode = (byte) 0xFF;
        }
        // A device filter of 0 only turns ANC off and returns; OnAncTurnOff completes this flow
        // when the flow's UI filter entry is 0.
        if ( 0 == cusFilter ) {
            mLorvevelMmiMgr.turnAncOff(sync_mode);
            return;
        } else {
            // When saving, the NV block is read first (notifyReadAncNv stores it), then ANC is
            // turned on, the gain set and the 12-byte block written; OnRespSuccess on stage
            // MmiStage_WriteNV completes the flow. Without saving, notifySetAncPassThruGain
            // completes it.
            if ( saveOrNotTmp == true ) {
                readAncNV();
            }

            // Filter and mode are narrowed to bytes; the gain is scaled by 100 and truncated as in
            // doSetPureAncGain.
            mLorvevelMmiMgr.turnAncOn((byte)cusFilter, (byte)ancModeTmp, sync_mode);
            short gainTmp = (short) (gain * 100);
            mLorvevelMmiMgr.setAncPassThruGain(gainTmp, sync_mode, false);
            if ( saveOrNotTmp == true ) {
                saveAncSettingToNv();
            }
        }

        gLogger.d(TAG, "function = doSetAncSettings-end");
    }

    protected final void readAncNV() {
        gLogger.d(TAG, "function = readAncNV");
        // Read through the 1568 manager; the reply arrives in notifyReadAncNv, which stores the
        // bytes with setAncData.
        mLorvevelMmiMgr1568.getAncData();
    }

    protected final void saveAncSettingToNv() {
        gLogger.d(TAG, "function = saveAncSettingToNv");
        // generate nvdm ANC data to write back
        byte[] nvdm = generateWriteBackAncData();
        // Writes the block through the main manager together with the current partner flag and the
        // fixed value passed last.
        mLorvevelMmiMgr.saveAncData(nvdm, mIsPartnerExisting, 0xe1e0);
    }

    /**
     * Builds the 12-byte block from mSdkAncSettings: byte 0 is 1 when the device filter is
     * non-zero, byte 1 the filter number, bytes 2-3 stay zero, bytes 4-5 and 6-7 the ANC and
     * pass-through gains times 100 as shorts, and bytes 8-11 the mode as an int, in Converter's
     * byte order. E.g. filter 0x9 with pass-through gain 0.5 gives byte 0 = 1, byte 1 = 9 and a
     * short of 50 in bytes 6-7.
     */
    protected final byte[] generateWriteBackAncData() {
        byte[] data = new byte[12];

        // for modify ANC status
        int cusFilter = mSdkAncSettings.getAncPassthruFilter();
        double ancGain = mSdkAncSettings.getAncGain();
        double passThruGain = mSdkAncSettings.getPassthruGain();
        int ancMode = mSdkAncSettings.getAncMode();

        if (cusFilter != 0) {
            data[0] = 0x01;
        } else {
            data[0] = 0x00;
        }
        data[1] = (byte) cusFilter;

        // Gains are held as fractions and scaled by 100 with truncation, e.g. 1.5 becomes 150.
        short ancGainTemp = (short) (ancGain * 100);
        byte[] ancGainToReadWriteBackNvdm = Converter.shortToBytes(ancGainTemp);
        data[4] = ancGainToReadWriteBackNvdm[0];
        data[5] = ancGainToReadWriteBackNvdm[1];

        short passThruGainTemp = (short) (passThruGain * 100);
        byte[] passThruGainToReadWriteBackNvdm = Converter.shortToBytes(passThruGainTemp);
        data[6] = passThruGainToReadWriteBackNvdm[0];
        data[7] = passThruGainToReadWriteBackNvdm[1];

        byte[] ancModeToWriteBackNvdm = Converter.intToByteArray(ancMode);
        data[8] = ancModeToWriteBackNvdm[0];
        data[9] = ancModeToWriteBackNvdm[1];
        data[10] = ancModeToWriteBackNvdm[2];
        data[11] = ancModeToWriteBackNvdm[3];

        return data;
    }

    /**
     * Maps a device filter number to a UI_ANC_FILTER ordinal for ANC filters 1-4 and pass-through
     * 9-11; every other value, including the hybrid and vivid numbers, returns 0. Used for ear
     * canal compensation, where the device reports raw filter bytes; a byte above 0x7F widens to a
     * negative int and also returns 0.
     */
    private int queryCustomFilter(int uiFilterIndex) {
        int filter = 0;
        switch (uiFilterIndex) {
            case 0:
                // off
                filter = LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
                break;
            case 1:
                filter = LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
                break;
            case 2:
                filter = LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
                break;
            case 3:
                filter = LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
                break;
            case 4:
                filter = LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
                break;
            case 9:
                filter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
                break;
            case 10:
                filter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
                break;
            case 11:
                filter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
                break;
        }
        return filter;
    }

    // for query save data
    protected final int queryCustomFilter() {
        // Same direction as queryCustomFilter(int) but reads the stored device filter and also
        // covers hybrid (5-7) and vivid (0xC-0xE) numbers; unmatched values such as 8 return 0.
        int lorvevelFilterIndex = mSdkAncSettings.getAncPassthruFilter();
        int uiFilterIndex = 0;
        switch (lorvevelFilterIndex) {
            case 0x0:
                // off
                uiFilterIndex = LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
                break;
            case 0x1:
                uiFilterIndex = LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
                break;
            case 0x2:
                uiFilterIndex = LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
                break;
            case 0x3:
                uiFilterIndex = LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
                break;
            case 0x4:
                uiFilterIndex = LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
                break;
            case 0x5:
                uiFilterIndex = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough1.ordinal();
                break;
            case 0x6:
                uiFilterIndex = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough2.ordinal();
                break;
            case 0x7:
                uiFilterIndex = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough3.ordinal();
                break;
            case 0x9:
                uiFilterIndex = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
                break;
            case 0xA:
                uiFilterIndex = LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
                break;
            case 0xB:
                uiFilterIndex = LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
                break;
            case 0xC:
                uiFilterIndex = LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough1.ordinal();
                break;
            case 0xD:
                uiFilterIndex = LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough2.ordinal();
                break;
            case 0xE:
                uiFilterIndex = LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough3.ordinal();
                break;
        }
        return uiFilterIndex;
    }

    /**
     * Converts a UI ordinal to the device filter number and stores the given gain in the slot of
     * its family: ANC filters update the ANC gain, every pass-through kind the pass-through gain,
     * and the other slot keeps its earlier value. E.g. PassThrough2 with gain 0.8 returns 0xA and
     * sets the pass-through gain to 0.8; OFF returns 0 and changes neither slot.
     */
    protected final int queryLorvevelFilterAndSetSetting(int uiFilterIndex, double gain) {
        int returnedFilter = 0;
        double ancGain = mSdkAncSettings.getAncGain();
        double passThruGain = mSdkAncSettings.getPassthruGain();
        // values()[uiFilterIndex] throws for an index outside the enum; an enum constant with no
        // case keeps returnedFilter at 0.
        switch (LorvevelAncSettings.UI_ANC_FILTER.values()[uiFilterIndex]) {
            case OFF:
                // off
                returnedFilter = 0;
                break;
            case PassThrough1:
                returnedFilter = 0x9;
                passThruGain = gain;
                break;
            case PassThrough2:
                returnedFilter = 0xA;
                passThruGain = gain;
                break;
            case PassThrough3:
                returnedFilter = 0xB;
                passThruGain = gain;
                break;
            case ANC1:
                returnedFilter = 0x1;
                ancGain = gain;
                break;
            case ANC2:
                returnedFilter = 0x2;
                ancGain = gain;
                break;
            case ANC3:
                returnedFilter = 0x3;
                ancGain = gain;
                break;
            case ANC4:
                returnedFilter = 0x4;
                ancGain = gain;
                break;
            case HybridPassThrough1:
                returnedFilter = 0x5;
                passThruGain = gain;
                break;
            case HybridPassThrough2:
                returnedFilter = 0x6;
                passThruGain = gain;
                break;
            case HybridPassThrough3:
                returnedFilter = 0x7;
                passThruGain = gain;
                break;
            case VividPassThrough1:
                returnedFilter = 0xC;
                passThruGain = gain;
                break;
            case VividPassThrough2:
                returnedFilter = 0xD;
                passThruGain = gain;
                break;
            case VividPassThrough3:
                returnedFilter = 0xE;
                passThruGain = gain;
                break;
        }
        // Both slots are written back together with the UI filter and gain, so the stored settings
        // describe the request even before the device answers.
        mSdkAncSettings.setAncGain(ancGain);
        mSdkAncSettings.setPassthruGain(passThruGain);
        mSdkAncSettings.setAncPassthruFilter(returnedFilter);

        mSdkAncSettings.setGain(gain);
        mSdkAncSettings.setFilter(uiFilterIndex);
        return returnedFilter;
    }

    /////////////// multiAI ////////////////
    @Override
    public final void getMultiAIStatus(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getMultiAIStatus-begin");

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "function = getMultiAIStatus-end");
    }

    public final void doGetMultiAiStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetMultiAiStatus-begin");
        // Earbuds need both sides; the reply arrives through notifyGetVaIndex, once per earbud
        // queried.
        if (mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS && false == mIsPartnerExisting) {
            updateCancelResult(flowObj, "Partner is not found.");
            gLogger.d(TAG, "error = " + "doGetMultiAiStatus: " + "Partner is not found.");
            gLogger.d(TAG, "function = doGetMultiAiStatus-end");
            return;
        }

        mLorvevelMmiMgr.getVaIndex(true, mIsPartnerExisting);

        gLogger.d(TAG, "function = doGetMultiAiStatus-end");
    }

    @Override
    public final void setMultiAIStatus(int aiIndex, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setMultiAIStatus-begin");

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("MULTIAI", aiIndex);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, map, listener);
        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "function = setMultiAIStatus-end");
    }

    public final void doSetMultiAiStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetMultiAiStatus-begin");

        // The index is read before the partner check, so mSetAiIndex changes even when the flow is
        // then cancelled.
        mSetAiIndex = (int) flowObj.getParameter().get("MULTIAI");
        gLogger.d(TAG, "variable = Ai index: " + mSetAiIndex);

        if (mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS && false == mIsPartnerExisting) {
            updateCancelResult(flowObj, "Partner is not found.");
            gLogger.d(TAG, "error = " + "doSetMultiAiStatus: " + "Partner is not found.");
            gLogger.d(TAG, "function = doSetMultiAiStatus-end");
            return;
        }

        // Cleared before sending so a partner success from an earlier set cannot let the agent's
        // reply complete this one. The index is narrowed to a byte, e.g. 258 becomes 2.
        mIsSetPartnerMultiAi = false;
        mLorvevelMmiMgr.setVaIndex((byte) mSetAiIndex, mIsPartnerExisting);

        gLogger.d(TAG, "function = doSetMultiAiStatus-end");
    }

    // gesture
    @Override
    public final void getGestureStatus(int longTouchNumber, LorvevelDeviceListener listener) {
        // The selector is read back in notifyGetKeyMap: 0xFF for all gestures, 0xFE for even ids,
        // 0xFD for odd ids, or a single gesture id.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("GESTURE", longTouchNumber);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, map, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetGestureStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetGestureStatus-begin");

        // notifyGetKeyMap answers from KeyActionInfo.getGotGestureSetting(), so clearing it first
        // keeps entries from an earlier read out of this result.
        KeyActionInfo.clearGotGestureSetting();
        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
        mLorvevelMmiMgr158x.getKeyMap(true, mIsPartnerExisting);

        gLogger.d(TAG, "function = doGetGestureStatus-end");
    }

    @Override
    public final void resetGestureStatus(int gestureNum, LorvevelDeviceListener listener) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("RESET_GESTURE", gestureNum);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, map, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doResetGestureStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doResetGestureStatus-begin");

        int reqGestureNum = (int) flowObj.getParameter().get("RESET_GESTURE");

        // 255 clears the whole to-set list; 254 and 253 drop one side's gestures from the last
        // read map and keep the other side's.
        if (255 == reqGestureNum) {
            KeyActionInfo.clearToSetGestureSetting();
        } else {
            gLogger.d(TAG, "variable = mIsAgentRight: " + mIsAgentRight);
            // Without a partner, a reset aimed at the missing side is cancelled: 253 when the
            // agent is right and 254 when it is left. By the parity rule in
            // IsSetGestureToExistChannel, even ids belong to the right earbud and odd ids to the
            // left.
            if ((false == mIsPartnerExisting && true == mIsAgentRight && 253 == reqGestureNum)
                    || (false == mIsPartnerExisting && false == mIsAgentRight && 254 == reqGestureNum)) {
                gLogger.d(TAG, "error = " + "flowObj: " + "ResetGestureInfo to partner; but partner does not exist.");
                updateCancelResult(flowObj, "ResetGestureInfo to partner; but partner does not exist.");
                return;
            } else {
                // 254 gives 0 and keeps gestures with odd ids; any other value gives 1 and keeps
                // even ids. E.g. from <0,1>,<1,2>,<2,3>, 254 keeps <1,2> and 253 keeps
                // <0,1>,<2,3>.
                int indexLeftRight = (254 == reqGestureNum ? 0 : 1);

                gLogger.d(TAG, "variable = Reset gesture ID: " + reqGestureNum);
                gLogger.d(TAG, "variable = Got Before: gesture info: " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));

                List<LorvevelGestureInfo> toSetAfterGestureList = new ArrayList<LorvevelGestureInfo>();
                for (int i = 0; i < KeyActionInfo.getGotGestureSetting().size(); i++) {
                    if (indexLeftRight != KeyActionInfo.getGotGestureSetting().get(i).getGestureId() % 2) {
                        // keep gestures of the other side
                        toSetAfterGestureList.add(KeyActionInfo.getGotGestureSetting().get(i));
                    }
                }

                KeyActionInfo.setToSetGestureSetting(toSetAfterGestureList);
            }
        }

        gLogger.d(TAG, "variable = To set after Combined: gesture info: " + getGestureInfoListString(KeyActionInfo.getToSetGestureSetting()));
        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
        // The reply is handled in notifyReloadNv, which copies the to-set list into the got list
        // on success.
        mLorvevelMmiMgr158x.setKeyMap(true, mIsPartnerExisting);

        gLogger.d(TAG, "function = doResetGestureStatus-end");
    }

    @Override
    public final void setGestureStatus(List<LorvevelGestureSettings> gestureInfoList, LorvevelDeviceListener listener) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The caller's list object itself is queued, so changes made to it before the flow runs
        // are what doSetGestureStatus sends.
        map.put("GESTURELIST", gestureInfoList);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, map, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetGestureStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetGestureStatus-begin");

        Object obj = flowObj.getParameter().get("GESTURELIST");
        List<LorvevelGestureSettings> gestureSettingsList = (List<LorvevelGestureSettings>) obj;

        gLogger.d(TAG, "variable = From API: gesture info: "
                + getGestureInfoListString(ConvertToGestureInfo(gestureSettingsList)));
        gLogger.d(TAG, "variable = Got Before: gesture info: "
                + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));

        // The request replaces the to-set list, and the loop below appends every previously read
        // gesture whose id is not requested, so the device receives a full map in which requested
        // ids override. E.g. got <0,1>,<1,2>,<2,3> with request <1,9> gives <1,9>,<0,1>,<2,3>.
        // With an empty got list only the requested entries are sent, so a gesture read should
        // come first.
        KeyActionInfo.setToSetGestureSetting(ConvertToGestureInfo(gestureSettingsList));

        // Only checked without a partner: a request touching the missing side's parity is
        // cancelled before anything is sent.
        if (!mIsPartnerExisting && !IsSetGestureToExistChannel(
                KeyActionInfo.getToSetGestureSetting())) {
            String error = "SetGestureInfo to partner; but partner does not exist.";
            gLogger.d(TAG, "error = SetGestureStatus: " + error);
            updateCancelResult(flowObj,error);
            return;
        }

        //Combine set and get for send to device.
        for (int j = 0; j < KeyActionInfo.getGotGestureSetting().size(); j++) {
            // bFound ends true when the stored gesture's id is absent from the request, meaning
            // the stored entry is carried over.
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

        // Completion comes from notifyReloadNv on the decisive earbud's reply.
        mLorvevelMmiMgr158x.setKeyMap(true, mIsPartnerExisting);

        gLogger.d(TAG, "function = doSetGestureStatus-end");
    }

    final List<LorvevelGestureInfo> ConvertToGestureInfo(List<LorvevelGestureSettings> gestureSettingsList){
        List<LorvevelGestureInfo> gestureSettingsList2 = new ArrayList<>();
        // Copies gesture and action ids one by one into the manager's type; a null list throws.
        for (int i = 0; i < gestureSettingsList.size(); i++) {
            gestureSettingsList2.add(new LorvevelGestureInfo(gestureSettingsList.get(i).getGestureId(), gestureSettingsList.get(i).getActionId()));
        }

        return gestureSettingsList2;
    }

    final String getGestureInfoListString(List<LorvevelGestureInfo> gestureInfos) {
        // Returns the word null for a null or empty list, else text like <GestureID,ActionID>
        // <1,9> <0,1> with a trailing space; used only in log lines.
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
        // Agent right: any odd id fails; agent left: any even id fails. An empty list passes.
        // Callers consult this only when no partner exists.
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

        // The partner check comes before the headset check, so a headset without a partner gets
        // the earbuds message. The reply is handled in notifyLeakageDetectionStatus.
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
        // Uses the flow's partner snapshot from execFlow, the same value OnBattery reads to decide
        // which reply completes the flow.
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

        // The reply arrives through notifyGameModeState, which maps device state 0 and 1 to the
        // API values 1 and 2.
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
        // Only 1 (music, game mode off) and 2 (game mode on) send a command. Any other value cancels
        // the flow.
        int smartSwitchState = (int) obj;
        if (smartSwitchState == 1) {//Music mode
            mLorvevelMmiMgr.setGameModeState(false);
        } else if (smartSwitchState == 2) {//game mode
            mLorvevelMmiMgr.setGameModeState(true);
        } else {
            updateCancelResult(flowObj, "Unsupported smart switch status: " + smartSwitchState);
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

        // The response type entry must be a boxed Byte for the cast to unbox. notifyCustomResp
        // completes the flow with the raw payload.
        byte[] cmd = (byte[]) flowObj.getParameter().get("SEND_CUSTOM_CMD");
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

        // Completed by notifyShareModeState, which also pushes unsolicited share-mode changes when
        // no flow runs.
        mLorvevelMmiMgr1568.getShareModeState();

        gLogger.d(TAG, "function = doGetShareModeState-end");
    }

    @Override
    public final void setShareMode(byte onOff, LorvevelDeviceListener objListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        // The byte argument autoboxes to Byte, which doSetShareMode unboxes.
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
        byte shareMode = (byte) obj;

        // Completed by notifySetShareModeStatus: status 0 succeeds with STATE_SET_SUCCESS, any
        // other status fails.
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
        // Completed by notifyTouchOnOff, which treats replies other than 0 and 1 as failure.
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
        // Only 0 (off) and 1 (on) send a command. Any other value cancels the flow.
        int touchState = (int) obj;
        if (touchState == 0) {//off
            mLorvevelMmiMgr1568.setTouchStatus(false);
        } else if (touchState == 1) {
            mLorvevelMmiMgr1568.setTouchStatus(true);
        } else {
            updateCancelResult(flowObj, "Unsupported touch status: " + touchState);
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
        int passthroughLevel = (int) obj;
        // Only 0 and 1 send a command; other values send nothing. Replies arrive through
        // notifyAdvancedPassthroughOnOff.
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
        // notifyIrOnOff answers: 0xFF fails, 0 reports false and any other value true.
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
        // notifyAutoPowerOffStatus divides the reported value by 60, the inverse of the conversion
        // in doSetAutoPowerOffStatus.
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
        int autoPowerOffMin = (int) obj;
        // Minutes become seconds, e.g. 5 gives 300 and an enabled state; 0 or a negative value
        // disables with that seconds value. notifySetAutoPowerOffStatus completes the flow by
        // echoing the requested minutes.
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

        // Sends state then level; notifySidetoneLevel completes the flow with whatever state
        // notifySidetoneState stored before it.
        LorvevelSidetoneInfo lorvevelSidetoneInfo = (LorvevelSidetoneInfo) flowObj.getParameter().get("KEY_SIDETONE_INFO");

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
        // State is requested first so mSidetoneIsOn is current when the level reply completes the
        // flow.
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

    public final void doSetGameChatMixRatio(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetGameChatMixRatio-begin");

        Object obj = flowObj.getParameter().get("KEY_GAME_CHAT_MIX_RATIO");
        // Values outside 0..20 cancel without a command; a valid set is completed by
        // notifyGameChatMixRatio with the device's reply.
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

    public final void doGetGameMicVolume(FlowObj flowObj) {

        gLogger.d(TAG, "function = doGetGameMicVolume-begin");

        mLorvevelMmiMgr1568.getGameMicVolume();

        gLogger.d(TAG, "function = doGetGameMicVolume-end");

    }

    @Override
    public void setGameMicVolume(int volume, LorvevelDeviceListener listener) {

        gLogger.d(TAG, "function = setGameMicVolume");

        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("KEY_GAME_MIC_VOLUME", volume);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_GAME_MIC_VOLUME, LorvevelMessageID.GAME_MIC_VOLUME, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);

    }

    public final void doSetGameMicVolume(FlowObj flowObj) {

        gLogger.d(TAG, "function = doSetGameMicVolume-begin");

        int volume = (int) flowObj.getParameter().get("KEY_GAME_MIC_VOLUME");

        // 0..100 inclusive is accepted, e.g. 100 is sent and 101 is cancelled; notifyGameMicVolume
        // completes the flow.
        if (volume > 100 || volume < 0) {
            String errorMsg = String.format("SetGameMicVolume: invalid value = %d.", volume);
            gLogger.d(TAG, "error = " + errorMsg);
            updateCancelResult(flowObj, errorMsg);
            return;
        }

        mLorvevelMmiMgr1568.setGameMicVolume(volume);

        gLogger.d(TAG, "function = doSetGameMicVolume-end");

    }

    @Override
    public final void startAncUserTrigger(LorvevelAncUserTriggerSettings
                                                  mAncUserTriggerSettings, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "startAncUserTrigger-begin");

        HashMap<String, Object> parameter = new HashMap<>();
        // Only the two file paths are queued; the files are checked when the flow runs.
        parameter.put("ANC_USER_TRIGGER_INPUT_PATH", mAncUserTriggerSettings.getInputPath());
        parameter.put("ANC_USER_TRIGGER_OUTPUT_PATH", mAncUserTriggerSettings.getOutputPath());

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.START_ANC_USER_TRIGGER, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "startAncUserTrigger-end");
    }

    public final void doStartAncUserTrigger(FlowObj flowObj) {
        gLogger.d(TAG, "doStartAncUserTrigger-begin");

        String inputFilePath = (String) flowObj.getParameter().get("ANC_USER_TRIGGER_INPUT_PATH");
        String outputFilePath = (String) flowObj.getParameter().get("ANC_USER_TRIGGER_OUTPUT_PATH");

        // The do/while(false) groups the checks; each failing check cancels the flow and returns
        // before the trigger starts.
        do {
            // Partner presence is enforced only when the ANC manager asks for it, and then against
            // the SDK-wide flag rather than this class's field.
            if (getLorvevelAncMgr().checkPartnerStatusBeforeAncUserTrigger()) {
                if (!mLorvevelSDK.gIsPartnerExisting) {

                    String errorMsg = "ANC user trigger init fail, please check partner is connected.";

                    gLogger.d(TAG, "StartAncUserTrigger: " + errorMsg);
                    updateCancelResult(flowObj, errorMsg);
                    return;
                }
            }

            if (!AncUserTriggerUtils.init(inputFilePath, outputFilePath)) {
                String errorMsg = "ANC user trigger init fail, " + AncUserTriggerUtils.gAncUserTriggerErrorMsg;

                gLogger.d(TAG, "StartAncUserTrigger: " + errorMsg);
                updateCancelResult(flowObj, errorMsg);
                return;
            }

            int version = AncUserTriggerUtils.getLibVersion();
            gLogger.d(TAG, "lib_version = " + version);

            // 1 means a parameter error and 2 a version error in the parameter file; any other
            // value lets the trigger start.
            int check_file_status = AncUserTriggerUtils.checkInputParaFile();
            gLogger.d(TAG, "check_file_status = " + check_file_status);

            if (check_file_status == 1) {
                String errorMsg = "ANC user trigger init fail, parameters error in ut_para.txt file.";
                updateCancelResult(flowObj, errorMsg);
                return;
            } else if (check_file_status == 2) {
                String errorMsg = "ANC user trigger init fail, version error in ut_para.txt file.";
                updateCancelResult(flowObj, errorMsg);
                return;
            }
        } while (false);

        // Started with the live partner and side flags; notifyAncUserTriggerResult completes the
        // flow while START_ANC_USER_TRIGGER is running.
        mLorvevelAncMgr.startAncUserTrigger(this.mIsPartnerExisting, this.mIsAgentRight);

        gLogger.d(TAG, "doStartAncUserTrigger-end");
    }

    @Override
    public final void stopAncUserTrigger(LorvevelDeviceListener listener) {

        gLogger.d(TAG, "stopAncUserTrigger-begin");

        // The stop runs at call time, outside the queue, so it takes effect even while other flows
        // wait; the queued flow only reports the captured result. A second call before the flow
        // runs overwrites that result.
        mStopAncUserTriggerResult = getLorvevelAncMgr().stopAncUserTrigger();

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.STOP_ANC_USER_TRIGGER, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "stopAncUserTrigger-end");

    }

    public final void doStopAncUserTrigger(FlowObj flowObj) {

        gLogger.d(TAG, "doStopAncUserTrigger-begin");

        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);

        // A true result succeeds with content true; false cancels with a not-running message.
        // Either way the flow completes at once.
        if (mStopAncUserTriggerResult) {
            lorvevelBaseMsg.setMsgContent(true);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        } else {
            updateCancelResult(flowObj, "ANC user trigger isn't running.");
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

    public final void doRestoreAncUserTriggerCoef(FlowObj flowObj) {
        gLogger.d(TAG, "doRestoreAncUserTriggerCoef-begin");
        // OnAncTurnOn completes the flow with status 1 and the filter index from
        // AncUserTriggerUtils.
        mLorvevelAncMgr.updateAncUserTriggerResultAsFactory(this.mIsPartnerExisting);
        gLogger.d(TAG, "doRestoreAncUserTriggerCoef-end");
    }

    @Override
    public final void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings mAncUserTriggerSettings, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "updateAncUserTriggerCoef-begin");

        HashMap<String, Object> parameter = new HashMap<>();

        parameter.put("LEFT_USER_UNAWARE_THRESHOLD", mAncUserTriggerSettings.getLeftAncOffset());
        parameter.put("RIGHT_USER_UNAWARE_THRESHOLD", mAncUserTriggerSettings.getRightAncOffset());

        parameter.put("LEFT_USER_TRIGGER_COEF", mAncUserTriggerSettings.getLeftAncData());
        parameter.put("RIGHT_USER_TRIGGER_COEF", mAncUserTriggerSettings.getRightAncData());

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.UPDATE_ANC_USER_TRIGGER_COEF, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "updateAncUserTriggerCoef-end");
    }

    public final void doUpdateAncUserTriggerCoef(FlowObj flowObj) {
        gLogger.d(TAG, "doUpdateAncUserTriggerCoef-begin");

        AncUserTriggerSettings mAncUserTriggerSettings = new AncUserTriggerSettings();
        // Offsets must be boxed Integers and coefficients byte arrays, as put by
        // updateAncUserTriggerCoef. OnAncTurnOn completes the flow with status 0 and echoes these
        // four values from the flow's map.
        mAncUserTriggerSettings.setLeftAncOffset((int) flowObj.getParameter().get("LEFT_USER_UNAWARE_THRESHOLD")); //= offset
        mAncUserTriggerSettings.setRightAncOffset((int) flowObj.getParameter().get("RIGHT_USER_UNAWARE_THRESHOLD")); //= offset
        mAncUserTriggerSettings.setLeftAncData((byte[]) flowObj.getParameter().get("LEFT_USER_TRIGGER_COEF"));
        mAncUserTriggerSettings.setRightAncData((byte[]) flowObj.getParameter().get("RIGHT_USER_TRIGGER_COEF"));

        mLorvevelAncMgr.updateAncUserTriggerCoef(this.mIsPartnerExisting, mAncUserTriggerSettings);

        gLogger.d(TAG, "doUpdateAncUserTriggerCoef-end");
    }

    @Override
    public final void getEarCanalCompensationStatus(LorvevelDeviceListener listener) {

        gLogger.d(TAG, "getEarCanalCompensationStatus-begin");

        // The flow's message ID, ANC_USER_TRIGGER_STATUS, is what its timeout, fail and cancel
        // messages carry; the success message from notifyEarCanalCompensationStatus carries
        // EAR_CANAL_COMPENSATION_STATUS.
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "getEarCanalCompensationStatus-end");
    }

    public final void doGetEarCanalCompensationStatus(FlowObj flowObj) {

        gLogger.d(TAG, "doGetEarCanalCompensationStatus-begin");

        // A fresh info object drops the on/off and filters of earlier flows. While this flow runs,
        // notifyAncStatus stores the current filter into it, and notifyEarCanalCompensationStatus
        // compares that with the compensation filter and completes the flow.
        mEarCanalCompensationInfo = new LorvevelEarCanalCompensationInfo();
        mLorvevelAncMgr.getEarCanalCompensationStatus(true);

        gLogger.d(TAG, "doGetEarCanalCompensationStatus-end");
    }

    @Override
    public final void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo mEarCanalCompensationInfo, LorvevelDeviceListener listener) {

        gLogger.d(TAG, "setEarCanalCompensationStatus-begin");

        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("EAR_CANAL_COMPENSATION_STATUS", mEarCanalCompensationInfo);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_EAR_CANAL_COMPENSATION_STATUS, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "setEarCanalCompensationStatus-end");

    }

    public final void doSetEarCanalCompensationStatus(FlowObj flowObj) {

        gLogger.d(TAG, "doSetEarCanalCompensationStatus-begin");

        LorvevelEarCanalCompensationInfo lorvevelEarCanalCompensationInfo = (LorvevelEarCanalCompensationInfo) flowObj.getParameter().get("EAR_CANAL_COMPENSATION_STATUS");

        // Only the requested on/off is copied into the existing info, which keeps the filters from
        // the last read. The status request that follows lets notifyEarCanalCompensationStatus
        // choose the filter to apply, and OnAncTurnOn completes the flow.
        this.mEarCanalCompensationInfo.setEarCanalCompensationOnOff(lorvevelEarCanalCompensationInfo.getEarCanalCompensationOnOff());

        mLorvevelAncMgr.getEarCanalCompensationStatus(false);

        gLogger.d(TAG, "doSetEarCanalCompensationStatus-end");
    }

    @Override
    public final void getEnvironmentDetectionInfo(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getEnvironmentDetectionInfo");

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO, LorvevelMessageID.ENVIRONMENT_DETECTION_INFO, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetEnvironmentDetectionInfo(FlowObj flowObj) {

        gLogger.d(TAG, "function = doGetEnvironmentDetectionInfo-begin");

        // Status first, then info: notifyEnvironmentDetectionStatus completes this flow only on an
        // error, and notifyEnvironmentDetectionInfo completes it with the data.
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
        parameter.put("KEY_ENVIRONMENT_DETECTION_STATUS", status);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ENVIRONMENT_DETECTION_STATUS, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetEnvironmentDetectionStatus(FlowObj flowObj) {

        gLogger.d(TAG, "function = doSetEnvironmentDetectionStatus-begin");

        // Completed by notifyEnvironmentDetectionStatus, which handles either environment
        // detection status flow.
        int status = (int) flowObj.getParameter().get("KEY_ENVIRONMENT_DETECTION_STATUS");

        // 0 = off, 1 = on; other values cancel the flow
        if (status == 0) {
            mLorvevelAncMgr.setEnvironmentDetectionStatus(false);
        } else if (status == 1) {
            mLorvevelAncMgr.setEnvironmentDetectionStatus(true);
        } else {
            updateCancelResult(flowObj, "Unsupported environment detection status: " + status);
        }

        gLogger.d(TAG, "function = doSetEnvironmentDetectionStatus-end");

    }

    @Override
    public void getWindDetectionStatus(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getWindDetectionStatus");

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_WIND_DETECTION_STATUS, LorvevelMessageID.WIND_DETECTION_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetWindDetectionStatus(FlowObj flowObj) {

        gLogger.d(TAG, "function = doGetWindDetectionStatus-begin");

        // notifyWindDetectionStatus answers, turning error codes into text with getEDErrorMsg.
        mLorvevelAncMgr.getWindDetectionStatus();

        gLogger.d(TAG, "function = doGetWindDetectionStatus-end");

    }

    @Override
    public void setWindDetectionStatus(int status, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setWindDetectionStatus");
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("KEY_WIND_DETECTION_STATUS", status);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_WIND_DETECTION_STATUS, LorvevelMessageID.WIND_DETECTION_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetWindDetectionStatus(FlowObj flowObj) {

        gLogger.d(TAG, "function = doSetWindDetectionStatus-begin");

        int status = (int) flowObj.getParameter().get("KEY_WIND_DETECTION_STATUS");

        // 0 = off, 1 = on; other values cancel the flow
        if (status == 0) {
            mLorvevelAncMgr.setWindDetectionStatus(false);
        } else if (status == 1) {
            mLorvevelAncMgr.setWindDetectionStatus(true);
        } else {
            updateCancelResult(flowObj, "Unsupported wind detection status: " + status);
        }

        gLogger.d(TAG, "function = doSetWindDetectionStatus-end");

    }

    @Override
    public final void getSealingStatusWithMusic(String musicPath, LorvevelDeviceListener listener) {

        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("SEALING_MUSIC_PATH", musicPath);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SEALING_STATUS_WITH_MUSIC, LorvevelMessageID.SEALING_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);

    }

    public final void doGetSealingStatusWithMusic(FlowObj flowObj) {

        gLogger.d(TAG, "function = doGetSealingStatus-begin");

        // Checks run in order partner, headset, file; any failure cancels before music starts.
        // Playback begins on its own thread and may still be starting when leakage detection is
        // requested.
        if (!this.mIsPartnerExisting) {
            String errorMsg = "Please check both of earbuds exist.";
            gLogger.d(TAG, "error = doGetSealingStatusWithMusic: " + errorMsg);
            updateCancelResult(flowObj, errorMsg);
            return;
        }

        if (mLorvevelSDK.getDeviceType() == DeviceType.HEADSET) {
            String errorMsg = "Headset doesn't support getSealingStatusWithMusic. Please use Earbuds instead.";
            gLogger.d(TAG, "error = doGetSealingStatusWithMusic: " + errorMsg);
            updateCancelResult(flowObj, errorMsg);
            return;
        }

        String music_path = (String) flowObj.getParameter().get("SEALING_MUSIC_PATH");
        // Only existence is checked here; a file the player cannot open fails inside the player
        // thread, where the exception is logged.
        File file = new File(music_path);
        if (!file.exists()) {
            String errorMsg = "Music file is not found: " + music_path;
            gLogger.d(TAG, "error = doGetSealingStatusWithMusic: " + errorMsg);
            updateCancelResult(flowObj, errorMsg);
            return;
        }

        playMusic((String) flowObj.getParameter().get("SEALING_MUSIC_PATH"));
        gLogger.d(TAG, "state = start music for sealing status: " + music_path);

        // notifyLeakageDetectionStatus completes the flow, and updateResult then stops the music
        // for this flow type.
        mLorvevelMmiMgr.doLeakageDetection(true);

        gLogger.d(TAG, "function = doGetSealingStatus-end");

    }

    private void playMusic(final String filepath) {

        // Reset before the thread starts so a stop from an earlier sealing flow does not block
        // this playback.
        mMusicStopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mPlayerLock) {
                try {
                    // Returns without playing if stopPlayMusic ran between this call and the lock
                    // being taken.
                    if (mMusicStopped) {
                        return;
                    }

                    // A previous player that is still playing is stopped and released before a new
                    // one replaces it.
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        mPlayer.pause();
                        mPlayer.stop();
                        mPlayer.release();
                        mPlayer = null;
                    }

                    mPlayer = new MediaPlayer();
                    // prepare() is synchronous and runs while holding mPlayerLock, so a stop
                    // thread waits until preparation and start finish and then releases the
                    // player.
                    mPlayer.setDataSource(filepath);
                    mPlayer.prepare();
                    mPlayer.start();

                } catch (Exception e) {
                    gLogger.e(e);
                }
                }
            }
        }).start();

    }

    private void stopPlayMusic() {

        // The flag is set before the thread so a play thread that has not yet taken the lock gives
        // up.
        mMusicStopped = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mPlayerLock) {
                try {

                    // Does nothing when no player exists, e.g. when the play thread returned
                    // early.
                    if (mPlayer != null) {

                        gLogger.d(TAG, "state = Music for sealing status is playing: " + mPlayer.isPlaying());

                        mPlayer.pause();
                        mPlayer.stop();
                        mPlayer.release();
                        mPlayer = null;

                        gLogger.d(TAG, "state = stop music for sealing status");
                    }
                } catch (Exception e) {
                    gLogger.e(e);
                }
                }
            }
        }).start();
    }

    @Override
    public final void getWindInfo(LorvevelDeviceListener listener) {

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_WIND_INFO, LorvevelMessageID.WIND_INFO, listener);
        mLorvevelSDK.addFlow(flowObj);

    }

    public final void doGetWindInfo(FlowObj flowObj) {

        gLogger.d(TAG, "doGetWindInfo-begin");

        // notifyWindInfo completes the flow; wind info pushes also arrive through
        // notifyUpdateDeviceData.
        mLorvevelAncMgr.getWindInfo();

        gLogger.d(TAG, "doGetWindInfo-end");

    }

    @Override
    public final void getAdaptiveEqDetectionStatus(LorvevelDeviceListener listener) {

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ADAPTIVE_EQ_DETECTION_STATUS, LorvevelMessageID.ADAPTIVE_EQ_DETECTION_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);

    }

    public final void doGetAdaptiveEqDetectionStatus(FlowObj flowObj) {

        gLogger.d(TAG, "doGetAdaptiveEqDetectionStatus-begin");

        // notifyAdaptiveEqDetectionStatus completes the flow; for this get flow an error carries
        // no text.
        mLorvevelAncMgr.getAdaptiveEqDetectionStatus();

        gLogger.d(TAG, "doGetAdaptiveEqDetectionStatus-end");

    }

    @Override
    public final void getAdaptiveEqDetectionRuntimeStatus(LorvevelDeviceListener aDeviceListener) {
        // Public API methods only package their arguments into a FlowObj and queue it with
        // mLorvevelSDK. The matching do* method runs later, when the queue reaches that flow, and
        // calls the manager.
        FlowObj aFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS,
                LorvevelMessageID.ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS, aDeviceListener);

        mLorvevelSDK.addFlow(aFlowObj);
    }

    public final void doGetAdaptiveEqDetectionRuntimeStatus(FlowObj aFlowObj) {
        gLogger.d(TAG, "doGetAdaptiveEqDetectionRuntimeStatus-begin");

        // notifyAdaptiveEqDetectionRuntimeStatus completes the flow; errors fail with empty
        // content.
        mLorvevelAncMgr.getAdaptiveEqDetectionRuntimeStatus();

        gLogger.d(TAG, "doGetAdaptiveEqDetectionRuntimeStatus-end");
    }

    @Override
    public final void setAdaptiveEqDetectionStatus(int gainType,
                                                   LorvevelDeviceListener aDeviceListener) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("ADAPTIVE_EQ_DETECTION_STATUS", gainType);

        FlowObj aFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ADAPTIVE_EQ_DETECTION_STATUS,
                LorvevelMessageID.ADAPTIVE_EQ_DETECTION_STATUS, param, aDeviceListener);

        mLorvevelSDK.addFlow(aFlowObj);
    }

    public final void doSetAdaptiveEqDetectionStatus(FlowObj aFlowObj) {
        gLogger.d(TAG, "doSetAdaptiveEqDetectionStatus-begin");

        HashMap<String, Object> param = aFlowObj.getParameter();
        int gainType = (int) param.get("ADAPTIVE_EQ_DETECTION_STATUS");

        // gainType is passed unchanged; on error, notifyAdaptiveEqDetectionStatus adds text from
        // getAdaptiveEqErrorMsg only for this set flow.
        mLorvevelAncMgr.setAdaptiveEqDetectionStatus(gainType);

        gLogger.d(TAG, "doSetAdaptiveEqDetectionStatus-end");
    }

    @Override
    public final void getAdaptiveEqInfo(LorvevelDeviceListener aDeviceListener) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        // The enqueue-time value is replaced when the flow runs, because the partner state may
        // change while the flow waits in the queue.
        param.put("PARTNER_EXIST", mIsPartnerExisting);

         FlowObj aFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ADAPTIVE_EQ_INDEX,
                 LorvevelMessageID.ADAPTIVE_EQ_INDEX, param, aDeviceListener);

         mLorvevelSDK.addFlow(aFlowObj);
    }

    public final void doGetAdaptiveEqInfo(FlowObj aFlowObj) {
        gLogger.d(TAG, "doGetAdaptiveEqInfo-begin");

        gLogger.d(TAG, "mIsPartnerExisting = " + mIsPartnerExisting);
        HashMap<String, Object> param = aFlowObj.getParameter();
        // notifyAdaptiveEqIndex reads this entry to decide whether the agent's reply completes the
        // flow alone or waits for the partner's.
        param.put("PARTNER_EXIST", mIsPartnerExisting);

        mLorvevelAncMgr.getAdaptiveEqInfo(mIsPartnerExisting);

        gLogger.d(TAG, "doGetAdaptiveEqInfo-end");
    }

    @Override
    public final void getAdaptiveEqOutOfEarDetectionStatus(LorvevelDeviceListener aDeviceListener) {
        FlowObj aFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS,
                LorvevelMessageID.ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS, aDeviceListener);

        mLorvevelSDK.addFlow(aFlowObj);
    }

    public final void doGetAdaptiveEqOutOfEarDetectionStatus(FlowObj aFlowObj) {
        gLogger.d(TAG, "doGetAdaptiveEqOutOfEarDetectionStatus-begin");

        // notifyAdaptiveEqOutOfEarDetectionStatus completes a get flow on the first reply from
        // either side.
        mLorvevelAncMgr.getAdaptiveEqOutOfEarDectectionStatus();

        gLogger.d(TAG, "doGetAdaptiveEqOutOfEarDetectionStatus-end");
    }

    @Override
    public final void setAdaptiveEqOutOfEarDetectionStatus(int isEnable,
                                                           LorvevelDeviceListener aDeviceListener) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS", isEnable);

        FlowObj aFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS,
                LorvevelMessageID.ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS, param, aDeviceListener);

        mLorvevelSDK.addFlow(aFlowObj);
    }

    public final void doSetAdaptiveEqOutOfEarDetectionStatus(FlowObj aFlowObj) {
        gLogger.d(TAG, "doSetAdaptiveEqOutOfEarDetectionStatus-begin");

        // Requires a partner; the set flow completes only on the partner's reply in
        // notifyAdaptiveEqOutOfEarDetectionStatus.
        if (!mIsPartnerExisting) {
            String strCancelReason = "partner does not exist.";
            gLogger.d(TAG, "error = doSetAdaptiveEqOutOfEarDetectionStatus: " + strCancelReason);
            updateCancelResult(aFlowObj, strCancelReason );
            return;
        }

        HashMap<String, Object> param = aFlowObj.getParameter();
        int isEnable = (int) param.get("ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS");

        // 1 enables; 0 and any other value disable.
        mLorvevelAncMgr.setAdaptiveEqOutOfEarDectectionStatus(isEnable == 1);

        gLogger.d(TAG, "doSetAdaptiveEqOutOfEarDetectionStatus-end");
    }

    @Override
    public final void getAdaptiveEqSuspendUpdateStatus(LorvevelDeviceListener aDeviceListener) {
        FlowObj aFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS,
                LorvevelMessageID.ADAPTIVE_EQ_SUSPENDED_UPDATE_STATUS, aDeviceListener);

        mLorvevelSDK.addFlow(aFlowObj);
    }

    public final void doGetAdaptiveEqSuspendUpdateStatus(FlowObj aFlowObj) {
        gLogger.d(TAG, "doGetAdaptiveEqSuspendUpdateStatus-begin");

        // notifyAdaptiveEqSuspendUpdateStatus completes the flow.
        mLorvevelAncMgr.getAdaptiveEqSuspendUpdateStatus();

        gLogger.d(TAG, "doGetAdaptiveEqSuspendUpdateStatus-end");
    }

    @Override
    public final void setAdaptiveEqSuspendedUpdateStatus(int isEnable,
                                                         LorvevelDeviceListener aDeviceListener) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS", isEnable);

        FlowObj aFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS,
                LorvevelMessageID.ADAPTIVE_EQ_SUSPENDED_UPDATE_STATUS, param, aDeviceListener);

        mLorvevelSDK.addFlow(aFlowObj);
    }

    public final void doSetAdaptiveEqSuspendUpdateStatus(FlowObj aFlowObj) {
        gLogger.d(TAG, "doSetAdaptiveEqSuspendUpdateStatus-begin");

        if (!mIsPartnerExisting) {
            String strCancelReason = "partner does not exist.";
            gLogger.d(TAG, "error = doSetAdaptiveEqSuspendUpdateStatus: " + strCancelReason);
            updateCancelResult(aFlowObj, strCancelReason );
            return;
        }

        HashMap<String, Object> param = aFlowObj.getParameter();
        int isEnable = (int) param.get("ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS");

        // 1 enables, anything else disables; the reply's error text is added only for this set
        // flow.
        mLorvevelAncMgr.setAdaptiveEqSuspendUpdateStatus(isEnable == 1);

        gLogger.d(TAG, "doSetAdaptiveEqSuspendUpdateStatus-end");
    }

    ///////////////////////////// ANC //////////////////////////////

    @Override
    public final void getFullAdaptiveAncStatus(LorvevelDeviceListener aDeviceListener) {
        FlowObj aFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_FULL_ADAPTIVE_ANC_STATUS,
                LorvevelMessageID.FULL_ADAPTIVE_ANC_STATUS, aDeviceListener);

        mLorvevelSDK.addFlow(aFlowObj);
    }

    public final void doGetFullAdaptiveAncStatus(FlowObj aFlowObj) {
        gLogger.d(TAG, "doGetFullAdaptiveAncStatus-begin");

        // notifyFullAdaptiveAncStatus completes the flow and maps the device's processing mode
        // back to 0..2.
        mLorvevelAncMgr.getFullAdaptiveAncStatus();

        gLogger.d(TAG, "doGetFullAdaptiveAncStatus-end");
    }

    @Override
    public final void setFullAdaptiveAncStatus(int nIndex,
                                         LorvevelFullAdaptiveAncInfo aFullAdaptiveAncInfo,
                                         LorvevelDeviceListener aDeviceListener) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("KEY_FULL_ADAPTIVE_ANC_INDEX", nIndex);
        param.put("KEY_FULL_ADAPTIVE_ANC_MODE", aFullAdaptiveAncInfo.getMode());
        param.put("KEY_FULL_ADAPTIVE_ANC_POWER_SAVING_MODE", aFullAdaptiveAncInfo.getPowerSavingMode());
        param.put("KEY_FULL_ADAPTIVE_ANC_ACTIVE_RATE", aFullAdaptiveAncInfo.getActiveRate());
        param.put("KEY_FULL_ADAPTIVE_ANC_PASSIVE_RATE", aFullAdaptiveAncInfo.getPassiveRate());
        param.put("KEY_FULL_ADAPTIVE_ANC_FREEZE_ENGINEERING_MODE", aFullAdaptiveAncInfo.getFreezeEngineeringMode());
        param.put("KEY_FULL_ADAPTIVE_ANC_COEF_UPDATE_TIME", aFullAdaptiveAncInfo.getCoefficientUpdateTime());

        FlowObj aFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_FULL_ADAPTIVE_ANC_STATUS,
                LorvevelMessageID.FULL_ADAPTIVE_ANC_STATUS, param, aDeviceListener);

        mLorvevelSDK.addFlow(aFlowObj);
    }

    public final void doSetFullAdaptiveAncStatus(FlowObj aFlowObj) {
        gLogger.d(TAG, "doSetFullAdaptiveAncStatus-begin");

        HashMap<String, Object> param = aFlowObj.getParameter();
        int anc_filter_index = (int) param.get("KEY_FULL_ADAPTIVE_ANC_INDEX");

        // Converts the caller's UI filter position (an LorvevelAncSettings.UI_ANC_FILTER ordinal)
        // into the 1-based filter number sent to the device. The comparison uses ordinals, so
        // reordering that enum changes which filter is selected. A value that matches none of the
        // four ordinals passes through unchanged and must fall in 1..4 to pass the range check
        // below.
        if (anc_filter_index == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()) {
            anc_filter_index = 1;
        }
        else if (anc_filter_index == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal()) {
            anc_filter_index = 2;
        }
        else if (anc_filter_index == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal()) {
            anc_filter_index = 3;
        }
        else if (anc_filter_index == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
            anc_filter_index = 4;
        }

        // These casts unbox Byte values, so the LorvevelFullAdaptiveAncInfo getters must return byte
        // or Byte. If an Integer were stored in the map, these casts would throw
        // ClassCastException.
        byte fullAdaptativeAncMode = (byte) param.get("KEY_FULL_ADAPTIVE_ANC_MODE");
        byte powerSavingMode = (byte) param.get("KEY_FULL_ADAPTIVE_ANC_POWER_SAVING_MODE");
        byte activeRate = (byte) param.get("KEY_FULL_ADAPTIVE_ANC_ACTIVE_RATE");
        byte passiveRate = (byte) param.get("KEY_FULL_ADAPTIVE_ANC_PASSIVE_RATE");
        byte engineeringModeIndex = (byte) param.get("KEY_FULL_ADAPTIVE_ANC_FREEZE_ENGINEERING_MODE");
        byte coeficientUpdateTime = (byte) param.get("KEY_FULL_ADAPTIVE_ANC_COEF_UPDATE_TIME");

        if (anc_filter_index > 4 || anc_filter_index < 1) {
            String strCancelReason = "Unsupported ANC index = " + anc_filter_index;
            gLogger.d(TAG, "error = doSetFullAdaptiveAncStatus: " + strCancelReason);
            updateCancelResult(aFlowObj, strCancelReason );
            return;
        }

        // Accepted ranges: mode 0..2, power saving 0..2, freeze engineering mode 0..3; the active
        // and passive rates and the update time are sent unchecked. Checks run after the index
        // check, so the first failing one supplies the cancel reason.
        if (fullAdaptativeAncMode > 2 || fullAdaptativeAncMode < 0) {
            String strCancelReason = "Unsupported full adaptive ANC mode = " + fullAdaptativeAncMode;
            gLogger.d(TAG, "error = doSetFullAdaptiveAncStatus: " + strCancelReason);
            updateCancelResult(aFlowObj, strCancelReason );
            return;
        }

        if (powerSavingMode > 2 || powerSavingMode < 0) {
            String strCancelReason = "Unsupported full adaptive ANC operation mode = " + powerSavingMode;
            gLogger.d(TAG, "error = doSetFullAdaptiveAncStatus: " + strCancelReason);
            updateCancelResult(aFlowObj, strCancelReason );
            return;
        }

        if (engineeringModeIndex > 3 || engineeringModeIndex < 0) {
            String strCancelReason = "Unsupported full adaptive ANC freeze engineering mode = " + engineeringModeIndex;
            gLogger.d(TAG, "error = doSetFullAdaptiveAncStatus: " + strCancelReason);
            updateCancelResult(aFlowObj, strCancelReason );
            return;
        }

        int processpingMode = 0;
        // Mode 0 sends 12, 1 sends 10 and 2 sends 11; notifyFullAdaptiveAncStatus maps 0x0A, 0x0B
        // and 0x0C back to 1, 2 and 0.
        if (fullAdaptativeAncMode == 0) {
            processpingMode = 12;
        }
        else if (fullAdaptativeAncMode == 1) {
            processpingMode = 10;
        }
        else if (fullAdaptativeAncMode == 2) {
            processpingMode = 11;
        }

        // Sync mode defaults to 1 here, not the -1/0xFF used by the ANC settings flows, and
        // becomes 2 when the device reports support.
        int syncMode = 1;

        if (mLorvevelSDK.gFeatureCapabilities.isAncSyncModeSupport()) {
            syncMode = 2;
            gLogger.d(TAG, "use new fw, setSyncMode(2)");
        }

        mLorvevelAncMgr.setFullAdaptiveAncStatus( (byte) anc_filter_index, //1 ~ 4
                (byte) processpingMode,
                (byte) syncMode,
                powerSavingMode,
                activeRate,
                passiveRate,
                engineeringModeIndex,
                coeficientUpdateTime);

        gLogger.d(TAG, "doSetFullAdaptiveAncStatus-end");
    }

    @Override
    public final void getFullAdaptiveAncPerformance(int nIndex, LorvevelDeviceListener aDeviceListener) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("KEY_FULL_ADAPTIVE_ANC_INDEX", nIndex);

        FlowObj aFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_FULL_ADAPTIVE_ANC_PERFORMANCE,
                LorvevelMessageID.FULL_ADAPTIVE_ANC_PERFORMANCE, param, aDeviceListener);

        mLorvevelSDK.addFlow(aFlowObj);
    }

    public final void doGetFullAdaptiveAncPerformance(FlowObj aFlowObj) {
        gLogger.d(TAG, "doGetFullAdaptiveAncPerformance-begin");

        HashMap<String, Object> param = aFlowObj.getParameter();
        int anc_filter_index = (int) param.get("KEY_FULL_ADAPTIVE_ANC_INDEX");

        // Same ordinal-to-number mapping as doSetFullAdaptiveAncStatus; only the local copy
        // changes, so the flow's map keeps the UI ordinal, which
        // notifyFullAdaptiveAncPerformanceData converts again.
        if (anc_filter_index == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()) {
            anc_filter_index = 1;
        }
        else if (anc_filter_index == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal()) {
            anc_filter_index = 2;
        }
        else if (anc_filter_index == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal()) {
            anc_filter_index = 3;
        }
        else if (anc_filter_index == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
            anc_filter_index = 4;
        }

        gLogger.d(TAG, "mIsPartnerExisting = " + mIsPartnerExisting);
        HashMap<String, Object> param_pair = aFlowObj.getParameter();
        // Written before the range check, so the entry is present even for a cancelled flow;
        // notifyFullAdaptiveAncPerformanceData reads it to know whether the agent's last chunk
        // ends the transfer.
        param_pair.put("PARTNER_EXIST", mIsPartnerExisting);

        if (anc_filter_index > 4 || anc_filter_index < 1) {
            String strCancelReason = "Unsupported ANC index = " + anc_filter_index;
            gLogger.d(TAG, "error = doGetFullAdaptiveAncPerformance: " + strCancelReason);
            updateCancelResult(aFlowObj, strCancelReason );
            return;
        }

        // Replies come in chunks per earbud through notifyFullAdaptiveAncPerformanceData, which
        // completes the flow after the last chunk.
        mLorvevelAncMgr.getFullAdaptiveAncPerformanceData(anc_filter_index, true, mIsPartnerExisting);

        gLogger.d(TAG, "doGetFullAdaptiveAncPerformance-end");
    }

    @Override
    public final void scanLeAudioBroadcastSource(int bisScanMode,
                                                 LorvevelDeviceListener aDeviceListener) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("KEY_BIS_SCAN_MODE", bisScanMode);

        FlowObj aFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SCAN_BROADCAST_SOURCE_BIS,
                LorvevelMessageID.LEAUDIO_SCAN_BROADCAST_SOURCE, param, aDeviceListener);

        mLorvevelSDK.addFlow(aFlowObj);
    }

    public final void doScanLeAudioBroadcastSource(FlowObj aFlowObj) {
        gLogger.d(TAG, "doScanLeAudioBroadcastSource-begin");

        HashMap<String, Object> param = aFlowObj.getParameter();
        // Kept in a field so notifyScanBroadcastSourceBIS can echo it; only the agent is asked to
        // scan.
        mScanModeBis = (int) param.get("KEY_BIS_SCAN_MODE");
        mLorvevelMmiMgr158x.scanBroadcastSourceBIS(AgentPartnerEnum.AGENT, mScanModeBis);

        gLogger.d(TAG, "doScanLeAudioBroadcastSource-end");
    }

    @Override
    public final void selectLeAudioBroadcastSource(LorvevelLeAudioBroadcastSource aLeBroadcastSource,
                                                   LorvevelDeviceListener aDeviceListener) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("KEY_BIS_BROADCAST_SOURCE", aLeBroadcastSource);

        FlowObj aFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SELECT_BROADCAST_SOURCE_BIS,
                LorvevelMessageID.LEAUDIO_SELECT_BROADCAST_SOURCE, param, aDeviceListener);

        mLorvevelSDK.addFlow(aFlowObj);
    }

    public final void doSelectLeAudioBroadcastSource(FlowObj aFlowObj) {
        gLogger.d(TAG, "doSelectLeAudioBroadcastSource-begin");

        HashMap<String, Object> param = aFlowObj.getParameter();
        LorvevelLeAudioBroadcastSource aLeAudioBroadcastSource = (LorvevelLeAudioBroadcastSource) param.get("KEY_BIS_BROADCAST_SOURCE");

        // Select, play, stop and reset target both earbuds when mLorvevelSDK reports a partner, and
        // the agent alone otherwise. They read mLorvevelSDK.isPartnerExisting() rather than this
        // class's mIsPartnerExisting.
        AgentPartnerEnum agentPart = AgentPartnerEnum.AGENT;
        if (mLorvevelSDK.isPartnerExisting()) {
            agentPart = AgentPartnerEnum.BOTH;
        }

        // Address type and advertising SID are narrowed to bytes;
        // notifySelectLeAudioBroadcastSource echoes the source object from the flow's map.
        mLorvevelMmiMgr158x.selectLeAudioBroadcastSource(agentPart,
                aLeAudioBroadcastSource.getAddr(),
                (byte)aLeAudioBroadcastSource.getAddrType(),
                (byte)aLeAudioBroadcastSource.getAdvertisingSid());

        gLogger.d(TAG, "doSelectLeAudioBroadcastSource-end");
    }

    @Override
    public final void playLeAudioBisSubGroup(LorvevelLeAudioSubGroup aLeAudioSubGroup,
                                             LorvevelDeviceListener aDeviceListener) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("KEY_BIS_PLAY_SBUGROUP", aLeAudioSubGroup);

        FlowObj aFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.PLAY_SUBGROUP_BIS,
                LorvevelMessageID.LEAUDIO_PLAY_BIS, param, aDeviceListener);

        mLorvevelSDK.addFlow(aFlowObj);
    }

    public final void doPlayLeAudioBisSubGroup(FlowObj aFlowObj) {
        gLogger.d(TAG, "doPlayLeAudioBisSubGroup-begin");

        HashMap<String, Object> param = aFlowObj.getParameter();
        LorvevelLeAudioSubGroup aLorvevelLeAudioSubGroup = (LorvevelLeAudioSubGroup) param.get("KEY_BIS_PLAY_SBUGROUP");

        AgentPartnerEnum agentPart = AgentPartnerEnum.AGENT;
        if (mLorvevelSDK.isPartnerExisting()) {
            agentPart = AgentPartnerEnum.BOTH;
        }

        // The subgroup index is narrowed to a byte; notifyPlayLeAudioBisSubGroup echoes the
        // subgroup object.
        mLorvevelMmiMgr158x.playLeAudioBisSubGroup(agentPart, (byte) aLorvevelLeAudioSubGroup.index);

        gLogger.d(TAG, "doPlayLeAudioBisSubGroup-end");
    }

    @Override
    public final void stopLeAudioBis(LorvevelDeviceListener aDeviceListener) {
        FlowObj aFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.STOP_BIS,
                LorvevelMessageID.LEAUDIO_STOP_BIS, aDeviceListener);

        mLorvevelSDK.addFlow(aFlowObj);
    }

    public final void doStopLeAudioBis(FlowObj aFlowObj) {
        gLogger.d(TAG, "doStopLeAudioBis-begin");

        AgentPartnerEnum agentPart = AgentPartnerEnum.AGENT;
        if (mLorvevelSDK.isPartnerExisting()) {
            agentPart = AgentPartnerEnum.BOTH;
        }

        // notifyStopLeAudioBis completes the flow with true on status 0.
        mLorvevelMmiMgr158x.stopLeAudioBis(agentPart);

        gLogger.d(TAG, "doStopLeAudioBis-end");
    }

    @Override
    public final void resetLeAudioBis(LorvevelDeviceListener aDeviceListener) {
        FlowObj aFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.RESET_BIS,
                LorvevelMessageID.LEAUDIO_BIS_RESET, aDeviceListener);

        mLorvevelSDK.addFlow(aFlowObj);
    }

    public final void doResetLeAudioBis(FlowObj aFlowObj) {
        gLogger.d(TAG, "doResetLeAudioBis-begin");

        AgentPartnerEnum agentPart = AgentPartnerEnum.AGENT;
        if (mLorvevelSDK.isPartnerExisting()) {
            agentPart = AgentPartnerEnum.BOTH;
        }

        // notifyResetLeAudioBis completes the flow with true on status 0.
        mLorvevelMmiMgr158x.resetLeAudioBis(agentPart);

        gLogger.d(TAG, "doResetLeAudioBis-end");
    }
    @Override
    public void getLeAudioBisState(LorvevelDeviceListener aDeviceListener) {
        FlowObj aFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_BIS_STATE,
                LorvevelMessageID.LEAUDIO_GET_BIS_STATE, aDeviceListener);
        mLorvevelSDK.addFlow(aFlowObj);
    }
    public final void doGetLeAudioBisState(FlowObj flowObj) {
        gLogger.d(TAG, "doGetLeAudioBisState-begin");
        AgentPartnerEnum side = AgentPartnerEnum.AGENT;
        if (mLorvevelSDK.isPartnerExisting()) {
            side = AgentPartnerEnum.BOTH;
        }
        // notifyGetLeAudioBisState completes the flow with the state byte as an int.
        mLorvevelMmiMgr158x.getLeAudioBisState(side);
        gLogger.d(TAG, "doGetLeAudioBisState-end");
    }

    @Override
    public final void setLeAudioBroadcastCode(byte[] code, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        // The array reference is queued and later echoed as result content by
        // notifySetLeAudioBroadcastCode, so changes the caller makes to it show up in both places.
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
        // notifyAudioFeatureCapability stores the result SDK-wide and completes the flow.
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
        // Left requests go to whichever earbud is left: with the agent on the right, isLeftRole
        // true equals mIsAgentRight and selects PARTNER; with the agent on the left it differs and
        // selects AGENT. The reply is handled in notifyNvkeyInfo.
        AgentPartnerEnum side = info.getIsLeftRole() != mIsAgentRight ? AgentPartnerEnum.AGENT : AgentPartnerEnum.PARTNER;
        this.mLorvevelMmiMgr158x.setNvkeyInfo(side, info.getNvkeyId(), info.getPayload());
        gLogger.d(TAG, "doSetNvkey-end");
    }

    @Override
    public final void getNvkeyInfo(boolean isLeftRole, short id, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("KEY_NVKEY_RESP_NVID_LEFT_ROLE", isLeftRole);
        // The short id autoboxes to Short, which doGetNvkeyInfo unboxes.
        parameter.put("KEY_NVKEY_RESP_NVID_ID", id);
        FlowObj reEnroll = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_NVKEY_RESP_NVID, LorvevelMessageID.NVKEY_RESP_NVID, parameter, listener);
        mLorvevelSDK.addFlow(reEnroll);
    }

    public final void doGetNvkeyInfo(FlowObj flowObj) {
        gLogger.d(TAG, "doGetNvkey-begin");
        // The casts unbox the Boolean and Short stored by getNvkeyInfo; the same left-to-side
        // mapping as doSetNvkeyInfo follows.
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
        // Same left-to-side mapping as doSetNvkeyInfo; notifySuspendDsp completes the flow.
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
        // Same mapping again; notifyResumeDsp completes the flow.
        AgentPartnerEnum side = isLeftRole != mIsAgentRight ? AgentPartnerEnum.AGENT : AgentPartnerEnum.PARTNER;
        this.mLorvevelMmiMgr158x.resumeDsp(side);
        gLogger.d(TAG, "doResumeDsp-end");
    }
    @Override
    public final void OnRespSuccess(String state) {
        // Handles generic success stages by name. Only the find-me, device name and NV write
        // stages complete a flow; other stage names are ignored.
        if (null == mLorvevelSDK.mRunningFlow) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        else if (state.equals("MmiStageFindMe")) {
            gLogger.d(TAG, "state = OnRespSuccess - MmiStageFindMe");
            LorvevelMyBudsInfo callBackInfo = new LorvevelMyBudsInfo();
            if (null != mLorvevelSDK.mRunningFlow) {
                // The requested channel and behavior become the cached find-me state only after
                // the device confirms.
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
        // Content is TIMEOUT: plus the flow enum, e.g. TIMEOUT: GET_BATTERY_INFO, under the flow's
        // message ID.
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
        // Content is FAIL: plus the ID passed by the manager; the running flow ends with
        // STATUS_FAIL.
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
        // isLinkTarget marks the reply that completes the flow: the agent's when the flow started
        // without a partner, the partner's otherwise.
        if ((role == AgentPartnerEnum.AGENT.getId()) ? !mLorvevelSDK.mRunningFlow.isPartnerExisting() : role == AgentPartnerEnum.PARTNER.getId()) {
            isLinkTarget = true;
        }
        // An agent reply with no partner in the flow also sets the partner level to -1. Any role
        // other than the agent's writes the partner level.
        if (role == AgentPartnerEnum.AGENT.getId()) {
            mLorvevelDevice.setBatteryInfo((int)level);
            if (isLinkTarget) {
                mLorvevelDevicePartner.setBatteryInfo(-1);
            }
        }
        else {
            mLorvevelDevicePartner.setBatteryInfo((int)level);
        }
        // Completes only during GET_BATTERY_INFO; replies during other flows just update the
        // descriptors. E.g. with a partner, the agent reply stores 80 and a partner reply of 70
        // completes with master 80 and slave 70.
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
    @Override
    public final void OnAncTurnOn(byte filter) {
        gLogger.d(TAG, "OnAncTurnOn");
        // OnAncTurnOn ends three flows: restore reports status 1, update reports status 0 with
        // values from the flow's map, and the ear canal set reports the info with the applied
        // filter. In any other case only the filter is stored.
        if (null != mLorvevelSDK.mRunningFlow && LorvevelSDK.FLOW_ENUM.RESTORE_ANC_USER_TRIGGER_COEF == mLorvevelSDK.mRunningFlow.getFlowEnum()) {
            LorvevelAncUserTriggerSettings userTriggerSettings = new LorvevelAncUserTriggerSettings();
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
            // The reported filter is the compensation filter when on/off is 1 and the default
            // filter otherwise, both as UI ordinals stored by notifyEarCanalCompensationStatus.
            int filter1 = mEarCanalCompensationInfo.getEarCanalCompensationOnOff() == 1 ? mEarCanalCompensationInfo.getEarCanalCompensationFilter() : mEarCanalCompensationInfo.getDefaultFilter();
            mEarCanalCompensationInfo.setFilter(filter1);
            lorvevelBaseMsg.setMsgContent(mEarCanalCompensationInfo);
            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
        else {
            this.mAncOnOffStatus = filter;
            if (null == mLorvevelSDK.mRunningFlow) {
                gLogger.d(TAG, "state = mRunningFlow is null");
            }
        }

    }

    @Override
    public final void OnPassThrough(byte filter) {
        // Stores the filter only; no flow is completed here.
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
        // Only the ANC settings flow carries ANC_PASSTHRU_FILTER; its off result is posted for filter 0.
        if (LorvevelSDK.FLOW_ENUM.SET_ANC_SETTINGS == mLorvevelSDK.mRunningFlow.getFlowEnum()
                && (Integer)mLorvevelSDK.mRunningFlow.getParameter().get("ANC_PASSTHRU_FILTER") == 0) {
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
        // A non-zero status fails the running flow whatever its type.
        if (status != 0) {
            String error = "Status is wrong: " + status;
            gLogger.d(TAG, "error = notifyLeakageDetectionStatus: " + error);
            this.updateFailResult(mLorvevelSDK.mRunningFlow, error);
            return;
        }
        // Only info 0 is handled; a 3-byte payload starting with 1 succeeds, while other non-null
        // payloads and other info values complete nothing.
        if (infoFn == 0) {
            if (data != null) {
                // only a 3-byte sealing report is answered; other payloads are ignored
                if (data.length == 3 && data[0] == 1) {
                    LorvevelSealingInfo sealingInfo = new LorvevelSealingInfo();
                    // Byte 1 holds the agent's value and byte 2 the partner's, placed on the right
                    // or left by mIsAgentRight. Bytes are signed, so 0xC8 becomes -56.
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
        // The side is stored in this class, the 158x manager and the SDK before the null-flow
        // check, so it updates even with no flow running; the audio channels of the two
        // descriptors are set only while a flow runs.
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

    @Override
    public final void notifyPartnerIsExisting(boolean existing) {
        gLogger.d(TAG, "function = notifyPartnerIsExisting");

        // Partner state is stored in both places first; only a running GET_TWS_CONNECT_STATUS flow
        // is completed with it.
        mIsPartnerExisting = existing;
        mLorvevelSDK.gIsPartnerExisting = mIsPartnerExisting;

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        if (mLorvevelSDK.mRunningFlow != null) {
            if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_TWS_CONNECT_STATUS) {
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.TWS_STATUS);
                msg.setMsgContent(mIsPartnerExisting);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        }
    }

    @Override
    public final void notifyQueryVpLanguage(List<String> languageList) {
        // Voice prompt callbacks only check for a running flow and complete nothing.
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
    }

    @Override
    public final void notifyGetVpIndex(byte vpIndex) {
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

    }

    @Override
    public final void notifySetVpIndex(boolean isSuccess) {
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

    }

    @Override
    public final void notifyAncStatus(byte filter, short gain) {
        gLogger.d(TAG, "notifyAncStatus");
        // During the ear canal read, the filter is stored as a UI ordinal into the compensation
        // info for notifyEarCanalCompensationStatus to compare. Otherwise the gain is divided by
        // 100 into the ANC gain slot, e.g. 150 becomes 1.5, and the raw filter is stored. No flow
        // completes here.
        if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS) {
            mEarCanalCompensationInfo.setFilter(queryCustomFilter(filter));
        } else {
            gLogger.d(TAG, "function = notifyAncStatus");
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            mSdkAncSettings.setAncGain(((double) gain) / 100);
            mSdkAncSettings.setAncPassthruFilter(filter);
        }
    }

    @Override
    public void notifyAncStatus(byte onOff, short onOffGain, byte ancMode) {
        gLogger.d(TAG, "notifyAncStatus, status = " + onOff + ", gain = " + onOffGain + ", mode = " + ancMode);
        // Same as the two-argument form, with the mode also stored when not reading ear canal
        // compensation.
        if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS) {
            mEarCanalCompensationInfo.setFilter(queryCustomFilter(onOff));
        } else {
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            mSdkAncSettings.setAncGain(((double) onOffGain) / 100);
            mSdkAncSettings.setAncPassthruFilter(onOff);
            mSdkAncSettings.setAncMode(ancMode);
        }
    }

    @Override
    public final void notifyGameModeState(byte gameModeState) {
        gLogger.d(TAG, "function = notifyGameModeState");

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);

        // Device state 0 becomes 1 and 1 becomes 2, the values setSmartSwitchStatus accepts.
        int gameModeStateInt = gameModeState + 1;

        msg.setMsgContent(gameModeStateInt);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public final void notifyGetPassThruGain(short passThruGain) {
        gLogger.d(TAG, "function = notifyGetPassThruGain");

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        // Stores the pass-through gain, derives the UI filter from the device filter stored by
        // notifyAncStatus, and picks that filter's gain with queryGain before completing with the
        // shared settings object.
        mSdkAncSettings.setPassthruGain(((double) passThruGain / 100));
        int filter = 0;
        filter = queryCustomFilter();
        double queryGain = mSdkAncSettings.queryGain(filter);
        mSdkAncSettings.setFilter(filter);
        mSdkAncSettings.setGain(queryGain);

        LinkedList<LorvevelAncSettings> passThruList = new LinkedList<>();
        passThruList.add(mSdkAncSettings);
        LorvevelAncStatusMsg msg = new LorvevelAncStatusMsg(passThruList);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public void notifySetAncPassThruPureGainOnly(short passThruGain) {
        gLogger.d(TAG, "function = notifySetAncPassThruPureGainOnly");

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.PURE_ANC_GAIN);
        // Content is the raw short from the device, not divided by 100.
        msg.setMsgContent(passThruGain);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public final void notifySetAncPassThruGain(short status) {
        gLogger.d(TAG, "function = notifySetAncPassThruGain");

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        // When saving, this reply is skipped and OnRespSuccess on the NV write stage completes the
        // flow instead.
        if (!mSdkAncSettings.getSaveOrNot()) {
            LinkedList<LorvevelAncSettings> ancOnOffFlagList = new LinkedList<>();
            ancOnOffFlagList.add(mSdkAncSettings);
            LorvevelAncStatusMsg msg = new LorvevelAncStatusMsg(ancOnOffFlagList);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    @Override
    public final void notifyReadAncNv(byte[] AncNV) {
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        // Stores the NV bytes read by readAncNV into the shared settings; completes nothing.
        mSdkAncSettings.setAncData(AncNV);
    }

    @Override
    public final void notifyIrOnOff(byte irOnOff) {
        LorvevelBaseMsg msgContent = new LorvevelBaseMsg();
        msgContent.setMessageId(LorvevelMessageID.AUTO_PAUSE);

        // No running-flow check is made: 0xFF reports failure, 0 reports false and any other value
        // true.
        if (irOnOff == (byte) 0xFF) {
            updateResult(LorvevelStatusCode.STATUS_FAIL, msgContent);

        } else {
            boolean isEnabled = true;
            if (irOnOff == 0x00) {
                isEnabled = false;
            }

            msgContent.setMsgContent(isEnabled);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msgContent);
        }
    }

    @Override
    public final void notifyCustomResp(byte[] ackPayload) {
        LorvevelBaseMsg msgContent = new LorvevelBaseMsg();
        msgContent.setMessageId(LorvevelMessageID.SEND_CUSTOM_CMD);

        // The ack payload becomes the result content unchanged.
        msgContent.setMsgContent(ackPayload);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msgContent);
    }

    @Override
    public final void notifyGetVaIndex(byte aiRoleEnum, boolean isValid, byte vaIndex) {
        gLogger.d(TAG, "function = notifyGetVaIndex");

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        int aiIndex;

        // Agent reply: invalid without a partner fails, valid without a partner succeeds, and with
        // a partner the agent's index is kept, even if invalid, for comparison. Partner reply:
        // invalid fails, equal to the agent's index succeeds, different fails. E.g. agent 2 and
        // partner 2 give 2; agent 2 and partner 3 fail.
        if (aiRoleEnum == AgentPartnerEnum.AGENT.getId()) {
            if (!isValid) {
                gLogger.d(TAG, "error = notifyGetVaIndex: " + "Agent doesn't exist AI setting.");
                if (!mIsPartnerExisting) {
                    updateFailResult(mLorvevelSDK.mRunningFlow, "Agent doesn't exist AI setting.");
                    return;
                }
            }

            if (!mIsPartnerExisting) {
                msg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                aiIndex = vaIndex;
                msg.setMsgContent(aiIndex);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }

            mGetAiIndex = vaIndex;
        } else if (aiRoleEnum == AgentPartnerEnum.PARTNER.getId()) {
            if (!isValid) {
                gLogger.d(TAG, "error = notifyGetVaIndex: " + "Partner doesn't exist AI setting.");
                updateFailResult(mLorvevelSDK.mRunningFlow, "Partner doesn't exist AI setting.");
                return;
            }

            if (vaIndex == mGetAiIndex) {
                msg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                aiIndex = vaIndex;
                msg.setMsgContent(aiIndex);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            } else {
                gLogger.d(TAG, "error = notifyGetVaIndex: " + "Agent and Partner have the different AI setting.");
                updateFailResult(mLorvevelSDK.mRunningFlow, "Agent and Partner have the different AI setting.");
            }
        }
    }

    @Override
    public final void notifySetVaIndex(byte aiRoleEnum, boolean isSuccess) {
        gLogger.d(TAG, "function = notifySetVaIndex");

        // Only logs; the multi-AI set is completed by notifyReloadNv.
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
        }
    }

    @Override
    public final void onGameModeStateChanged(boolean isEnabled) {
        gLogger.d(TAG, "function = onGameModeStateChanged");
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);

        // true maps to 2 and false to 1, the same values notifyGameModeState produces.
        int msgContent = isEnabled ? 2 : 1;
        msg.setMsgContent(msgContent);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public final void notifyFwInfo(byte aiRoleEnum, String vid, String pid) {
        gLogger.d(TAG, "function = notifyFwInfo: role: " + aiRoleEnum);

        LorvevelBaseMsg msg;

        // Last step of the device info chain. The agent's reply completes the flow only without a
        // partner; the partner's reply completes it with both descriptors. Mid is set from pid.
        if (aiRoleEnum == AgentPartnerEnum.AGENT.getId()) {
            mLorvevelDevice.setDeviceVid(vid);
            mLorvevelDevice.setDevicePid(pid);
            mLorvevelDevice.setDeviceMid(pid);

            if (!mIsPartnerExisting) {
                LinkedList<LorvevelDevice> deviceInfo = new LinkedList<>();
                deviceInfo.add(mLorvevelDevice);
                msg = new LorvevelDeviceInfoMsg(deviceInfo);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        } else {
            mLorvevelDevicePartner.setDeviceVid(vid);
            mLorvevelDevicePartner.setDevicePid(pid);
            mLorvevelDevicePartner.setDeviceMid(pid);

            LinkedList<LorvevelDevice> deviceInfo = new LinkedList<>();
            deviceInfo.add(mLorvevelDevice);
            deviceInfo.add(mLorvevelDevicePartner);
            msg = new LorvevelDeviceInfoMsg(deviceInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    @Override
    public final void notifyFwVersion(byte aiRoleEnum, String fwVersion) {
        gLogger.d(TAG, "function = notifyFwVersion: role: " + aiRoleEnum + "; version: " + fwVersion);

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        // Without a partner, the agent's version triggers the agent's firmware info request; with
        // a partner, the partner's version triggers requests for both, so the chain continues only
        // after the partner's version arrives.
        if (aiRoleEnum == AgentPartnerEnum.AGENT.getId()) {
            mLorvevelDevice.setFirmwareVer(fwVersion);

            if (!mIsPartnerExisting) {
                mLorvevelMmiMgr158x.getFwInfo(AgentPartnerEnum.AGENT);
            }
        } else {
            mLorvevelDevicePartner.setFirmwareVer(fwVersion);

            if (mIsPartnerExisting) {
                mLorvevelMmiMgr158x.getFwInfo(AgentPartnerEnum.AGENT);
                mLorvevelMmiMgr158x.getFwInfo(AgentPartnerEnum.PARTNER);
            }
        }
    }

    @Override
    public final void notifySdkVersion(String sdkVersion) {
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg deviceInfoMsg = new LorvevelBaseMsg();
        deviceInfoMsg.setMessageId(LorvevelMessageID.SDK_INFO);
        deviceInfoMsg.setMsgContent(sdkVersion);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, deviceInfoMsg);
    }

    @Override
    public final void notifyDeviceName(byte aiRoleEnum, boolean isValid, boolean isDefaultData, String deviceName) {
        gLogger.d(TAG, "function = notifyDeviceName: role: " + aiRoleEnum + "; deviceName: " + deviceName + "; isDefault: " + isDefaultData);

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        // An empty name is ignored unless marked as default data; isValid is not consulted. Names
        // are only stored here and reach callers through notifyFwInfo.
        if (deviceName.length() == 0 && !isDefaultData) {
            return;
        }

        if (aiRoleEnum == AgentPartnerEnum.AGENT.getId()) {
            mLorvevelDevice.setDeviceName(deviceName);
        } else {
            mLorvevelDevicePartner.setDeviceName(deviceName);
        }
    }

    @Override
    public final void notifySetDeviceName(byte aiRoleEnum, boolean isSuccess) {
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
        }
    }

    @Override
    public final void notifyDeviceAddr(byte aiRoleEnum, boolean isValid, String deviceAddr) {
        gLogger.d(TAG, "function = notifyDeviceAddr: role: " + aiRoleEnum + "; deviceAddr:" + deviceAddr);

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
    }

    @Override
    public final void notifySetShareModeStatus(byte status) {
        gLogger.d(TAG, "function = notifySetShareModeStatus: " + Converter.byte2HexStr(status));

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "error = mRunningFlow is null");
            return;
        }

        // Status 0 succeeds with STATE_SET_SUCCESS; any other status fails with the status in hex.
        if (status != (byte) 0x00) {
            updateFailResult(mLorvevelSDK.mRunningFlow, "Failed to set share mode: status= " + Converter.byte2HexStr(status));

        } else {
            LorvevelShareModeInfo shareModeInfo = new LorvevelShareModeInfo(LorvevelShareModeInfo.ShareModeState.STATE_SET_SUCCESS);
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
            msg.setMsgContent(shareModeInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    @Override
    public final void notifyShareModeState(byte shareModeStateInt) {
        gLogger.d(TAG, "function = notifyShareModeState: " + Converter.byte2HexStr(shareModeStateInt));

        // The message is built before the flow check so it can be pushed: with no running flow it
        // goes through updateGlobalResult, where SHARE_MODE_STATE is a pushed ID; otherwise it
        // completes the running flow.
        LorvevelShareModeInfo shareModeInfo = new LorvevelShareModeInfo(shareModeStateInt);
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
        msg.setMsgContent(shareModeInfo);

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "error = mRunningFlow is null");
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            return;
        }

        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public final void notifyGetKeyMap(byte aiRoleEnum, boolean isSuccess, List<LorvevelGestureInfo> gestureInfoList) {
        gLogger.d(TAG, "function = notifyGetKeyMap");

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        // Only a gesture read is answered. The decisive reply is the agent's without a partner and
        // the partner's with one; a failing decisive reply fails the flow, and non-decisive
        // replies complete nothing.
        if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS) {
            boolean isStatusOK = false;

            if (aiRoleEnum == AgentPartnerEnum.AGENT.getId() && !mIsPartnerExisting) {
                isStatusOK = true;
            } else if (aiRoleEnum == AgentPartnerEnum.PARTNER.getId()) {
                isStatusOK = true;
            }

            if (isStatusOK && !isSuccess) {
                String msg = "GetGestureInfo has wrong status: " + isSuccess;
                gLogger.d(TAG, "error = notifyGetGestureInfo: " + msg);
                updateFailResult(mLorvevelSDK.mRunningFlow, msg);

            } else {
                // Results come from KeyActionInfo.getGotGestureSetting(), not from
                // gestureInfoList. The selector from getGestureStatus picks 0xFF all gestures,
                // 0xFE even ids, 0xFD odd ids, or any other value the single matching id.
                int gestureInfo = (int) mLorvevelSDK.mRunningFlow.getParameter().get("GESTURE");

                List<LorvevelGestureInfo> returnActionInfoList = new ArrayList<>();

                // 0xFF returns every gesture; 0xFE and 0xFD select gestures by even or odd id
                if (gestureInfo == 0xFF) {
                    if (isStatusOK) {
                        gLogger.d(TAG, "state = GetGestureInfo: return all gesture info: "
                                + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));

                        LorvevelGestureMsg msg = new LorvevelGestureMsg(ConvertToGestureSettings(KeyActionInfo.getGotGestureSetting()));
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                    }

                } else if (gestureInfo == 0xFE || gestureInfo == 0xFD) {
                    if (isStatusOK) {
                        int comResult = 1;

                        if (gestureInfo == 0xFE) {
                            comResult = 0;
                        }

                        for (LorvevelGestureInfo gestureInfo2 : KeyActionInfo.getGotGestureSetting()) {
                            if ((gestureInfo2.getGestureId() % 2) == comResult) {
                                LorvevelGestureInfo returnActionInfo = new LorvevelGestureInfo();
                                returnActionInfo.setGestureId(gestureInfo2.getGestureId());
                                returnActionInfo.setActionId(gestureInfo2.getActionId());
                                returnActionInfoList.add(returnActionInfo);
                            }
                        }

                        // An empty selection fails the flow, e.g. 0xFD when only even ids were
                        // read.
                        if (returnActionInfoList.size() > 0) {
                            gLogger.d(TAG, "state = GetGestureInfo: total gesture info: " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));
                            gLogger.d(TAG, "state = GetGestureInfo: returned gesture info: " + getGestureInfoListString(returnActionInfoList));

                            LorvevelGestureMsg msg = new LorvevelGestureMsg(ConvertToGestureSettings(returnActionInfoList));
                            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);

                        } else {
                            String msg = "It can't get corresponding gesture action id.";
                            gLogger.d(TAG, "error = notifyGetGestureInfo: " + msg);
                            updateFailResult(mLorvevelSDK.mRunningFlow, msg);
                        }
                    }

                } else {
                    if (isStatusOK) {
                        // The first gesture whose id equals the selector completes the flow; if
                        // none matches, the flow fails.
                        for (LorvevelGestureInfo gestureInfo2 : KeyActionInfo.getGotGestureSetting()) {
                            if (gestureInfo2.getGestureId() == gestureInfo) {
                                LorvevelGestureInfo returnActionInfo = new LorvevelGestureInfo();
                                returnActionInfo.setGestureId(gestureInfo2.getGestureId());
                                returnActionInfo.setActionId(gestureInfo2.getActionId());
                                returnActionInfoList.add(returnActionInfo);

                                gLogger.d(TAG, "state = GetGestureInfo: total gesture info: "
                                        + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));
                                gLogger.d(TAG, "state = GetGestureInfo: returned gesture info: "
                                        + getGestureInfoListString(returnActionInfoList));

                                LorvevelGestureMsg msg = new LorvevelGestureMsg(ConvertToGestureSettings(returnActionInfoList));
                                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                                return;
                            }
                        }

                        {
                            String msg = "It can't get corresponding gesture action id.";
                            gLogger.d(TAG, "error = notifyGetGestureInfo: " + msg);
                            updateFailResult(mLorvevelSDK.mRunningFlow, msg);
                        }
                    }
                }
            }
        }
    }

    final List<LorvevelGestureSettings> ConvertToGestureSettings(List<LorvevelGestureInfo> gestureInfoList) {
        // Copies each gesture and action id into the API type; an empty list gives an empty list.
        List<LorvevelGestureSettings> settings = new ArrayList<>();

        for (int i = 0; i < gestureInfoList.size(); i++) {
            settings.add(new LorvevelGestureSettings(gestureInfoList.get(i).getGestureId(), gestureInfoList.get(i).getActionId()));
        }

        return settings;
    }

    @Override
    public final void notifySetKeyMap(byte role, boolean status) {
        gLogger.d(TAG, "function = notifySetKeyMap");
        // Only logs; the set is completed by notifyReloadNv.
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
        // Gesture set or reset: the decisive reply is the agent's without a partner and the
        // partner's with one. Success copies the to-set list into the got list, so later reads and
        // sets start from what was written.
        if ((mLorvevelSDK.mRunningFlow != null) && ((mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS)
                || (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS))) {
            gLogger.d(TAG, "function = notifyReloadNv: SetGestureInfo status: " + status + "; role: " + Converter.byte2HexStr(role));
            if ((role == AgentPartnerEnum.AGENT.getId() && !mIsPartnerExisting) || (role != AgentPartnerEnum.AGENT.getId() && role == AgentPartnerEnum.PARTNER.getId())) {
                if (status == false) {
                    String errDesc = "SetGestureInfo has wrong status:" + status;
                    gLogger.d(TAG, "error = notifySetGestureInfo: " + errDesc);
                    updateFailResult(mLorvevelSDK.mRunningFlow, errDesc);
                    return;
                } else {
                    KeyActionInfo.setGotGestureSetting(KeyActionInfo.getToSetGestureSetting());
                    LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(KeyActionInfo.getToSetGestureSetting()));
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg);
                }
            }
        } else if ((mLorvevelSDK.mRunningFlow != null) && (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_MULTI_AI_STATUS)) {
            // Multi-AI set: with a partner, the partner's success must arrive before the agent's;
            // the agent's success then completes with mSetAiIndex. Any failure, or an agent
            // success before the partner's, fails the flow.
            if (role == AgentPartnerEnum.PARTNER.getId() && status) {
                mIsSetPartnerMultiAi = true;
            } else if (role == AgentPartnerEnum.AGENT.getId() && status && ((!mIsPartnerExisting) || mIsSetPartnerMultiAi)) {
                LorvevelBaseMsg lorvevelResult = new LorvevelBaseMsg();
                lorvevelResult.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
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
        msg.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
        // Echoes the requested minutes from the flow's map rather than a device value.
        msg.setMsgContent(((Integer) mLorvevelSDK.mRunningFlow.getParameter().get("AUTO_POWER_OFF_INTERVAL")).intValue());
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public final void notifyAutoPowerOffStatus(byte role, int min) {
        gLogger.d(TAG, "function = notifyAutoPowerOffStatus");
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
        // Integer division by 60: 600 gives 10 and 90 gives 1. No running-flow check is made.
        msg.setMsgContent(min / 60);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public final void notifySidetoneLevel(short level) {
        gLogger.d(TAG, "function = notifySidetoneLevel");
        // Pairs the level with the last stored state; no running-flow check is made.
        LorvevelSidetoneInfo sidetone = new LorvevelSidetoneInfo(mSidetoneIsOn, level);
        LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
        resultMsg.setMessageId(LorvevelMessageID.SIDETONE_STATUS);
        resultMsg.setMsgContent(sidetone);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
    }

    @Override
    public final void notifySidetoneState(byte state) {
        gLogger.d(TAG, "function = notifySidetoneState");
        // Any non-zero state counts as on; completes nothing.
        mSidetoneIsOn = (state != 0);
    }

    @Override
    public void notifyGameChatMixRatio(byte ratio) {
        gLogger.d(TAG, "function = notifyGameChatMixRatio");
        LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
        resultMsg.setMessageId(LorvevelMessageID.GAME_CHAT_MIX_RATIO);
        // The byte widens as signed, so a reply above 0x7F becomes negative.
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
        // The raw value is the content in both cases; only 0 and 1 count as success.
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
        if (onOff == 0 || onOff == 1) {
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else {
            updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
        }
    }

    @Override
    public final void notifyUpdateDeviceStatus(int moduleId, int status) {
        // Unsolicited status updates, all routed through updateGlobalResult; none completes the
        // running flow. ANC: the device filter is stored into the shared settings and mapped to a
        // UI ordinal, and a new settings object carries that filter with the gain of its family,
        // or 0 for off or unknown filters.
        if (moduleId == LorvevelNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
            mSdkAncSettings.setAncPassthruFilter(status);
            int filter = queryCustomFilter();

            LinkedList<LorvevelAncSettings> ancSettingsList = new LinkedList<>();
            LorvevelAncSettings ancSettings = new LorvevelAncSettings();
            ancSettings.setFilter(filter);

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
            // Each battery push fills one level and sets the other two to -1.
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
            // AWS: 0 means no partner and any other value a partner. The push updates the partner
            // flags through updateGlobalResult, then a TWS status flow with no listener is queued,
            // and status 1 also makes the connector recheck the device role.
            if(status == 0) {
                twsStatus = false;
            } else {
                twsStatus = true;
            }
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.TWS_STATUS);
            msg.setMsgContent(twsStatus);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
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
            // ANC data: byte 0 is the device filter and byte 3 the mode, so the array needs at
            // least 4 bytes.
            byte[] dataArray = (byte[]) object;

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
            // Stationary noise values are ordered by side: partner first when the agent is right,
            // agent first when it is left, as in notifyEnvironmentDetectionInfo.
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
            // Arrays shorter than 2 bytes are dropped. With the agent on the right the constructor
            // gets (byte 1, byte 0), otherwise (byte 0, byte 1); notifyAdaptiveEqIndex likewise
            // puts the agent's index second when the agent is right.
            if(dataArray.length < 2){
                return;
            }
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
            // Arrays shorter than 3 bytes are dropped. Bytes 1 and 0 are combined into a short by
            // Converter.bytesToShort and divided by 100, e.g. 250 gives 2.5; byte 2 is the level.
            if(dataArray.length < 3){
                return;
            }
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
            // genBisBroadcastSource catches its own exceptions, so a short payload yields a partly
            // filled source rather than an exception here.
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
            // The BIG sync result is byte 7 of the payload as an int.
            result.setMsgContent((int)dataArray[7]);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, result);
        } else if (moduleId == 8707) {
            // LE audio BIS terminated
            byte[] dataArray = (byte[]) object;
            LorvevelBaseMsg result = new LorvevelBaseMsg();
            result.setMessageId(LorvevelMessageID.LEAUDIO_BIS_TERMINATED);
            // Byte 6 as an int.
            result.setMsgContent((int)dataArray[6]);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, result);
        } else if (moduleId == 8713) {
            // LE audio BIG info
            byte[] dataArray = (byte[]) object;
            LorvevelBaseMsg result = new LorvevelBaseMsg();
            result.setMessageId(LorvevelMessageID.LEAUDIO_BIG_INFO);
            // Byte 6 non-zero becomes true.
            result.setMsgContent((dataArray[6] != 0) ? true : false);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, result);
        }
    }

    /**
     * Reverses the array in place by swapping ends toward the middle, e.g. {1,2,3} becomes
     * {3,2,1}; empty and single-byte arrays stay unchanged.
     */
    public final void reverse(byte[] bytes)
    {
        int i = 0;
        int j = bytes.length -1;
        while (i < j )
        {
            byte temp = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = temp;
            i++;
            j--;
        }
    }

    // Parses the advertising data as a list of length-type-value entries
    public final LorvevelPBPInfo getPBPInfo(byte[] data)
    {
        // Returns an empty info for null or under 2 bytes. L counts the type byte plus the value,
        // so V takes the L-1 bytes after the type, and i then jumps by L to the next length byte.
        // E.g. {3, 0x30, 'A', 'B'} yields the name AB and ends.
        LorvevelPBPInfo pbpInfo = new LorvevelPBPInfo();
        if (data == null || data.length < 2) {
            return pbpInfo;
        }
        byte L = data[0];
        byte T = data[1];
        byte[] V;
        for (int i =1; i< data.length; ) {
            // A zero or negative length ends the walk; lengths above 0x7F are negative as signed
            // bytes and also end it.
            if (L <= 0) {
                break;
            }
            // copyOfRange pads with zeros when an entry runs past the array end.
            V = Arrays.copyOfRange(data, i+1, i+ L);

            gLogger.d(TAG, "L= "+L);
            gLogger.d(TAG, "T= "+ Converter.byte2HexStr(T));
            gLogger.d(TAG, "V= "+Converter.byte2HexStr(V));

            switch (T)
            {
                case 0x16:
                    if (V.length < 3) {
                        break;
                    }
                    // Type 0x16 entries are matched by their first two value bytes: one pair with
                    // L of 6 gives a 3-byte id from value bytes 4, 3 and 2 in that order; the
                    // other pair sets encrypted from bit 0 of value byte 2.
                    if (V[0] == 0x52 && V[1] == 0x18 && L == 6) {
                        pbpInfo.id = new byte[]{V[4], V[3], V[2]};
                        gLogger.d(TAG, "pbpInfo.id= " + Converter.byte2HexStr(pbpInfo.id));
                    }
                    else if (V[0] == 0x56 && V[1] == 0x18)
                    {
                        pbpInfo.encrypted = (V[2] & 0x01) != 0;
                        gLogger.d(TAG, "pbpInfo.encrypted= " + pbpInfo.encrypted);
                    }

                    break;
                case 0x30:
                    // Type 0x30 holds the name, decoded as UTF-8.
                    pbpInfo.name = new String(V, StandardCharsets.UTF_8);
                    break;
                default:
                    break;
            }

            i+= L;

            // Stops when fewer than two bytes remain for a next length and type.
            if (V != null && i < data.length) {
                if (i + 1 >= data.length) {
                    break;
                }
                L = data[i];
                i++;
                T = data[i];
            }
        }

        return pbpInfo;
    }

    public final LorvevelLeAudioBroadcastSource genBisBroadcastSource(byte[] data)
    {
        LorvevelLeAudioBroadcastSource bisBroadcastSource = new LorvevelLeAudioBroadcastSource();
        try {

            byte scanStatus = data[6];
            byte addrType = data[7];
            byte[] addr = Arrays.copyOfRange(data, 8, 14);
            // Reversed before formatting, so addr and addrStr hold the bytes in the opposite order
            // from the payload.
            reverse(addr);

            bisBroadcastSource.scanStatus = scanStatus;
            gLogger.d(TAG, "scanStatus= " + bisBroadcastSource.scanStatus);

            bisBroadcastSource.addrType = addrType;
            gLogger.d(TAG, "addrType= " + bisBroadcastSource.addrType);

            bisBroadcastSource.addr = addr;
            bisBroadcastSource.addrStr = Converter.byte2HexStr(addr, ":");
            gLogger.d(TAG, "addrStr= " + bisBroadcastSource.addrStr);

            bisBroadcastSource.advertisingSid = data[14];
            gLogger.d(TAG, "advertisingSid= " + bisBroadcastSource.advertisingSid);

            bisBroadcastSource.rssi = data[15];
            gLogger.d(TAG, "rssi= " + bisBroadcastSource.rssi);

            byte length = data[16];
            gLogger.d(TAG, "data length= " + length);
            // A positive length byte triggers parsing of everything after byte 16, not only that
            // many bytes; zero or negative leaves pbpInfo null.
            if (length > 0) {
                byte[] pbpData = Arrays.copyOfRange(data, 17, data.length);
                gLogger.d(TAG, "data= " + Converter.byte2HexStr(pbpData));

                bisBroadcastSource.pbpInfo = getPBPInfo(pbpData);
            }
            else {
                bisBroadcastSource.pbpInfo = null;
            }
        }
        catch (Exception e)
        {
            gLogger.e(e);
        }
        return bisBroadcastSource;
    }

    public final LorvevelLeAudioGroup genBisGroup(byte[] data)
    {
        LorvevelLeAudioGroup bisGroup = new LorvevelLeAudioGroup();
        try {

            bisGroup.syncStatus = data[6];
            byte subGroupCount = data[7];

            int i = 8;
            bisGroup.subGroups = new LorvevelLeAudioSubGroup[subGroupCount];
            for (int j = 0; j < subGroupCount; j++) {
                LorvevelLeAudioSubGroup subGroup = new LorvevelLeAudioSubGroup();

                subGroup.index = data[i];
                i++;

                subGroup.codecId = Arrays.copyOfRange(data, i, i + 5);
                i = i + 5;

                byte codecConfigLen = data[i];

                i++;
                if (codecConfigLen > 0) {
                    byte codecConfig[] = Arrays.copyOfRange(data, i, i + codecConfigLen);
                    // The config bytes are parsed by genBisCodecConfig.
                    i = i + codecConfigLen;

                    subGroup.codecConfig = genBisCodecConfig(codecConfig);
                }

                byte bisInfoIsPresent = data[i];
                i++;
                if (bisInfoIsPresent > 0) {

                    byte bisCount = data[i];
                    i++;

                    subGroup.bisInfos = new LorvevelLeAudioSubGroupBisInfo[bisCount];
                    for (int k = 0; k < bisCount; k++) {
                        LorvevelLeAudioSubGroupBisInfo subGroupBisInfo = new LorvevelLeAudioSubGroupBisInfo();

                        subGroupBisInfo.index = data[i];
                        i++;

                        byte channelCodecDataLen = data[i];
                        i++;

                        if (channelCodecDataLen > 0) {
                            subGroupBisInfo.channelCodecData = Arrays.copyOfRange(data, i, i + channelCodecDataLen);
                            i = i + channelCodecDataLen;
                        }

                        subGroup.bisInfos[k] = subGroupBisInfo;
                    }
                }

                bisGroup.subGroups[j] = subGroup;
            }
        }
        catch (Exception e)
        {
            gLogger.e(e);
        }

        return bisGroup;
    }

    public final LorvevelCodecConfig genBisCodecConfig(byte[] data)
    {
        byte[] V = null;

        LorvevelCodecConfig codecConfig = new LorvevelCodecConfig();

        if (data == null || data.length < 2) {
            return codecConfig;
        }

        byte L = data[0];
        byte T = data[1];
        int i;
        for (i =2; i < data.length; ) {
            switch (T)
            {
                case 0x01:
                    V = Arrays.copyOfRange(data, i, i+1);
                    codecConfig.samplingRate = V[0];
                    i++;
                    break;
                case 0x02:
                    V = Arrays.copyOfRange(data, i, i+1);
                    codecConfig.frameDuration = V[0];
                    i++;
                    break;
                case 0x04:
                    V = Arrays.copyOfRange(data, i, i+2);
                    // Converter.bytesToU16 gets the second value byte first.
                    codecConfig.frameSize = Converter.bytesToU16(V[1], V[0]);
                    i+= 2;
                    break;
                default:
                    // unknown type: stop parsing
                    V = null;
                    // Pushing i past the end together with V = null ends the loop.
                    i+= data.length;
                    break;
            }

            if (V != null && i < data.length) {
                if (i + 1 >= data.length) {
                    break;
                }
                L = data[i];
                i++;
                T = data[i];
                i++;
            }
        }

        return codecConfig;
    }

    @Override
    public final void notifyAncUserTriggerResult(AncUserTriggerSettings ancUserTriggerSettings) {
        // Completes only a running START_ANC_USER_TRIGGER flow with the trigger result. Afterwards
        // it injects an environment detection update with module id 300 through the ANC manager's
        // listener manager, built from zero gains and fixed wind estimation values.
        if (mLorvevelSDK.mRunningFlow != null
                && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.START_ANC_USER_TRIGGER){

            LorvevelAncUserTriggerSettings lorvevelAncUserTriggerSettings = new LorvevelAncUserTriggerSettings();
            lorvevelAncUserTriggerSettings.setStatus(ancUserTriggerSettings.getStatus());
            lorvevelAncUserTriggerSettings.setFilter(ancUserTriggerSettings.getFilter());
            lorvevelAncUserTriggerSettings.setLeftAncOffset(ancUserTriggerSettings.getLeftAncOffset());
            lorvevelAncUserTriggerSettings.setLeftAncData(ancUserTriggerSettings.getLeftAncData());
            lorvevelAncUserTriggerSettings.setRightAncOffset(ancUserTriggerSettings.getRightAncOffset());
            lorvevelAncUserTriggerSettings.setRightAncData(ancUserTriggerSettings.getRightAncData());

            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            lorvevelBaseMsg.setMsgContent(lorvevelAncUserTriggerSettings);

            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);

            double leftAncGain = Converter.bytesToShort((byte) 0, (byte) 0) / 100.0;
            double rightAncGain = Converter.bytesToShort((byte) 0, (byte) 0) / 100.0;
            short leftWindFFEstimation = Converter.bytesToShort((byte) 0, (byte) 0);
            short rightWindFFEstimation = Converter.bytesToShort((byte) 0x20, (byte) 0xAC);

            EnvironmentDetectionInfo environmentDetectionInfo = new EnvironmentDetectionInfo(0, leftAncGain, rightAncGain, leftWindFFEstimation, rightWindFFEstimation);
            gLogger.d(TAG, "notifyUpdateDeviceData: module id = " + 300);
            mLorvevelAncMgr.gLorvevelAncListenerMgr.notifyUpdateDeviceData(300, environmentDetectionInfo);
        }
    }

    @Override
    public final void notifyEarCanalCompensationStatus(byte status, byte filterIndex, byte defaultFilterIndex) {
        gLogger.d(TAG, "notifyEarCanalCompensationStatus");
        // Ear canal read: status and the UI ordinals of both filters are stored, and on/off is 1
        // only when the current filter stored by notifyAncStatus equals the compensation filter
        // and status is 1. E.g. current ANC1, compensation ANC1 and status 1 give on.
        if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS) {

            mEarCanalCompensationInfo.setEarCanalCompensationStatus(status);
            mEarCanalCompensationInfo.setEarCanalCompensationFilter(queryCustomFilter(filterIndex));
            mEarCanalCompensationInfo.setDefaultFilter(queryCustomFilter(defaultFilterIndex));

            if(mEarCanalCompensationInfo.getFilter() == queryCustomFilter(filterIndex) && status == 0x01){
                mEarCanalCompensationInfo.setEarCanalCompensationOnOff(0x01);
            }else{
                mEarCanalCompensationInfo.setEarCanalCompensationOnOff(0x00);
            }

            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
            lorvevelBaseMsg.setMsgContent(mEarCanalCompensationInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
        else if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_EAR_CANAL_COMPENSATION_STATUS) {
            // Ear canal set: requesting on while status is not 1 fails with a hint; otherwise the
            // compensation or default filter is applied using the raw device indices, and
            // OnAncTurnOn completes the flow.
            mEarCanalCompensationInfo.setEarCanalCompensationStatus(status);
            mEarCanalCompensationInfo.setEarCanalCompensationFilter(queryCustomFilter(filterIndex));
            mEarCanalCompensationInfo.setDefaultFilter(queryCustomFilter(defaultFilterIndex));

            if (mEarCanalCompensationInfo.getEarCanalCompensationOnOff() == 0x01 && status != 0x01) {

                LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
                lorvevelBaseMsg.setMsgContent("Please do ear canal testing first.");
                updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);

            } else if (mEarCanalCompensationInfo.getEarCanalCompensationOnOff() == 0x01) {
                mLorvevelAncMgr.setAncFilter(filterIndex);
            } else {
                mLorvevelAncMgr.setAncFilter(defaultFilterIndex);
            }
        }
    }

    @Override
    public final void notifyEnvironmentDetectionInfo(EnvironmentDetectionInfo environmentDetectionInfo) {
        gLogger.d(TAG, "function = notifyEnvironmentDetectionInfo");
        // Only a running environment detection info flow is completed; noise values are ordered by
        // side.
        if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO) {

            LorvevelEnvironmentDetectionInfo lorvevelInfo;

            if (mIsAgentRight) {
                // agent = right
                lorvevelInfo = new LorvevelEnvironmentDetectionInfo(environmentDetectionInfo.getLevel(), environmentDetectionInfo.getFFGain(), environmentDetectionInfo.getFBGain(), environmentDetectionInfo.getPartnerStationaryNoise(), environmentDetectionInfo.getAgentStationaryNoise());
            } else {
                // agent = left
                lorvevelInfo = new LorvevelEnvironmentDetectionInfo(environmentDetectionInfo.getLevel(), environmentDetectionInfo.getFFGain(), environmentDetectionInfo.getFBGain(), environmentDetectionInfo.getAgentStationaryNoise(), environmentDetectionInfo.getPartnerStationaryNoise());
            }
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            baseMsg.setMsgContent(lorvevelInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }
    }

    @Override
    public final void notifyEnvironmentDetectionStatus(byte errorCode, byte environmentDetectionStatus) {
        // Status flows complete on either outcome; during the info flow only an error completes,
        // since success waits for notifyEnvironmentDetectionInfo.
        if (mLorvevelSDK.mRunningFlow != null &&( mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_STATUS
        || mLorvevelSDK.mRunningFlow.getFlowEnum() ==  LorvevelSDK.FLOW_ENUM.SET_ENVIRONMENT_DETECTION_STATUS)) {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS);
            if (errorCode == 0) {
                baseMsg.setMsgContent((int)environmentDetectionStatus);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            } else {
                baseMsg.setMsgContent(getEDErrorMsg(errorCode));
                updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
            }
        }else if(mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO){
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            if (errorCode != 0) {
                baseMsg.setMsgContent(getEDErrorMsg(errorCode));
                updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
            }
        }
    }

    @Override
    public final void notifyWindDetectionStatus(byte errorCode, byte windDetectionStatus) {
        // No running-flow check is made; error codes are turned into text by getEDErrorMsg.
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS);
        if (errorCode == 0) {
            baseMsg.setMsgContent((int)windDetectionStatus);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else {
            baseMsg.setMsgContent(getEDErrorMsg(errorCode));
            updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
        }
    }

    @Override
    public final void notifyAdaptiveEqStatus(byte errorCode, byte adaptiveEqStatus) {
        gLogger.d(TAG, "notifyAdaptiveEqStatus");

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        // errorCode & 0xFF compared with (byte)0x00 is true only for a zero code. This callback
        // completes no flow.
        if ((errorCode&0xFF) == (byte)0x00) {
            _adaptive_eq_status = adaptiveEqStatus;

            if(_adaptive_eq_status != (byte)0x01) {
                gLogger.e(TAG, "warning = adaptive EQ status is not on (0x01).");
            }
        }
    }

    @Override
    public final void notifyAdaptiveEqDetectionStatus(byte errorCode, byte adaptiveEqDetectionStatus) {
        gLogger.d(TAG, "notifyAdaptiveEqDetectionStatus");

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_DETECTION_STATUS);
        if (errorCode == 0) {
            baseMsg.setMsgContent((int)adaptiveEqDetectionStatus);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else {
            // Error text is added only for the set flow; a get flow fails with empty content.
            if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ADAPTIVE_EQ_DETECTION_STATUS)
                baseMsg.setMsgContent(getAdaptiveEqErrorMsg(errorCode));
            updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
        }
    }

    @Override
    public final void notifyAdaptiveEqDetectionRuntimeStatus(byte errorCode, byte adaptiveEqDetectionRuntimeStatus) {
        gLogger.d(TAG, "notifyAdaptiveEqDetectionRuntimeStatus");

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS);
        if (errorCode == 0) {
            baseMsg.setMsgContent((int)adaptiveEqDetectionRuntimeStatus);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else {
            updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
        }
    }

    @Override
    public final void notifyAdaptiveEqIndex(AgentPartnerEnum agentPartnerEnum, byte ADIndex) {
        gLogger.d(TAG, "notifyAdaptiveEqIndex");

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        int index = ADIndex;
        // Reads PARTNER_EXIST from the flow; a flow that reaches here without that entry throws on
        // unboxing.
        boolean isPartnerExist = (Boolean)mLorvevelSDK.mRunningFlow.getParameter().get("PARTNER_EXIST");
        LorvevelAdaptiveEqInfo adaptiveEqInfo;

        // The info is (left, right): without a partner, the agent's index fills its own side and
        // -1 the other. A partner reply pairs its index with the stored agent index, e.g. agent
        // right with 3 and partner 5 gives (5, 3).
        if (agentPartnerEnum == AgentPartnerEnum.AGENT) {
            if(!isPartnerExist){
                adaptiveEqInfo = new LorvevelAdaptiveEqInfo(mIsAgentRight? -1:index,mIsAgentRight? index:-1);
                LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
                baseMsg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_INDEX);
                baseMsg.setMsgContent(adaptiveEqInfo);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            }
            mAgentAdaptiveEqIndex = index;
        } else if (agentPartnerEnum == AgentPartnerEnum.PARTNER) {
            adaptiveEqInfo = new LorvevelAdaptiveEqInfo(mIsAgentRight? index:mAgentAdaptiveEqIndex, mIsAgentRight? mAgentAdaptiveEqIndex :index);
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_INDEX);
            baseMsg.setMsgContent(adaptiveEqInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }
    }

    @Override
    public final void notifyAdaptiveEqOutOfEarDetectionStatus(AgentPartnerEnum agentPartnerEnum, byte outOfEarDetectionStatus) {
        gLogger.d(TAG, "notifyAdaptiveEqOutOfEarDetectionStatus");

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS);
        // A set flow completes only on the partner's reply; a get flow on any reply.
        if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS) {
            if (agentPartnerEnum == AgentPartnerEnum.PARTNER) {
                baseMsg.setMsgContent((int)outOfEarDetectionStatus);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            }
        } else if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS){
            baseMsg.setMsgContent((int)outOfEarDetectionStatus);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }
    }

    @Override
    public final void notifyAdaptiveEqSuspendUpdateStatus(byte errorCode, byte suspendUpdate) {
        gLogger.d(TAG, "notifyAdaptiveEqSuspendUpdateStatus");

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_SUSPENDED_UPDATE_STATUS);
        if (errorCode == 0) {
            baseMsg.setMsgContent((int)suspendUpdate);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else {
            // Error text only for the set flow; a get flow fails with empty content.
            if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS)
                baseMsg.setMsgContent(getAdaptiveEqErrorMsg(errorCode));
            updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
        }
    }

    /**
     * Device filter numbers for ANC and pass-through, the same numbers used in
     * queryLorvevelFilterAndSetSetting.
     */
    private class AB1568_ANC_INDEX {
        public static final int ANC_OFF = 0x00;
        public static final int ANC_FILTER_1 = 0x01;
        public static final int ANC_FILTER_2 = 0x02;
        public static final int ANC_FILTER_3 = 0x03;
        public static final int ANC_FILTER_4 = 0x04;
        public static final int HYBRID_PASSTHRU_FILTER_1 = 5;
        public static final int HYBRID_PASSTHRU_FILTER_2 = 6;
        public static final int HYBRID_PASSTHRU_FILTER_3 = 7;
        public static final int PASSTHRU_FILTER_1 = 9;
        public static final int PASSTHRU_FILTER_2 = 0x0A;
        public static final int PASSTHRU_FILTER_3 = 0x0B;
    }

    /**
     * Same table plus the vivid pass-through numbers 0x0C-0x0E.
     */
    private class AB158x_ANC_INDEX {
        public static final int ANC_OFF = 0x00;
        public static final int ANC_FILTER_1 = 0x01;
        public static final int ANC_FILTER_2 = 0x02;
        public static final int ANC_FILTER_3 = 0x03;
        public static final int ANC_FILTER_4 = 0x04;
        public static final int HYBRID_PASSTHRU_FILTER_1 = 5;
        public static final int HYBRID_PASSTHRU_FILTER_2 = 6;
        public static final int HYBRID_PASSTHRU_FILTER_3 = 7;
        public static final int PASSTHRU_FILTER_1 = 9;
        public static final int PASSTHRU_FILTER_2 = 0x0A;
        public static final int PASSTHRU_FILTER_3 = 0x0B;
        public static final int VIVID_PASSTHRU_FILTER_1 = 0x0C;
        public static final int VIVID_PASSTHRU_FILTER_2 = 0x0D;
        public static final int VIVID_PASSTHRU_FILTER_3 = 0x0E;
    }

    @Override
    public final void notifyFullAdaptiveAncStatus(byte status, FullAdaptiveAncInfo info) {
        gLogger.d(TAG, "notifyFullAdaptiveAncStatus");
        if (mLorvevelSDK.mRunningFlow == null) {
            return;
        }

        // Only full adaptive ANC get and set flows are completed; a non-zero status fails with
        // empty content.
        if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_FULL_ADAPTIVE_ANC_STATUS || mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_FULL_ADAPTIVE_ANC_STATUS) {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.FULL_ADAPTIVE_ANC_STATUS);
            if (status == 0) {
                byte last_anc_mode = info.getMode();
                // Processing modes 0x0A, 0x0B and 0x0C map back to 1, 2 and 0; any other mode
                // passes through unchanged.
                if (last_anc_mode == 0x0A) {
                    last_anc_mode = 1;
                } else if (last_anc_mode == 0x0B) {
                    last_anc_mode = 2;
                } else if (last_anc_mode == 0x0C) {
                    last_anc_mode = 0;
                }
                LorvevelFullAdaptiveAncInfo fullAdaptiveAncInfo = new LorvevelFullAdaptiveAncInfo(last_anc_mode, info.getPowerSavingMode(), info.getActiveRate(), info.getPassiveRate(), info.getFreezeEngineeringMode(), info.getCoefficientUpdateTime());

                baseMsg.setMsgContent(fullAdaptiveAncInfo);
                this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            } else {
                this.updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
            }
        }
    }

    @Override
    public final void notifyFullAdaptiveAncPerformanceData(AgentPartnerEnum paSide, byte status, byte[] data) {
        gLogger.d(TAG, "notifyFullAdaptiveAncPerformanceData");

        // Data starts 7 bytes in and each filter's IIR block is 100 bytes plus 3 bytes of spacing.
        // The UI ordinal is turned into 0..3, so ANC2 gives 1 * 103 + 7 = 110 and the block is
        // bytes 110-209.
        int offset = 3 + 4; //firstOffset = 3
        int ui_index = (int) mLorvevelSDK.mRunningFlow.getParameter().get("KEY_FULL_ADAPTIVE_ANC_INDEX");
        boolean isPartnerExisting = (Boolean) mLorvevelSDK.mRunningFlow.getParameter().get("PARTNER_EXIST");
        if (ui_index == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()) {
            ui_index = 0;
        } else if (ui_index == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal()) {
            ui_index = 1;
        } else if (ui_index == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal()) {
            ui_index = 2;
        } else if (ui_index == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
            ui_index = 3;
        }
        ui_index = ui_index * (100 + 3) + offset;

        boolean isFinish = false;
        // Each side sends three parts: status 0 the IIR block, status 1 the first 640 coefficient
        // bytes and status 2 the last 560. The agent's part 2 finishes the transfer without a
        // partner, the partner's part 2 with one.
        if (paSide == AgentPartnerEnum.AGENT) {
            if (status == 0) {
                _agent_iir_ui_data = Arrays.copyOfRange(data, ui_index, ui_index + 100);
            } else if (status == 1) {
                System.arraycopy(Arrays.copyOfRange(data, 4, 640 + 4), 0, _agent_fir_coef_data, 0, 640);
            } else if (status == 2) {
                // The slice is 640 bytes long but only its first 560 are copied, filling bytes
                // 640-1199.
                System.arraycopy(Arrays.copyOfRange(data, 4, 560 + 4 + 80), 0, _agent_fir_coef_data, 640, 560);
                isFinish = !isPartnerExisting;
            }
        } else if (paSide == AgentPartnerEnum.PARTNER) {
            if (status == 0) {
                _partner_iir_ui_data = Arrays.copyOfRange(data, ui_index, ui_index + 100);
            } else if (status == 1) {
                System.arraycopy(Arrays.copyOfRange(data, 4, 640 + 4), 0, _partner_fir_coef_data, 0, 640);
            } else if (status == 2) {
                System.arraycopy(Arrays.copyOfRange(data, 4, 560 + 4 + 80), 0, _partner_fir_coef_data, 640, 560);
                isFinish = true;
            }
        }

        byte[] tmpIIR = null;
        double a[] = new double[300];
        if (isFinish) {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.FULL_ADAPTIVE_ANC_PERFORMANCE);

            //agent
            tmpIIR = _agent_iir_ui_data;
            // Each of the 300 coefficients is built from four bytes passed to bytesToInt32BE
            // highest index first.
            for (int i = 0; i < 300; i++) {
                a[i] = Converter.bytesToInt32BE(_agent_fir_coef_data[i * 4 + 3], _agent_fir_coef_data[i * 4 + 2], _agent_fir_coef_data[i * 4 + 1], _agent_fir_coef_data[i * 4]);
            }
            Object[] agent = mLorvevelAncMgr.calculateFullAdaptiveAncPerformance(tmpIIR, a);

            if (isPartnerExisting) {
                //partner
                tmpIIR = _partner_iir_ui_data;
                for (int i = 0; i < 300; i++) {
                    a[i] = Converter.bytesToInt32BE(_partner_fir_coef_data[i * 4 + 3], _partner_fir_coef_data[i * 4 + 2], _partner_fir_coef_data[i * 4 + 1], _partner_fir_coef_data[i * 4]);
                }
                Object[] partner = mLorvevelAncMgr.calculateFullAdaptiveAncPerformance(tmpIIR, a);
                LorvevelFullAdaptiveAncPerformanceInfo rtnInfo = null;
                // The result lists the left side's three arrays, then the right side's, each in
                // reverse of the calculation's index order; a missing partner side is null.
                if (mIsAgentRight) {
                    rtnInfo = new LorvevelFullAdaptiveAncPerformanceInfo(isPartnerExisting,
                            (double[]) partner[2],
                            (double[]) partner[1],
                            (double[]) partner[0],
                            (double[]) agent[2],
                            (double[]) agent[1],
                            (double[]) agent[0]);
                } else {
                    rtnInfo = new LorvevelFullAdaptiveAncPerformanceInfo(isPartnerExisting,
                            (double[]) agent[2],
                            (double[]) agent[1],
                            (double[]) agent[0],
                            (double[]) partner[2],
                            (double[]) partner[1],
                            (double[]) partner[0]);
                }
                baseMsg.setMsgContent(rtnInfo);
            } else {
                LorvevelFullAdaptiveAncPerformanceInfo rtnInfo = null;
                if (mIsAgentRight) {
                    rtnInfo = new LorvevelFullAdaptiveAncPerformanceInfo(isPartnerExisting,
                            null,
                            null,
                            null,
                            (double[]) agent[2],
                            (double[]) agent[1],
                            (double[]) agent[0]);
                } else {
                    rtnInfo = new LorvevelFullAdaptiveAncPerformanceInfo(isPartnerExisting,
                            (double[]) agent[2],
                            (double[]) agent[1],
                            (double[]) agent[0],
                            null,
                            null,
                            null);
                }
                baseMsg.setMsgContent(rtnInfo);
            }
            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }
    }

    @Override
    public void notifyFullAdaptiveAncReport(byte type, byte[] info) {

    }

    @Override
    public final void notifyWindInfo(byte status, byte[] data) {
        gLogger.d(TAG, "notifyWindInfo");
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.WIND_INFO);
        if (status == 0) {
            // Bytes 1 and 0 combine into a short divided by 100, e.g. 250 gives 2.5; byte 2 is the
            // event id. A non-zero status fails with text from getEDErrorMsg.
            double windLevel = ((double) Converter.bytesToShort(data[1], data[0])) / 100f;
            byte mWindEventId = data[2];
            LorvevelWindInfo windInfo = new LorvevelWindInfo(windLevel, mWindEventId);
            baseMsg.setMsgContent(windInfo);
            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else {
            baseMsg.setMsgContent(getEDErrorMsg(status));
            this.updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
        }
    }

    @Override
    public void onAudioPathChanged(byte audioPath) {
    }

    @Override
    public final void notifyScanBroadcastSourceBIS(AgentPartnerEnum paSide, byte status) {
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        // Echoes the requested scan mode; status 0 succeeds, others fail.
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.LEAUDIO_SCAN_BROADCAST_SOURCE);
        baseMsg.setMsgContent(mScanModeBis);
        updateResult(status == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, baseMsg);
    }

    @Override
    public final void notifySelectLeAudioBroadcastSource(AgentPartnerEnum paSide, byte status) {
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        // With both earbuds addressed, a successful partner reply is skipped; the agent's reply,
        // or any failing reply, completes the flow. The same rule holds for play, stop, reset,
        // state and broadcast code below.
        if (status == 0 && paSide != AgentPartnerEnum.AGENT) {
            return;
        } else {
            LorvevelLeAudioBroadcastSource leAudioBroadcastSource = (LorvevelLeAudioBroadcastSource) mLorvevelSDK.mRunningFlow.getParameter().get("KEY_BIS_BROADCAST_SOURCE");
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.LEAUDIO_SELECT_BROADCAST_SOURCE);
            baseMsg.setMsgContent(leAudioBroadcastSource);
            this.updateResult(status == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, baseMsg);
        }
    }

    @Override
    public final void notifyPlayLeAudioBisSubGroup(AgentPartnerEnum paSide, byte status) {
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        if (status == 0 && paSide != AgentPartnerEnum.AGENT) {
            return;
        } else {
            LorvevelLeAudioSubGroup bisSubgroup = (LorvevelLeAudioSubGroup) mLorvevelSDK.mRunningFlow.getParameter().get("KEY_BIS_PLAY_SBUGROUP");
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.LEAUDIO_PLAY_BIS);
            baseMsg.setMsgContent(bisSubgroup);
            this.updateResult(status == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, baseMsg);
        }
    }

    @Override
    public final void notifyStopLeAudioBis(AgentPartnerEnum paSide, byte status) {
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        if (status == 0 && paSide != AgentPartnerEnum.AGENT) {
            return;
        } else {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.LEAUDIO_STOP_BIS);
            baseMsg.setMsgContent(status == 0);
            this.updateResult(status == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, baseMsg);
        }
    }

    @Override
    public final void notifyResetLeAudioBis(AgentPartnerEnum paSide, byte status) {
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        if (status == 0 && paSide != AgentPartnerEnum.AGENT) {
            return;
        } else {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.LEAUDIO_BIS_RESET);
            baseMsg.setMsgContent(status == 0);
            this.updateResult(status == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, baseMsg);
        }
    }

    @Override
    public void notifyGetLeAudioBisState(AgentPartnerEnum paSide, byte status, byte leAudioState) {
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        if (status == 0 && paSide != AgentPartnerEnum.AGENT) {
            return;
        } else {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.LEAUDIO_GET_BIS_STATE);
            baseMsg.setMsgContent((int) leAudioState);
            this.updateResult(status == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, baseMsg);
        }
    }

    @Override
    public final void notifySetLeAudioBroadcastCode(AgentPartnerEnum paSide, byte status) {
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        if (status == 0 && paSide != AgentPartnerEnum.AGENT) {
            return;
        } else {
            byte[] broadcastCode = (byte[]) mLorvevelSDK.mRunningFlow.getParameter().get("KEY_BROADCAST_CODE");
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.LEAUDIO_SET_BROADCAST_CODE);
            baseMsg.setMsgContent(broadcastCode);
            this.updateResult(status == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, baseMsg);
        }
    }

    @Override
    public final void notifyAudioFeatureCapability(byte[] capablility) {
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        // Stored SDK-wide before reporting, so later ANC and full adaptive ANC requests read the
        // new sync-mode support.
        LorvevelFeatureCapabilities featureCapabilities = new LorvevelFeatureCapabilities(capablility);
        mLorvevelSDK.gFeatureCapabilities = featureCapabilities;

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.LORVEVEL_FEATURE_CAPABILITIES);
        baseMsg.setMsgContent(featureCapabilities);
        this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }

    @Override
    public void notifyNvkeyInfo(byte pa, byte result, short nvkey, byte[] data) {
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.NVKEY_RESP_NVID);
        //check is partner
        boolean isAgent = pa == AgentPartnerEnum.AGENT.getId();
        boolean isPartner = isAgent ? !mIsAgentRight : mIsAgentRight;
        LorvevelNvkeyInfo lorvevelNvkeyInfo = new LorvevelNvkeyInfo(isPartner, nvkey, data);
        baseMsg.setMsgContent(lorvevelNvkeyInfo);
        this.updateResult(result == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, baseMsg);
    }

    @Override
    public void notifySuspendDsp(byte pa, byte result) {
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.DSP_SUSPEND);
        // Same side flag as notifyNvkeyInfo, reported as the content.
        boolean isAgent = pa == AgentPartnerEnum.AGENT.getId();
        boolean isPartner = isAgent ? !mIsAgentRight : mIsAgentRight;
        baseMsg.setMsgContent(isPartner);
        this.updateResult(result == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, baseMsg);
    }

    @Override
    public void notifyResumeDsp(byte pa, byte result) {
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.DSP_RESUME);
        boolean isAgent = pa == AgentPartnerEnum.AGENT.getId();
        boolean isPartner = isAgent ? !mIsAgentRight : mIsAgentRight;
        baseMsg.setMsgContent(isPartner);
        this.updateResult(result == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, baseMsg);
    }

    @Override
    public final void getPairingModeState(LorvevelDeviceListener listener) {
        // Only logs; no flow is queued and the listener is never called.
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
    public final void setDeviceLink(byte[] address, int source, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    private String getAdaptiveEqErrorMsg(byte status) {
        // Maps adaptive EQ error codes 1 to 4 to hints; other codes give unknown error.
        if (status == 1) {
            return "Please turn on Adaptive EQ.";
        } else if (status == 2) {
            return "Please turn off ANC.";
        } else if (status == 3) {
            return "Please check partner status.";
        } else if (status == 4) {
            return "Please check feature enable status.";
        }

        return "unknown error";
    }

    protected final String getEDErrorMsg(byte status) {
        // Maps environment and wind detection error codes 1 to 4 to hints; other codes give
        // unknown error.
        if (status == 1) {
            return "Please turn on ANC.";
        } else if (status == 2) {
            return "Please check partner status.";
        } else if (status == 3) {
            return "Please check feature enable status.";
        } else if (status == 4) {
            return "Please turn off PassThrough.";
        }

        return "unknown error";
    }

    @Override
    public void notifyAncUserTriggerState(String stateMsg) {

    }

    @Override
    public void notifySetAudioPath(byte state) {

    }

    @Override
    public void notifyA2dpInfo(A2dpInfo a2dpInfo) {
        // do nothing
    }

    @Override
    public void notifyA2dpCodecInfo(byte[] result) {
        // do nothing
    }

    @Override
    public void notifyLeAudioState(byte leAudioState) {
        // do nothing
    }

    @Override
    public void notifyGetAntennaInfo(byte status, AntennaInfo antennaInfo) {
        // do nothing
    }

    @Override
    public void notifyRhoDone(boolean isDone, int dataSize) {
        // do nothing
    }

    @Override
    public void notifyFieldTrialRelatedNV(byte status, FieldTrialRelatedNV fieldTrialRelatedNV) {

    }

    @Override
    public void notifyFieldTrialRelatedNV(byte status, com.lorvevel.libmmi158x.model.FieldTrialRelatedNV fieldTrialRelatedNV) {
        // do nothing
    }
}
