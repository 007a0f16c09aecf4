package com.lorvevel.sdk;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi158x.LorvevelMmiListener158x;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import java.util.HashMap;

/** AB158xDeviceControl is the implementation of API in Lorvevel SDK.
 *  All Lorvevel SDK APIs are defined in the interface {@link LorvevelDeviceControl}.
 *
 * @see LorvevelSDK
 */

public class AB158xDeviceControl extends SDKBaseControl implements LorvevelDeviceControl,
                                             LorvevelMmiListener,
                                             LorvevelMmiListener1568,
                                             LorvevelMmiListener158x,
                                             LorvevelAncListener {
    protected String TAG = "AB158xDeviceControl";

    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * This holds the partner-presence state read by the ANC and adaptive EQ flows. It is volatile
     * because it can be updated on a different thread from the one running the queued flows.
     */
    volatile boolean mIsPartnerExisting;

    /**
     * This holds the BIS scan mode from the most recent scan request. It is overwritten on every
     * scan.
     */
    int mScanModeBis;


    LorvevelSDK mLorvevelSDK;
    LorvevelMmiMgr158x mLorvevelMmiMgr158x;
    LorvevelAncMgr mLorvevelAncMgr;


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

        mLorvevelAncMgr.setAdaptiveEqDetectionStatus(gainType);

        gLogger.d(TAG, "doSetAdaptiveEqDetectionStatus-end");
    }


    @Override
    public final void getAdaptiveEqInfo(LorvevelDeviceListener aDeviceListener) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("PARTNER_EXIST", mIsPartnerExisting);

         // PARTNER_EXIST is captured at request time. doGetAdaptiveEqInfo refreshes it when the
         // flow actually runs.
         FlowObj aFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ADAPTIVE_EQ_INDEX,
                 LorvevelMessageID.ADAPTIVE_EQ_INDEX, param, aDeviceListener);

         mLorvevelSDK.addFlow(aFlowObj);
    }


    public final void doGetAdaptiveEqInfo(FlowObj aFlowObj) {
        gLogger.d(TAG, "doGetAdaptiveEqInfo-begin");

        gLogger.d(TAG, "mIsPartnerExisting = " + mIsPartnerExisting);
        // Overwrites the PARTNER_EXIST value captured when the request was queued with the current
        // value. Partner presence may change while the flow waits in the queue.
        HashMap<String, Object> param = aFlowObj.getParameter();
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

        // Setting this status is refused when no partner is present. The flow is cancelled with a
        // reason instead of being sent.
        if (!mIsPartnerExisting) {
            String strCancelReason = "partner does not exist.";
            gLogger.d(TAG, "error = doSetAdaptiveEqOutOfEarDetectionStatus: " + strCancelReason);
            updateCancelResult(aFlowObj, strCancelReason );
            return;
        }

        HashMap<String, Object> param = aFlowObj.getParameter();
        int isEnable = (int) param.get("ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS");

        // Only the value 1 enables the feature. Any other integer, including 2 or -1, is sent as
        // disabled.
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

        // Like the out-of-ear setter, this is cancelled when no partner is present.
        if (!mIsPartnerExisting) {
            String strCancelReason = "partner does not exist.";
            gLogger.d(TAG, "error = doSetAdaptiveEqSuspendUpdateStatus: " + strCancelReason);
            updateCancelResult(aFlowObj, strCancelReason );
            return;
        }

        HashMap<String, Object> param = aFlowObj.getParameter();
        int isEnable = (int) param.get("ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS");

        // Only the value 1 counts as enabled. Every other integer is sent as false.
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

        mLorvevelAncMgr.getFullAdaptiveAncStatus();

        gLogger.d(TAG, "doGetFullAdaptiveAncStatus-end");
    }

    @Override
    public final void setFullAdaptiveAncStatus(int nIndex,
                                         LorvevelFullAdaptiveAncInfo aFullAdaptiveAncInfo,
                                         LorvevelDeviceListener aDeviceListener) {
        // The fields of aFullAdaptiveAncInfo are copied into the parameter map now, so later
        // changes to that object do not affect the queued request. A null aFullAdaptiveAncInfo
        // throws here, in the caller's thread.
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

        // The checks run after all the byte casts, so a missing or wrongly typed parameter fails
        // at the cast before any range check can cancel the flow. Each rejected value cancels the
        // flow with a reason and sends nothing to the device.
        if (anc_filter_index > 4 || anc_filter_index < 1) {
            String strCancelReason = "Unsupported ANC index = " + anc_filter_index;
            gLogger.d(TAG, "error = doSetFullAdaptiveAncStatus: " + strCancelReason);
            updateCancelResult(aFlowObj, strCancelReason );
            return;
        }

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

        // The freeze engineering mode accepts 0..3, one value more than the mode and power-saving
        // checks. Active rate, passive rate and coefficient update time are passed on without any
        // range check.
        if (engineeringModeIndex > 3 || engineeringModeIndex < 0) {
            String strCancelReason = "Unsupported full adaptive ANC freeze engineering mode = " + engineeringModeIndex;
            gLogger.d(TAG, "error = doSetFullAdaptiveAncStatus: " + strCancelReason);
            updateCancelResult(aFlowObj, strCancelReason );
            return;
        }

        // Maps the public mode value onto the processing mode sent to the device: mode 0 becomes
        // 12, mode 1 becomes 10 and mode 2 becomes 11. The mode has already been limited to 0..2,
        // so the initial 0 is never sent.
        int processpingMode = 0;
        if (fullAdaptativeAncMode == 0) {
            processpingMode = 12;
        }
        else if (fullAdaptativeAncMode == 1) {
            processpingMode = 10;
        }
        else if (fullAdaptativeAncMode == 2) {
            processpingMode = 11;
        }

        // Sync mode 1 is the default. It is raised to 2 only when the connected firmware reports
        // support through gFeatureCapabilities.
        int syncMode = 1;

        if (mLorvevelSDK.gFeatureCapabilities.isAncSyncModeSupport()) {
            syncMode = 2;
            gLogger.d(TAG, "use new fw, setSyncMode(2)");
        }

        mLorvevelAncMgr.setFullAdaptiveAncStatus( (byte) anc_filter_index, //1 ~ 4
                (byte) processpingMode,
                (byte) syncMode,
                (byte) powerSavingMode,
                activeRate,
                passiveRate,
                engineeringModeIndex,
                coeficientUpdateTime);


        gLogger.d(TAG, "doSetFullAdaptiveAncStatus-end");
    }


    @Override
    public final void getFullAdaptiveAncPerformance(int nIndex, LorvevelDeviceListener aDeviceListener) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        // The raw UI index is stored here. Mapping and range checking happen only when the flow
        // runs.
        param.put("KEY_FULL_ADAPTIVE_ANC_INDEX", nIndex);

        FlowObj aFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_FULL_ADAPTIVE_ANC_PERFORMANCE,
                LorvevelMessageID.FULL_ADAPTIVE_ANC_PERFORMANCE, param, aDeviceListener);

        mLorvevelSDK.addFlow(aFlowObj);
    }


    public final void doGetFullAdaptiveAncPerformance(FlowObj aFlowObj) {
        gLogger.d(TAG, "doGetFullAdaptiveAncPerformance-begin");

        HashMap<String, Object> param = aFlowObj.getParameter();
        int anc_filter_index = (int) param.get("KEY_FULL_ADAPTIVE_ANC_INDEX");

        // This uses the same UI-ordinal to 1-based filter mapping as doSetFullAdaptiveAncStatus.
        // An index outside 1..4 after mapping cancels the flow below.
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
        // The partner flag is written into the flow parameters before the range check runs, so it
        // is recorded even when the flow is then cancelled. Other code reading PARTNER_EXIST sees
        // the value at execution time, not at request time.
        HashMap<String, Object> param_pair = aFlowObj.getParameter();
        param_pair.put("PARTNER_EXIST", mIsPartnerExisting);


        if (anc_filter_index > 4 || anc_filter_index < 1) {
            String strCancelReason = "Unsupported ANC index = " + anc_filter_index;
            gLogger.d(TAG, "error = doGetFullAdaptiveAncPerformance: " + strCancelReason);
            updateCancelResult(aFlowObj, strCancelReason );
            return;
        }

        // The second argument is always true here. The partner flag decides whether the partner's
        // performance data is also requested.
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
        // The requested scan mode is kept in mScanModeBis so it outlives this flow. The scan is
        // always sent to the agent only, even when a partner exists.
        mScanModeBis = (int) param.get("KEY_BIS_SCAN_MODE");
        mLorvevelMmiMgr158x.scanBroadcastSourceBIS(AgentPartnerEnum.AGENT, mScanModeBis);

        gLogger.d(TAG, "doScanLeAudioBroadcastSource-end");
    }

    @Override
    public final void selectLeAudioBroadcastSource(LorvevelLeAudioBroadcastSource aLeBroadcastSource,
                                                   LorvevelDeviceListener aDeviceListener) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        // The broadcast source object itself is stored in the map. A null source fails only when
        // the flow runs, at getAddr().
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

        // The subgroup index is truncated to a byte before it is sent.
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

        mLorvevelMmiMgr158x.resetLeAudioBis(agentPart);

        gLogger.d(TAG, "doResetLeAudioBis-end");
    }
    @Override
    public void getLeAudioBisState(LorvevelDeviceListener aDeviceListener) {
        // Like the other getters, this queues a flow. No do* handler for it is defined in this
        // class.
        FlowObj aFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_BIS_STATE,
                LorvevelMessageID.LEAUDIO_GET_BIS_STATE, aDeviceListener);
        mLorvevelSDK.addFlow(aFlowObj);
    }
}
