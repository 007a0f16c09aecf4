package com.lorvevel.sdk;

import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.control.HAControl;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelHaAudiogramInfo;
import com.lorvevel.sdk.api.message.LorvevelHaCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelHaUserEQPayload;
import com.lorvevel.sdk.api.message.LorvevelHaUserEQSetting;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import java.util.HashMap;

public class LorvevelHaControl extends SDKBaseControl implements HAControl {
    String TAG = "LorvevelHaControl";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    LorvevelSDK mLorvevelSDK;
    LorvevelHaMgr mLorvevelHaMgr;


    /**
     * Reads both keys from the flow parameters. The cast to boolean and int throws if a key is
     * missing or holds another type.
     */
    final void doSetMpoAdjustment(FlowObj aFlowObj) {
        gLogger.d(TAG, "function = doSetMpoAdjustment-begin");
        // Each HA handler accepts a device that supports either HA or PSAP, and cancels the flow
        // only when both are absent.
        if (mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() == false && mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport() == false) {
            updateCancelResult(aFlowObj, "Device does not support this API.");
            return;
        }
        boolean lMpoAdjustmentOnOff = (boolean) aFlowObj.getParameter().get("KEY_HA_MPO_ADJUSTMENT_ONOFF");
        int lMpoAdjustmentValue = (int) aFlowObj.getParameter().get("KEY_HA_MPO_ADJUSTMENT_VALUE");
        mLorvevelHaMgr.setMpoAdjustmentSetting(lMpoAdjustmentOnOff, lMpoAdjustmentValue);
        gLogger.d(TAG, "function = doSetMpoAdjustment-end");
    }

