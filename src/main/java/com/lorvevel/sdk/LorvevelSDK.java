/*
 * Keeps one process-wide SDK object that owns the link to a device and the controls built on it.
 * init creates the connector for the app, and initControl builds the controls that do not depend
 * on the chip. The device and FOTA controls are built lazily on first request, from whatever chip
 * type is known at that moment. Calls are queued as FlowObj items: addFlow starts one when nothing
 * is running, a single daemon thread offers it to the PEQ, HA and device control in that order,
 * and runNextFlow starts the following one. The public volatile fields hold device state shared
 * across threads with the connector and controls, which receive this object.
 */
package com.lorvevel.sdk;

import android.content.Context;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.HAControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.PEQControl;
import com.lorvevel.sdk.api.message.LorvevelFeatureCapabilities;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.lorvevel.sdk.api.utils.FotaStatus;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Entry point of the SDK: holds the connector, the controls of the connected device (the device
 * control is chosen by the chip type the device reports), the queue of flows (one call of a control
 * runs at a time; its result starts the next) and the device state the controls share.
 */
public class LorvevelSDK {
    static final String TAG = "LorvevelSDK";

    /**
     * Names each kind of flow; a FlowObj carries one of these, and dispatch logs it when no
     * control takes the flow.
     */
    public enum FLOW_ENUM {
        CAL_HA_COMPENSATION, GET_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS, GET_ADAPTIVE_EQ_DETECTION_STATUS, 
        GET_ADAPTIVE_EQ_INDEX, GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS, GET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS, 
        GET_ADVANCED_PASSTHROUGH_STATUS, GET_ALL_EQ_SETTINGS, GET_ANC_SETTINGS, GET_AUDIOGRAM_INFO, 
        GET_AUDIO_FEATURE_CAPABILITY, GET_AUTO_PLAY_PAUSE_STATUS, GET_AUTO_POWER_OFF_STATUS, GET_BATTERY_INFO, 
        GET_BIS_STATE, GET_DEVICE_INFO, GET_EAR_CANAL_COMPENSATION_STATUS, GET_ENVIRONMENT_DETECTION_INFO, 
        GET_ENVIRONMENT_DETECTION_STATUS, GET_FIND_MY_BUDS, GET_FULL_ADAPTIVE_ANC_PERFORMANCE, 
        GET_FULL_ADAPTIVE_ANC_STATUS, GET_GAME_CHAT_MIX_RATIO, GET_GAME_MIC_VOLUME, GET_GESTURE_STATUS, 
        GET_HA_AEA_SETTING, GET_HA_AFC_SETTING, GET_HA_BEAMFORMING_SETTING, GET_HA_COARSE_USER_EQ_SETTING, 
        GET_HA_INEAR_DETECTION_ONOFF, GET_HA_INR_SETTING, GET_HA_MIC_CONTROL_CHANNEL, GET_HA_MIX_MODE_SETTING, 
        GET_HA_RUNNING_SPECIFIC_MODE_SETTING, GET_HA_SPEAKER_REF_TABLE, GET_HA_SPECIFIC_MODE_SETTING, 
        GET_HA_TEST_MODE_STATUS, GET_HA_TUNING_MODE_STATUS, GET_HA_USER_EQ_SETTING, GET_HA_VOLUME_LEVEL_SETTING, 
        GET_HA_WNR_ONOFF, GET_HEARING_TEST_MODE, GET_HEAR_THROUGH_MODE, GET_HEAR_THROUGH_SWITCH_ONOFF, 
        GET_HOWLING_DETECTION_SETTING, GET_LINK_HISTORY, GET_MPO_ADJUSTMENT, GET_MULTI_AI_STATUS, 
        GET_NVKEY_RESP_NVID, GET_PAIRING_MODE_STATE, GET_PURETONE_GENERATOR, GET_RUNNING_EQ_SETTINGS, 
        GET_RUNNING_OTA_INFO, GET_SDK_VERSION, GET_SEALING_STATUS, GET_SEALING_STATUS_WITH_MUSIC, 
        GET_SHARE_MODE_STATE, GET_SIDETONE_STATUS, GET_SMART_SWITCH_STATUS, GET_TOUCH_STATUS, GET_TWS_CONNECT_STATUS, 
        GET_VIVID_PT_AFC_SETTING, GET_VIVID_PT_LDNR_SETTING, GET_WIND_DETECTION_STATUS, GET_WIND_INFO, 
        PLAY_SUBGROUP_BIS, REPLACE_EQ_SETTINGS, RESET_BIS, RESET_EQ_SETTINGS, RESET_GESTURE_STATUS, 
        RESTORE_ANC_USER_TRIGGER_COEF, RESTORE_HA_SETTING, RESUME_DSP, SAVE_HA_COMPENSATION, 
        SCAN_BROADCAST_SOURCE_BIS, SELECT_BROADCAST_SOURCE_BIS, SEND_CUSTOM_CMD, SET_ADAPTIVE_EQ_DETECTION_STATUS, 
        SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS, SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS, 
        SET_ADVANCED_PASSTHROUGH_STATUS, SET_ANC_SETTINGS, SET_AUTO_PLAY_PAUSE_STATUS, SET_AUTO_POWER_OFF_STATUS, 
        SET_BROADCAST_CODE, SET_DEVICE_LINK, SET_DEVICE_NAME, SET_EAR_CANAL_COMPENSATION_STATUS, 
        SET_ENVIRONMENT_DETECTION_STATUS, SET_EQ_SETTINGS, SET_FIND_MY_BUDS, SET_FULL_ADAPTIVE_ANC_STATUS, 
        SET_GAME_CHAT_MIX_RATIO, SET_GAME_MIC_VOLUME, SET_GESTURE_STATUS, SET_HA_AEA_SETTING, SET_HA_AFC_SETTING, 
        SET_HA_BEAMFORMING_SETTING, SET_HA_COARSE_USER_EQ_SETTING, SET_HA_INEAR_DETECTION_ONOFF, SET_HA_INR_SETTING, 
        SET_HA_MIC_CONTROL_CHANNEL, SET_HA_MIX_MODE_SETTING, SET_HA_MUTE_STATUS, SET_HA_SPECIFIC_MODE_SETTING, 
        SET_HA_TEST_MODE_STATUS, SET_HA_TUNING_MODE_STATUS, SET_HA_USER_EQ_SETTING, SET_HA_VOLUME_LEVEL_SETTING, 
        SET_HA_WNR_ONOFF, SET_HEARING_TEST_MODE, SET_HEAR_THROUGH_MODE, SET_HEAR_THROUGH_SWITCH_ONOFF, 
        SET_HOWLING_DETECTION_SETTING, SET_MPO_ADJUSTMENT, SET_MULTI_AI_STATUS, SET_NVKEY_RESP_NVID, 
        SET_PAIRING_MODE_STATE, SET_PURETONE_GENERATOR, SET_PURE_ANC_GAIN, SET_SHARE_MODE, SET_SIDETONE_STATUS, 
        SET_SMART_SWITCH_STATUS, SET_TOUCH_STATUS, SET_VIVID_PT_AFC_SETTING, SET_VIVID_PT_LDNR_SETTING, 
        SET_WIND_DETECTION_STATUS, START_ANC_USER_TRIGGER, STOP_ANC_USER_TRIGGER, STOP_BIS, SUSPEND_DSP, 
        SYNC_CRC_WITH_DEVICE, UPDATE_ANC_USER_TRIGGER_COEF
    }