    @Override
    public final void getInearDetectionOnOff(LorvevelDeviceListener aListener) {
        // Public getters and setters only queue a flow. The matching do-method runs later, when
        // the SDK dispatches that flow.
        FlowObj lFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_INEAR_DETECTION_ONOFF, LorvevelMessageID.HA_INEAR_DETECTION_SWITCH, aListener);
        mLorvevelSDK.addFlow(lFlowObj);
    }

    final void doGetInEarDetectionOnOff(FlowObj aFlowObj) {
        gLogger.d(TAG, "function = doGetInEarDetectionOnOff-begin");
        if (mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() == false && mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport() == false) {
            updateCancelResult(aFlowObj, "Device does not support this API.");
            return;
        }
        mLorvevelHaMgr.getInearDetectionOnOff();
        gLogger.d(TAG, "function = doGetInEarDetectionOnOff-end");
    }

    @Override
    public final void setInearDetectionOnOff(int aValue, LorvevelDeviceListener aListener) {
        HashMap<String, Object> lParameter = new HashMap<String, Object>();
        // The value is boxed as an Integer, and the handler reads it back by this same key. Both
        // sides must use the same key string.
        lParameter.put("KEY_HA_INEAR_DETECTION_ONOFF", aValue);
        FlowObj lFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_INEAR_DETECTION_ONOFF, LorvevelMessageID.HA_INEAR_DETECTION_SWITCH, lParameter, aListener);
        mLorvevelSDK.addFlow(lFlowObj);
    }

    final void doSetInEarDetectionOnOff(FlowObj aFlowObj) {
        gLogger.d(TAG, "function = doSetInEarDetectionOnOff-begin");
        if (mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() == false && mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport() == false) {
            updateCancelResult(aFlowObj, "Device does not support this API.");
            return;
        }
        int lValue = (int) aFlowObj.getParameter().get("KEY_HA_INEAR_DETECTION_ONOFF");
        mLorvevelHaMgr.setInearDetectionOnOff(lValue);
        gLogger.d(TAG, "function = doSetInEarDetectionOnOff-end");
    }

    @Override
    public final void getHaMicControlChannel(LorvevelDeviceListener aListener) {
        FlowObj lFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_MIC_CONTROL_CHANNEL, LorvevelMessageID.HA_MIC_CONTROL_CHANNEL, aListener);
        mLorvevelSDK.addFlow(lFlowObj);
    }

    final void doGetMicControlChannel(FlowObj aFlowObj) {
        gLogger.d(TAG, "function = doGetMicControlChannel-begin");
        if (mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() == false && mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport() == false) {
            updateCancelResult(aFlowObj, "Device does not support this API.");
            return;
        }
        mLorvevelHaMgr.getMicControlChannel();
        gLogger.d(TAG, "function = doGetMicControlChannel-end");
    }

    @Override
    public final void setHaMicControlChannel(int aLatency, LorvevelDeviceListener aListener) {
        HashMap<String, Object> lParameter = new HashMap<String, Object>();
        // The value stored here is the control-channel setting the device receives, despite the
        // parameter's name.
        lParameter.put("KEY_HA_MIC_CONTROL_CHANNEL", aLatency);
        FlowObj lFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_MIC_CONTROL_CHANNEL, LorvevelMessageID.HA_MIC_CONTROL_CHANNEL, lParameter, aListener);
        mLorvevelSDK.addFlow(lFlowObj);
    }

    final void doSetMicControlChannel(FlowObj aFlowObj) {
        gLogger.d(TAG, "function = doSetMicControlChannel-begin");
        if (mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() == false && mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport() == false) {
            updateCancelResult(aFlowObj, "Device does not support this API.");
            return;
        }
        int lValue = (int) aFlowObj.getParameter().get("KEY_HA_MIC_CONTROL_CHANNEL");
        mLorvevelHaMgr.setMicControlChannel(lValue);
        gLogger.d(TAG, "function = doSetMicControlChannel-end");
    }

    /**
     * Hearing Aid related API
     */
    @Override
    public final void calculateHearingAidCompensation(LorvevelHaAudiogramInfo aLorvevelHaAudiogramInfo, LorvevelDeviceListener aListener) {
        HashMap<String, Object> lParameter = new HashMap<String, Object>();
        lParameter.put("KEY_HA_AUDIOGRAM_INFO", aLorvevelHaAudiogramInfo);
        FlowObj lFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.CAL_HA_COMPENSATION, LorvevelMessageID.HA_COMPENSATION_INFO, lParameter, aListener);
        mLorvevelSDK.addFlow(lFlowObj);
    }

    /**
     * Turns the audiogram in the flow into a compensation info for each side, using the fitting
     * library on the host only. It needs HA or PSAP support.
     */
    final void doCalHaCompensationInfo(FlowObj aFlowObj) {
        gLogger.d(TAG, "function = doCalHaCompensationInfo-begin");
        if (mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() == false && mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport() == false) {
            updateCancelResult(aFlowObj, "Device does not support this API.");
            return;
        }
        //get from flow
        LorvevelHaAudiogramInfo lLorvevelHaAudiogramInfo = (LorvevelHaAudiogramInfo) aFlowObj.getParameter().get("KEY_HA_AUDIOGRAM_INFO");

        // All four inputs must be non-null, because both sides are always processed. Empty arrays
        // are allowed and are handled below.
        if (lLorvevelHaAudiogramInfo.getLeftAudiogram() == null || lLorvevelHaAudiogramInfo.getRightAudiogram() == null
                || lLorvevelHaAudiogramInfo.getLeftFog() == null || lLorvevelHaAudiogramInfo.getRightFog() == null) {
            gLogger.d(TAG, "error = " + "doCalHaCompensationInfo: invalid input.");
            // This cancels the SDK's running flow rather than aFlowObj. The two are assumed to be
            // the same flow while this handler runs.
            updateCancelResult(mLorvevelSDK.mRunningFlow, "doCalHaCompensationInfo: invalid input.");
            return;
        }

        //Left Run Fitting
        int lLeftIndex = 0;
        double[] lLeftCompensationArray = new double[0];
        // Only the level of each audiogram point goes to the fitting library, cast to int, so
        // fractional levels are truncated (for example 32.7 becomes 32). The frequencies are
        // paired back with the results further down.
        int lLeftAudiogramSize = lLorvevelHaAudiogramInfo.getLeftAudiogram().length;
        int[] lLeftAudiogramLevelArray = new int[lLeftAudiogramSize];

        // An empty audiogram skips the library call and leaves index 0 with no compensation, so
        // that side ends up with an empty gain map.
        if (lLeftAudiogramSize > 0) {
            for (int i = 0; i < lLeftAudiogramSize; i++) {
                lLeftAudiogramLevelArray[i] = (int) lLorvevelHaAudiogramInfo.getLeftAudiogram()[i].getLevel();
            }
            // The library returns a two-element array: element 0 is the boxed Integer index and
            // element 1 is the double[] of per-point compensation. These casts throw if it ever
            // returns anything else.
            Object[] lResult = mLorvevelHaMgr.calHaCompensationInfo(lLorvevelHaAudiogramInfo.getLeftFog(), lLeftAudiogramLevelArray);
            lLeftIndex = (Integer) lResult[0];
            lLeftCompensationArray = (double[]) lResult[1];
        } else {
            lLeftIndex = 0;
            lLeftCompensationArray = new double[0];
        }

        //Right Run Fitting
        int lRightIndex = 0;
        double[] lRightCompensationArray = new double[0];
        int lRightAudiogramSize = lLorvevelHaAudiogramInfo.getRightAudiogram().length;
        int[] lRightAudiogramLevelArray = new int[lRightAudiogramSize];

        // Same rule as the left side: an empty right audiogram gives index 0 and an empty
        // compensation array.
        if (lRightAudiogramSize > 0) {
            for (int i = 0; i < lRightAudiogramSize; i++) {
                lRightAudiogramLevelArray[i] = (int) lLorvevelHaAudiogramInfo.getRightAudiogram()[i].getLevel();
            }
            Object[] lResult = mLorvevelHaMgr.calHaCompensationInfo(lLorvevelHaAudiogramInfo.getRightFog(), lRightAudiogramLevelArray);
            lRightIndex = (Integer) lResult[0];
            lRightCompensationArray = (double[]) lResult[1];
        } else {
            lRightIndex = 0;
            lRightCompensationArray = new double[0];
        }

        //left gain
        HashMap<Integer, Integer> lMapLeftGain = new HashMap<>();
        // The compensation array is indexed against the audiogram, so it must be no longer than
        // the audiogram or this lookup runs past its end. Frequencies are truncated to int and
        // used as keys, so two points whose frequencies truncate to the same value keep only the
        // later gain.
        for (int i = 0; i < lLeftCompensationArray.length; i++) {
            lMapLeftGain.put((int) lLorvevelHaAudiogramInfo.getLeftAudiogram()[i].getFreq(), (int) lLeftCompensationArray[i]);
        }
        //right gain
        HashMap<Integer, Integer> lMapRightGain = new HashMap<>();
        for (int i = 0; i < lRightCompensationArray.length; i++) {
            lMapRightGain.put((int) lLorvevelHaAudiogramInfo.getRightAudiogram()[i].getFreq(), (int) lRightCompensationArray[i]);
        }

        //left gain 7 to 50
        HashMap<Integer, Integer> lMapLeftGain50 = mLorvevelHaMgr.convertGain7to50(lMapLeftGain);
        //right gain 7 to 50
        HashMap<Integer, Integer> lMapRightGain50 = mLorvevelHaMgr.convertGain7to50(lMapRightGain);

        // A null from either conversion cancels the whole calculation, so a result is never
        // reported for only one side.
        if (lMapLeftGain50 != null && lMapRightGain50 != null) {
            //create user eq payload content from the converted gains
            LorvevelHaUserEQPayload lLeftLorvevelHaUserEQPayload = new LorvevelHaUserEQPayload(0, lMapLeftGain50);
            LorvevelHaUserEQPayload lRightLorvevelHaUserEQPayload = new LorvevelHaUserEQPayload(0, lMapRightGain50);
            //set and combine all user eq setting and return as compensation info
            LorvevelHaUserEQSetting lLorvevelHaUserEQSetting = new LorvevelHaUserEQSetting(true, lLeftLorvevelHaUserEQPayload, true, lRightLorvevelHaUserEQPayload);

            //create compensation info msg and return immediate
            LorvevelHaCompensationInfo lLorvevelHaCompensationInfo =
                    new LorvevelHaCompensationInfo(lLorvevelHaAudiogramInfo.getLeftAudiogram(), lLorvevelHaAudiogramInfo.getRightAudiogram(), lLeftIndex, lRightIndex, lLorvevelHaUserEQSetting);
            LorvevelBaseMsg lLorvevelBaseMsg = new LorvevelBaseMsg();
            lLorvevelBaseMsg.setMessageId(LorvevelMessageID.HA_COMPENSATION_INFO);
            lLorvevelBaseMsg.setMsgContent(lLorvevelHaCompensationInfo);
            // The result is built locally and reported right away. No device command is sent for
            // this flow.
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lLorvevelBaseMsg);
            gLogger.d(TAG, "function = doCalHaCompensationInfo-end");
        } else {
            gLogger.d(TAG, "error = " + "coarseUserEQSetting: HA EQ Lib convertGain7to50 fail.");
            updateCancelResult(mLorvevelSDK.mRunningFlow, "coarseUserEQSetting: HA EQ Lib convertGain7to50 fail.");
            return;
        }
    }

    @Override
    public final void saveHearingAidCompensation(LorvevelHaCompensationInfo aLorvevelHaCompensationInfo, LorvevelDeviceListener aListener) {
        HashMap<String, Object> lParameter = new HashMap<>();
        lParameter.put("KEY_HA_COMPENSATION_INFO", aLorvevelHaCompensationInfo);
        FlowObj lFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SAVE_HA_COMPENSATION, LorvevelMessageID.HA_COMPENSATION_INFO, lParameter, aListener);
        mLorvevelSDK.addFlow(lFlowObj);
    }

    /**
     * Writes the audiogram, fitting indices and user EQ to the device. It needs HA or PSAP
     * support. Each side's audiogram is sent as a map from truncated frequency to truncated level,
     * so duplicate frequencies collapse to the last one.
     */
    final void doSaveHaCompensationInfo(FlowObj aFlowObj) {
        gLogger.d(TAG, "function = doSaveHaCompensationInfo-begin");
        if (mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() == false && mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport() == false) {
            updateCancelResult(aFlowObj, "Device does not support this API.");
            return;
        }
        // A missing partner is only logged and the save still goes ahead. The partner flag is
        // passed on so the manager can decide which sides to write.
        if (mLorvevelSDK.isPartnerExisting() == false) {
            gLogger.d(TAG, "doGetHaAudiogramInfo: partner does not exist.");
        }
        LorvevelHaCompensationInfo lLorvevelHaCompensationInfo = (LorvevelHaCompensationInfo) aFlowObj.getParameter().get("KEY_HA_COMPENSATION_INFO");
        //convert audiogram info to request format
        //left
        HashMap<Integer, Integer> lLeftHashMapAudiogram = new HashMap<>();
        for (int i = 0; i < lLorvevelHaCompensationInfo.getLeftAudiogram().length; i++) {
            lLeftHashMapAudiogram.put((int) lLorvevelHaCompensationInfo.getLeftAudiogram()[i].getFreq(), (int) lLorvevelHaCompensationInfo.getLeftAudiogram()[i].getLevel());
        }
        //right
        HashMap<Integer, Integer> lRightHashMapAudiogram = new HashMap<>();
        for (int i = 0; i < lLorvevelHaCompensationInfo.getRightAudiogram().length; i++) {
            lRightHashMapAudiogram.put((int) lLorvevelHaCompensationInfo.getRightAudiogram()[i].getFreq(), (int) lLorvevelHaCompensationInfo.getRightAudiogram()[i].getLevel());
        }
        // The two audiogram maps are passed agent-first, so they are swapped when the agent is the
        // right earbud. The indices and EQ values are always passed left-then-right whatever the
        // agent side.
        if (mLorvevelSDK.isAgentRightSideDevice()) {
            mLorvevelHaMgr.saveHaCompensationInfo(mLorvevelSDK.isPartnerExisting(),
                    lRightHashMapAudiogram, lLeftHashMapAudiogram,
                    lLorvevelHaCompensationInfo.getLeftIndex(), lLorvevelHaCompensationInfo.getRightIndex(),
                    lLorvevelHaCompensationInfo.getUserEQ().getLeftOnOff(), lLorvevelHaCompensationInfo.getUserEQ().getLeftBand().getOverall(), lLorvevelHaCompensationInfo.getUserEQ().getLeftBand().getBands(),
                    lLorvevelHaCompensationInfo.getUserEQ().getRightOnOff(), lLorvevelHaCompensationInfo.getUserEQ().getRightBand().getOverall(), lLorvevelHaCompensationInfo.getUserEQ().getRightBand().getBands()
            );
        } else {
            mLorvevelHaMgr.saveHaCompensationInfo(mLorvevelSDK.isPartnerExisting(),
                    lLeftHashMapAudiogram, lRightHashMapAudiogram,
                    lLorvevelHaCompensationInfo.getLeftIndex(), lLorvevelHaCompensationInfo.getRightIndex(),
                    lLorvevelHaCompensationInfo.getUserEQ().getLeftOnOff(), lLorvevelHaCompensationInfo.getUserEQ().getLeftBand().getOverall(), lLorvevelHaCompensationInfo.getUserEQ().getLeftBand().getBands(),
                    lLorvevelHaCompensationInfo.getUserEQ().getRightOnOff(), lLorvevelHaCompensationInfo.getUserEQ().getRightBand().getOverall(), lLorvevelHaCompensationInfo.getUserEQ().getRightBand().getBands()
            );
        }
        gLogger.d(TAG, "function = doSaveHaCompensationInfo-end");
    }

    @Override
    public final void getAudiogramInfo(LorvevelDeviceListener aListener) {
        FlowObj lFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_AUDIOGRAM_INFO, LorvevelMessageID.HA_AUDIOGRAM_INFO, aListener);
        mLorvevelSDK.addFlow(lFlowObj);
    }

    /**
     * Asks the device for the audiogram. The partner flag is passed so the manager can also query
     * the other earbud when it is present, and a missing partner is only logged.
     */
    final void doGetHaAudiogramInfo(FlowObj aFlowObj) {
        gLogger.d(TAG, "function = doGetHaAudiogramInfo-begin");
        if (mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() == false && mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport() == false) {
            updateCancelResult(aFlowObj, "Device does not support this API.");
            return;
        }
        // This is not an error: the request is still sent, with the flag set to false.
        if (mLorvevelSDK.isPartnerExisting() == false) {
            gLogger.d(TAG, "doGetHaAudiogramInfo: partner does not exist.");
        }
        mLorvevelHaMgr.getHaAudiogramInfo(mLorvevelSDK.isPartnerExisting());
        gLogger.d(TAG, "function = doGetHaAudiogramInfo-end");
    }

    /**
     * Applied immediately without queuing a flow. It affects later compensation calculations done
     * by the manager.
     */
    @Override
    public final void setHaEQUtilsFreqs(double[] aLeft, double[] aRight) {
        mLorvevelHaMgr.setHaEQUtilsFreqs(aLeft, aRight);
    }

    @Override
    public final void getHearThroughMode(LorvevelDeviceListener aListener) {
        FlowObj lFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HEAR_THROUGH_MODE, LorvevelMessageID.HEAR_THROUGH_MODE, aListener);
        mLorvevelSDK.addFlow(lFlowObj);
    }

    /**
     * Unlike the other handlers, the hear-through handlers do no capability check before they
     * send.
     */
    final void doGetHearThroughMode(FlowObj aFlowObj) {
        gLogger.d(TAG, "function = doGetHearThroughMode-begin");
        mLorvevelHaMgr.getHearThroughMode();
        gLogger.d(TAG, "function = doGetHearThroughMode-end");
    }

    @Override
    public final void setHearThroughMode(int aMode, LorvevelDeviceListener aListener) {
        HashMap<String, Object> lParameter = new HashMap();
        lParameter.put("KEY_HEAR_THROUGH_MODE", aMode);
        FlowObj lFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HEAR_THROUGH_MODE, LorvevelMessageID.HEAR_THROUGH_MODE, lParameter, aListener);
        mLorvevelSDK.addFlow(lFlowObj);
    }

    final void doSetHearThroughMode(FlowObj aFlowObj) {
        gLogger.d(TAG, "function = doSetHearThroughMode-begin");
        int lMode = (int) aFlowObj.getParameter().get("KEY_HEAR_THROUGH_MODE");
        mLorvevelHaMgr.setHearThroughMode(lMode);
        gLogger.d(TAG, "function = doSetHearThroughMode-end");
    }

    /**
     * Vivid PT related
     */
    @Override
    public void getVividPtAfcSetting(LorvevelDeviceListener aListener) {
        FlowObj lFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_VIVID_PT_AFC_SETTING, LorvevelMessageID.VIVID_PT_AFC_SETTING, aListener);
        mLorvevelSDK.addFlow(lFlowObj);
    }

    /**
     * Vivid PT handlers depend only on Vivid PT support, not on HA or PSAP.
     */
    final void doGetVividPtAfcSetting(FlowObj aFlowObj) {
        gLogger.d(TAG, "function = doGetVividPtAfcSetting-begin");
        if (mLorvevelSDK.getAudioFeatureCapabilities().isVividPtSupport() == false) {
            updateCancelResult(aFlowObj, "Device does not support this API.");
            return;
        }
        mLorvevelHaMgr.getVividPtAfcSetting();
        gLogger.d(TAG, "function = doGetVividPtAfcSetting-end");
    }

    @Override
    public void setVividPtAfcSetting(int aValue, LorvevelDeviceListener aListener) {
        HashMap<String, Object> lParameter = new HashMap<String, Object>();
        lParameter.put("KEY_VIVID_PT_AFC_ONOFF", aValue);
        FlowObj lFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_VIVID_PT_AFC_SETTING, LorvevelMessageID.VIVID_PT_AFC_SETTING, lParameter, aListener);
        mLorvevelSDK.addFlow(lFlowObj);
    }

    final void doSetVividPtAfcSetting(FlowObj aFlowObj) {
        gLogger.d(TAG, "function = doSetVividPtAfcSetting-begin");
        if (mLorvevelSDK.getAudioFeatureCapabilities().isVividPtSupport() == false) {
            updateCancelResult(aFlowObj, "Device does not support this API.");
            return;
        }
        int lValue = (int) aFlowObj.getParameter().get("KEY_VIVID_PT_AFC_ONOFF");
        mLorvevelHaMgr.setVividPtAfcSetting(lValue);
        gLogger.d(TAG, "function = doSetVividPtAfcSetting-end");
    }

    @Override
    public void getVividPtLdnrSetting(LorvevelDeviceListener aListener) {
        FlowObj lFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_VIVID_PT_LDNR_SETTING, LorvevelMessageID.VIVID_PT_LDNR_SETTING, aListener);
        mLorvevelSDK.addFlow(lFlowObj);
    }

    final void doGetVividPtLdnrSetting(FlowObj aFlowObj) {
        gLogger.d(TAG, "function = doGetVividPtLdnrSetting-begin");
        if (mLorvevelSDK.getAudioFeatureCapabilities().isVividPtSupport() == false) {
            updateCancelResult(aFlowObj, "Device does not support this API.");
            return;
        }
        mLorvevelHaMgr.getVividPtLdnrSetting();
        gLogger.d(TAG, "function = doGetVividPtLdnrSetting-end");
    }

    @Override
    public void setVividPtLdnrSetting(int aValue, LorvevelDeviceListener aListener) {
        HashMap<String, Object> lParameter = new HashMap<String, Object>();
        lParameter.put("KEY_VIVID_PT_LDNR_ONOFF", aValue);
        FlowObj lFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_VIVID_PT_LDNR_SETTING, LorvevelMessageID.VIVID_PT_LDNR_SETTING, lParameter, aListener);
        mLorvevelSDK.addFlow(lFlowObj);
    }

    final void doSetVividPtLdnrSetting(FlowObj aFlowObj) {
        gLogger.d(TAG, "function = doSetVividPtLdnrSetting-begin");
        if (mLorvevelSDK.getAudioFeatureCapabilities().isVividPtSupport() == false) {
            updateCancelResult(aFlowObj, "Device does not support this API.");
            return;
        }
        int lValue = (int) aFlowObj.getParameter().get("KEY_VIVID_PT_LDNR_ONOFF");
        mLorvevelHaMgr.setVividPtLdnrSetting(lValue);
        gLogger.d(TAG, "function = doSetVividPtLdnrSetting-end");
    }

    /**
     * Runs synchronously on the caller's thread and does not go through the flow queue or any
     * capability check.
     */
    @Override
    public int[][] calculateHlcWithFakePrescription(int[] aAudiogram, double[] aFilters) {
        return mLorvevelHaMgr.calculateHlcWithFakePrescription(aAudiogram, aFilters);
    }

    /**
     * Each int from the manager is narrowed to one byte by keeping its low 8 bits, so 255 becomes
     * -1 and 256 becomes 0. The values are expected to already fit in a byte.
     */
    @Override
    public byte[] transformHlcToNvKeyData(int[] aLeftHlcParas, int[] aRightHlcParas) {
        byte[] lOutput;
        int[] lOutputInt = mLorvevelHaMgr.transformHlcToNvKeyData(aLeftHlcParas, aRightHlcParas);
        lOutput = new byte[lOutputInt.length];
        for (int i = 0; i < lOutputInt.length; ++i) {
            lOutput[i] = (byte) lOutputInt[i];
        }
        return lOutput;
    }

    @Override
    public void getHearingTestModeSwitchOnOff(LorvevelDeviceListener aListener) {
        FlowObj lFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HEARING_TEST_MODE, LorvevelMessageID.HA_HEARINGTESTMODE_SWITCH, aListener);
        mLorvevelSDK.addFlow(lFlowObj);
    }

    /**
     * The reply comes back through the manager and not from this method. This method only sends
     * the request.
     */
    final void doGetHearingTestModeSwitchOnOff(FlowObj aFlowObj) {
        gLogger.d(TAG, "function = doGetHearingTestModeSwitchOnOff-begin");
        if (mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() == false && mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport() == false) {
            updateCancelResult(aFlowObj, "Device does not support this API.");
            return;
        }
        mLorvevelHaMgr.getHearingTestMode();
        gLogger.d(TAG, "function = doGetHearingTestModeSwitchOnOff-end");
    }

    @Override
    public void setHearingTestModeSwitchOnOff(int aValue, LorvevelDeviceListener aListener) {
        HashMap<String, Object> lParameter = new HashMap<String, Object>();
        lParameter.put("KEY_HEARING_TEST_MODE_ONOFF", aValue);
        FlowObj lFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HEARING_TEST_MODE, LorvevelMessageID.HA_HEARINGTESTMODE_SWITCH, lParameter, aListener);
        mLorvevelSDK.addFlow(lFlowObj);
    }

    final void doSetHearingTestModeSwitchOnOff(FlowObj aFlowObj) {
        gLogger.d(TAG, "function = doSetHearingTestModeSwitchOnOff-begin");
        if (mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() == false && mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport() == false) {
            updateCancelResult(aFlowObj, "Device does not support this API.");
            return;
        }
        int lValue = (int) aFlowObj.getParameter().get("KEY_HEARING_TEST_MODE_ONOFF");
        mLorvevelHaMgr.setHearingTestMode(lValue);
        gLogger.d(TAG, "function = doSetHearingTestModeSwitchOnOff-end");
    }

}