    /**
     * The single instance, created on the first getInst call and never replaced afterwards.
     */
    private static LorvevelSDK sInst;

    private final LorvevelLogger gLogger = LorvevelLogger.getInstance();
    /**
     * Flows waiting to run, in FIFO order. Every step that also reads or writes mRunningFlow holds
     * this queue as a monitor, because the queue's own thread safety covers only single
     * operations.
     */
    private final ConcurrentLinkedQueue<FlowObj> mFlowQueue = new ConcurrentLinkedQueue<>();
    /**
     * One worker thread runs every dispatch in submit order, so control lookup and execFlow calls
     * never overlap. As a daemon thread it does not keep the process alive.
     */
    private final ExecutorService mFlowExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "LorvevelFlow");
        t.setDaemon(true);
        return t;
    });
    /**
     * Application context, compared by identity in init to decide whether the existing connector
     * can be kept.
     */
    private Context mContext;
    private LorvevelConnector mLorvevelConnector;
    private LorvevelCommonControl mCommonControl;
    /**
     * Cached device control. It is rebuilt by getLorvevelDeviceControl whenever
     * mDeviceControlChip, the chip it was built for, differs from mChipType.
     */
    private SDKBaseControl mDeviceControl;
    private ChipType mDeviceControlChip;
    private LorvevelPEQControl mPeqControl;
    private LorvevelHaControl mHaControl;
    /**
     * Cached FOTA control and the chip type it was built for. Same caching rule as the device
     * control, except the old one is destroyed before it is replaced.
     */
    private LorvevelFOTAControl mFotaControl;
    private ChipType mFotaControlChip;

    /**
     * Fair lock: threads waiting for it are granted it in the order they asked.
     */
    public final ReentrantLock gFairLocker = new ReentrantLock(true);
    /**
     * The flow handed to the executor that runNextFlow has not yet ended. Null means the next
     * addFlow dispatches at once.
     */
    public volatile FlowObj mRunningFlow;
    /**
     * UNKNOWN until the device reports a chip, and again after init switches to another app.
     * getLorvevelDeviceControl returns null while it is UNKNOWN.
     */
    public volatile ChipType mChipType = ChipType.UNKNOWN;
    public volatile DeviceType mDeviceType = DeviceType.EARBUDS;
    public volatile String mProductCategory = "";
    public volatile boolean gIsChipInitialized = false;
    public volatile boolean gIsPartnerExisting = false;
    public volatile boolean gIsAgentRightSideDevice = false;
    public volatile boolean gIsFotaRunning = false;
    public volatile boolean gIsRoleSwitching = false;
    public volatile FotaStatus gFotaStatus = FotaStatus.STATUS_UNKNOWN;
    /** Set when the device reports its audio features; read as getAudioFeatureCapabilities(). */
    public volatile LorvevelFeatureCapabilities gFeatureCapabilities = new LorvevelFeatureCapabilities(new byte[0]);

    /**
     * Lazy singleton. Synchronizing on the class means two first calls on different threads still
     * create only one instance.
     */
    public static synchronized LorvevelSDK getInst() {
        if (sInst == null) sInst = new LorvevelSDK();
        return sInst;
    }

    /** Creates the connector for the application of this context (again when the application changed). */
    public final synchronized void init(Context context) {
        // Prefers the application context, so init called from two activities of the same app
        // yields the same object and the second call keeps the connector.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (mLorvevelConnector != null && app == mContext) return;
        // A different app: controls and queued flows are dropped before the old connector is
        // destroyed, so no control is left holding it.
        if (mLorvevelConnector != null) {
            destroyMgr();
            mLorvevelConnector.destroy();
        }
        mContext = app;
        // A new connector starts with no known chip, so no device control is handed out until the
        // device reports one.
        mChipType = ChipType.UNKNOWN;
        mLorvevelConnector = new LorvevelConnector(this, mContext);
    }

    public final Context getContext() {
        return mContext;
    }

    public final LorvevelConnector getLorvevelDeviceConnector() {
        return mLorvevelConnector;
    }

    /** Creates the controls that do not depend on the chip, once the link to the device is up. */
    public final synchronized void initControl() {
        // Calling destroyMgr first destroys old controls, empties the flow queue and resets chip
        // state, so a reconnect starts clean. The device and FOTA controls are not built here but
        // on their first get.
        destroyMgr();
        mCommonControl = new LorvevelCommonControl(this, mLorvevelConnector);
        mPeqControl = new LorvevelPEQControl(this, mLorvevelConnector);
        mHaControl = new LorvevelHaControl(this, mLorvevelConnector);
    }

    public final void initFlowQueue() {
        synchronized (mFlowQueue) {
            // Drops waiting flows and forgets the running one. If that flow later calls
            // runNextFlow, it finds an empty queue and leaves mRunningFlow null.
            mFlowQueue.clear();
            mRunningFlow = null;
        }
    }

    /** Drops the controls and their managers when the link goes down. */
    public final void destroyMgr() {
        // Only the common and FOTA controls get destroy; the PEQ, HA and device controls are just
        // dropped.
        if (mCommonControl != null) mCommonControl.destroy();
        if (mFotaControl != null) mFotaControl.destroy();
        mCommonControl = null;
        mDeviceControl = null;
        mDeviceControlChip = null;
        mPeqControl = null;
        mHaControl = null;
        mFotaControl = null;
        // Chip state and capabilities return to their start values, and pending flows are
        // discarded through initFlowQueue.
        gIsChipInitialized = false;
        gFeatureCapabilities = new LorvevelFeatureCapabilities(new byte[0]);
        initFlowQueue();
    }

    public final LorvevelCommonControl getLorvevelCommonControl() {
        return mCommonControl;
    }

    /** The device control of the connected chip family; null until the chip type is known. */
    public final synchronized LorvevelDeviceControl getLorvevelDeviceControl() {
        // Null while the chip is unknown or no device is attached; callers such as dispatch must
        // handle that.
        if (mChipType == ChipType.UNKNOWN || mLorvevelConnector == null || mLorvevelConnector.getDevice() == null) return null;
        // Reuses the cached control unless the chip changed since it was built. Example: a control
        // cached for AB1562 while mChipType is now AB1568 leads to a new AB1568DeviceControl.
        if (mDeviceControl == null || mDeviceControlChip != mChipType) {
            switch (mChipType) {
                case AB155x:
                    mDeviceControl = new AB155xDeviceControl(this, mLorvevelConnector);
                    break;
                case AB1562:
                case AB1562E:
                    mDeviceControl = new AB1562DeviceControl(this, mLorvevelConnector);
                    break;
                case AB1568:
                case AB1568_V3:
                case AB1565_DUAL:
                case AB1565_DUAL_V3:
                case AB1568_DUAL:
                case AB1568_DUAL_V3:
                    mDeviceControl = new AB1568DeviceControl(this, mLorvevelConnector);
                    break;
                // Every chip type not listed above gets AB158xDeviceControl, including AB157x_DUAL
                // and AB158x_DUAL.
                default:
                    mDeviceControl = new AB158xDeviceControl(this, mLorvevelConnector);
                    break;
            }
            mDeviceControlChip = mChipType;
        }
        // The cast relies on every class built above implementing LorvevelDeviceControl as well as
        // extending SDKBaseControl.
        return (LorvevelDeviceControl) mDeviceControl;
    }

    public final PEQControl getLorvevelEQControl() {
        return mPeqControl;
    }

    public final HAControl getLorvevelHaControl() {
        return mHaControl;
    }

    /** FOTA of the connected device: the relay variant for dual-chip products. */
    public final synchronized LorvevelFOTAControl getLorvevelFotaControl() {
        // Unlike the device control, this does not wait for a known chip. With UNKNOWN it builds
        // the default variant, and a later chip change replaces it. Without a connector and
        // device, the current field is returned as is, possibly null.
        if ((mFotaControl == null || mFotaControlChip != mChipType) && mLorvevelConnector != null && mLorvevelConnector.getDevice() != null) {
            if (mFotaControl != null) mFotaControl.destroy();
            mFotaControlChip = mChipType;
            switch (mChipType) {
                // These dual-chip types use the relay variant. Every other type, UNKNOWN included,
                // falls to AB1568FotaControl.
                case AB1565_DUAL:
                case AB1565_DUAL_V3:
                case AB1568_DUAL:
                case AB1568_DUAL_V3:
                case AB157x_DUAL:
                case AB158x_DUAL:
                    mFotaControl = new AB1568RelayFotaControl(this, mLorvevelConnector);
                    break;
                default:
                    mFotaControl = new AB1568FotaControl(this, mLorvevelConnector);
                    break;
            }
        }
        return mFotaControl;
    }

    public final ChipType getChipType() {
        return mChipType;
    }

    public final DeviceType getDeviceType() {
        return mDeviceType;
    }

    public final boolean isPartnerExisting() {
        return gIsPartnerExisting;
    }

    public final boolean isAgentRightSideDevice() {
        return gIsAgentRightSideDevice;
    }

    public final LorvevelFeatureCapabilities getAudioFeatureCapabilities() {
        return gFeatureCapabilities;
    }

    /** Queues a flow; it starts at once when no other flow is running. */
    public final void addFlow(FlowObj flowObj) {
        FlowObj next;
        // Adding, checking and taking the head happen under one lock, so two concurrent addFlow
        // calls cannot both see no running flow and both dispatch.
        synchronized (mFlowQueue) {
            mFlowQueue.add(flowObj);
            // A flow is running, so the new one waits until runNextFlow takes it.
            if (mRunningFlow != null) return;
            // mRunningFlow is null only after the queue was found empty, so poll here returns the
            // flow just added.
            next = mFlowQueue.poll();
            mRunningFlow = next;
        }
        // Called outside the lock. dispatch only submits to the executor, so the caller does not
        // wait for the flow to run.
        dispatch(next);
    }

    /** Ends the running flow and starts the next queued one. */
    public final void runNextFlow() {
        FlowObj next;
        synchronized (mFlowQueue) {
            // Called when the running flow is done. Example: A running with B and C queued starts
            // B, then C; after that, poll gives null, mRunningFlow becomes null and the next
            // addFlow starts at once.
            next = mFlowQueue.poll();
            mRunningFlow = next;
        }
        if (next != null) dispatch(next);
    }

    /** PEQ and HA flows go to their controls (which refuse others); the rest to the device control. */
    private void dispatch(final FlowObj flowObj) {
        // Runs on the single flow thread, so flows are offered to controls in the order they were
        // dispatched.
        mFlowExecutor.execute(() -> {
            try {
                // PEQ first, then HA. When execFlow returns true this thread returns without
                // calling runNextFlow, so that control must call runNextFlow once the flow's
                // result is in, or the queue stays blocked.
                if (mPeqControl != null && mPeqControl.execFlow(flowObj)) return;
                if (mHaControl != null && mHaControl.execFlow(flowObj)) return;
                LorvevelDeviceControl control = getLorvevelDeviceControl();
                if (control != null) {
                    ((SDKBaseControl) control).execFlow(flowObj);
                    return;
                }
                // Reached when no chip type or device is known yet and neither the PEQ nor the HA
                // control took the flow.
                gLogger.d(TAG, "error = no control for flow " + flowObj.getFlowEnum());
            } catch (Exception e) {
                gLogger.e(e);
            }
            // Reached only when no control took the flow or a control threw. Starting the next
            // flow here keeps the queue from stalling.
            runNextFlow();
        });
    }
}
