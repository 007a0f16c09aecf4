package com.lorvevel.sdk;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.control.HAControl;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelHaSpecificModeSetting;
import com.lorvevel.sdk.api.message.LorvevelHaVolumeLevelSetting;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public class LorvevelHaControl extends SDKBaseControl implements HAControl {

    String TAG = "LorvevelHaControl";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    private LorvevelHaVolumeLevelSetting mLorvevelHaVolumeLevelSetting;
    private LinkedList<LorvevelHaSpecificModeSetting> mLorvevelHaSpecificModeSettingList;
    LorvevelSDK mLorvevelSDK;
    LorvevelDevice mLorvevelDevice;
    LorvevelHaMgr mLorvevelHaMgr;

    public final LorvevelDevice getDevice() {
        return mLorvevelDevice;
    }

    /**
     * This handles results that arrive from the device without being requested. Only the message
     * IDs listed here are marked as pushed and passed on to the global change listeners; every
     * other ID is dropped without a callback.
     */
    final void updateGlobalResult(LorvevelStatusCode code, LorvevelBaseMsg mResult) {
        gLogger.d(TAG, "function = updateGlobalResult");
        switch (mResult.getMsgID()) {
            case HEAR_THROUGH_SWITCH:
            case HA_VOLUME_LEVEL_SETTING:
            case HA_SPECIFIC_MODE_SETTING:
            case HA_AEA_SETTING:
            case HA_BEAMFORMING_SETTING:
            case HA_TUNING_MODE_STATUS:
            case HA_TEST_MODE_STATUS:
            case HA_MIC_CONTROL_CHANNEL:
            {
                gLogger.d(TAG, "result = " + new Gson().toJson(mResult));
                mResult.setPush(true);
                onGlobalChanged(code, mResult);
            }
            break;
        }
    }

    @Override
    final boolean execFlow(final FlowObj mFlow) {
        gLogger.d(TAG, "function = execFlow");
        gLogger.d(TAG, "variable = " + new Gson().toJson(mFlow));
        switch (mFlow.getFlowEnum()) {
            case GET_HEAR_THROUGH_SWITCH_ONOFF:
                doGetHearThroughSwitchOnOff(mFlow);
                break;

            case SET_HEAR_THROUGH_SWITCH_ONOFF:
                doSetHearThroughSwitchOnOff(mFlow);
                break;

            case GET_HA_AEA_SETTING:
                doGetAeaSetting(mFlow);
                break;

            case GET_HA_VOLUME_LEVEL_SETTING:
                doGetVolumeLevelSetting(mFlow);
                break;

            case SET_HA_VOLUME_LEVEL_SETTING:
                doSetVolumeLevelSetting(mFlow);
                break;

            case GET_HA_RUNNING_SPECIFIC_MODE_SETTING:
                doGetRunningSpecificModeSetting(mFlow);
                break;

            case GET_HA_SPECIFIC_MODE_SETTING:
                doGetSpecificModeSetting(mFlow);
                break;

            case SET_HA_SPECIFIC_MODE_SETTING:
                doSetSpecificModeSetting(mFlow);
                break;

            case SET_HA_AEA_SETTING:
                doSetAeaSetting(mFlow);
                break;

            case GET_HA_WNR_ONOFF:
                doGetWnrOnOff(mFlow);
                break;

            case SET_HA_WNR_ONOFF:
                doSetWnrOnOff(mFlow);
                break;

            case GET_HA_BEAMFORMING_SETTING:
                doGetBeamformingSetting(mFlow);
                break;

            case SET_HA_BEAMFORMING_SETTING:
                doSetBeamformingSetting(mFlow);
                break;

            case GET_HA_AFC_SETTING:
                doGetAfcSetting(mFlow);
                break;

            case SET_HA_AFC_SETTING:
                doSetAfcSetting(mFlow);
                break;

            case GET_HA_INR_SETTING:
                doGetInrSetting(mFlow);
                break;

            case SET_HA_INR_SETTING:
                doSetInrSetting(mFlow);
                break;

            case GET_HA_USER_EQ_SETTING:
                doGetHaUserEQSetting(mFlow);
                break;

            case SET_HA_USER_EQ_SETTING:
                doSetHaUserEQSetting(mFlow);
                break;

            case GET_HA_COARSE_USER_EQ_SETTING:
                doGetHaCoarseUserEQSetting(mFlow);
                break;

            case SET_HA_COARSE_USER_EQ_SETTING:
                doSetHaCoarseUserEQSetting(mFlow);
                break;

            case GET_HA_SPEAKER_REF_TABLE:
                doGetSpeakerRefTable(mFlow);
                break;

            case GET_PURETONE_GENERATOR:
                doGetPuretoneGenerator(mFlow);
                break;

            case SET_PURETONE_GENERATOR:
                doSetPuretoneGenerator(mFlow);
                break;

            case GET_HA_MIX_MODE_SETTING:
                doGetMixModeSetting(mFlow);
                break;

            case SET_HA_MIX_MODE_SETTING:
                doSetMixModeSetting(mFlow);
                break;

            case GET_HA_TUNING_MODE_STATUS:
                doGetTuningModeStatus(mFlow);
                break;

            case SET_HA_TUNING_MODE_STATUS:
                doSetTuningModeStatus(mFlow);
                break;

            case GET_HA_TEST_MODE_STATUS:
                doGetTestModeStatus(mFlow);
                break;

            case SET_HA_TEST_MODE_STATUS:
                doSetTestModeStatus(mFlow);
                break;

            case RESTORE_HA_SETTING:
                doRestoreHaSetting(mFlow);
                break;

            case SET_HA_MUTE_STATUS:
                doSetMuteStatus(mFlow);
                break;

            case GET_HOWLING_DETECTION_SETTING:
                doGetHowlingDetectionSetting(mFlow);
                break;

            case SET_HOWLING_DETECTION_SETTING:
                doSetHowlingDetectionSetting(mFlow);
                break;

            case GET_MPO_ADJUSTMENT:
                doGetMpoAdjustment(mFlow);
                break;

            case SET_MPO_ADJUSTMENT:
                doSetMpoAdjustment(mFlow);
                break;

            case GET_HA_INEAR_DETECTION_ONOFF:
                doGetInEarDetectionOnOff(mFlow);
                break;

            case SET_HA_INEAR_DETECTION_ONOFF:
                doSetInEarDetectionOnOff(mFlow);
                break;

            case GET_HA_MIC_CONTROL_CHANNEL:
                doGetMicControlChannel(mFlow);
                break;

            case SET_HA_MIC_CONTROL_CHANNEL:
                doSetMicControlChannel(mFlow);
                break;

            case CAL_HA_COMPENSATION:
                doCalHaCompensationInfo(mFlow);
                break;

            case SAVE_HA_COMPENSATION:
                doSaveHaCompensationInfo(mFlow);
                break;

            case GET_AUDIOGRAM_INFO:
                doGetHaAudiogramInfo(mFlow);
                break;

            case GET_HEAR_THROUGH_MODE:
                doGetHearThroughMode(mFlow);
                break;

            case SET_HEAR_THROUGH_MODE:
                doSetHearThroughMode(mFlow);
                break;

            case GET_VIVID_PT_AFC_SETTING:
                doGetVividPtAfcSetting(mFlow);
                break;

            case SET_VIVID_PT_AFC_SETTING:
                doSetVividPtAfcSetting(mFlow);
                break;

            case GET_VIVID_PT_LDNR_SETTING:
                doGetVividPtLdnrSetting(mFlow);
                break;

            case SET_VIVID_PT_LDNR_SETTING:
                doSetVividPtLdnrSetting(mFlow);
                break;

            case GET_HEARING_TEST_MODE:
                doGetHearingTestModeSwitchOnOff(mFlow);
                break;

            case SET_HEARING_TEST_MODE:
                doSetHearingTestModeSwitchOnOff(mFlow);
                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * The listener callbacks run on a new thread, so a slow or blocking listener never holds up
     * the flow queue. The order between callbacks of different results is not guaranteed.
     */
    private void doCallbackByThread(final FlowObj resultFlowObj, final LorvevelStatusCode code, final LorvevelBaseMsg result) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    switch (resultFlowObj.getFlowEnum()) {
                        case GET_HEAR_THROUGH_SWITCH_ONOFF:
                        case GET_HA_AEA_SETTING:
                        case GET_HA_VOLUME_LEVEL_SETTING:
                        case GET_HA_RUNNING_SPECIFIC_MODE_SETTING:
                        case GET_HA_SPECIFIC_MODE_SETTING:
                        case GET_HA_WNR_ONOFF:
                        case GET_HA_BEAMFORMING_SETTING:
                        case GET_HA_AFC_SETTING:
                        case GET_HA_INR_SETTING:
                        case GET_HA_USER_EQ_SETTING:
                        case GET_HA_COARSE_USER_EQ_SETTING:
                        case GET_HA_SPEAKER_REF_TABLE:
                        case GET_PURETONE_GENERATOR:
                        case GET_HA_MIX_MODE_SETTING:
                        case GET_HA_TUNING_MODE_STATUS:
                        case GET_HA_TEST_MODE_STATUS:
                        case GET_HOWLING_DETECTION_SETTING:
                        case GET_MPO_ADJUSTMENT:
                        case GET_HA_INEAR_DETECTION_ONOFF:
                        case GET_HA_MIC_CONTROL_CHANNEL:
                        case CAL_HA_COMPENSATION:
                        case GET_AUDIOGRAM_INFO:
                        case GET_HEAR_THROUGH_MODE:
                        case GET_VIVID_PT_AFC_SETTING:
                        case GET_VIVID_PT_LDNR_SETTING:
                        case GET_HEARING_TEST_MODE:
                            // Read flows notify the global read listeners first, then the listener
                            // of the flow itself.
                            onGlobalRead(code, result);
                            gLogger.d(TAG, "state = updateOnRead: " + resultFlowObj.getFlowEnum());
                            resultFlowObj.getListener().onRead(code, result);
                            break;

                        case SET_HEAR_THROUGH_SWITCH_ONOFF:
                        case SET_HA_VOLUME_LEVEL_SETTING:
                        case SET_HA_SPECIFIC_MODE_SETTING:
                        case SET_HA_AEA_SETTING:
                        case SET_HA_WNR_ONOFF:
                        case SET_HA_BEAMFORMING_SETTING:
                        case SET_HA_AFC_SETTING:
                        case SET_HA_INR_SETTING:
                        case SET_HA_USER_EQ_SETTING:
                        case SET_HA_COARSE_USER_EQ_SETTING:
                        case SET_PURETONE_GENERATOR:
                        case SET_HA_MIX_MODE_SETTING:
                        case SET_HA_TUNING_MODE_STATUS:
                        case SET_HA_TEST_MODE_STATUS:
                        case RESTORE_HA_SETTING:
                        case SET_HA_MUTE_STATUS:
                        case SET_HOWLING_DETECTION_SETTING:
                        case SET_MPO_ADJUSTMENT:
                        case SET_HA_INEAR_DETECTION_ONOFF:
                        case SET_HA_MIC_CONTROL_CHANNEL:
                        case SAVE_HA_COMPENSATION:
                        case SET_HEAR_THROUGH_MODE:
                        case SET_VIVID_PT_AFC_SETTING:
                        case SET_VIVID_PT_LDNR_SETTING:
                        case SET_HEARING_TEST_MODE:
                            // Write flows, including RESTORE, SAVE_HA_COMPENSATION and mute,
                            // notify the global change listeners first, then the listener of the
                            // flow itself.
                            onGlobalChanged(code, result);
                            gLogger.d(TAG, "state = updateOnChanged: " + resultFlowObj.getFlowEnum());
                            resultFlowObj.getListener().onChanged(code, result);
                            break;
                    }
                }catch (Exception e){
                    gLogger.e(e);
                }
            }
        }).start();
    }

    //-------------------------------base method-------------------------------------------------
    private void updateResult(LorvevelStatusCode status, LorvevelBaseMsg result) {
        gLogger.d(TAG, "function = updateResult");
        gLogger.d(TAG, "result = " + new Gson().toJson(result));
        try {
            // The first tryLock() takes the lock at once if it is free; only if that fails does
            // the timed tryLock wait up to 3000 ms. If both fail, or no flow is running, no
            // callback is sent, but runNextFlow() below still runs.
            if((mLorvevelSDK.gFairLocker.tryLock() || mLorvevelSDK.gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) &&
                    mLorvevelSDK.mRunningFlow != null) {
                // The running flow is copied into a final local before the callback thread starts,
                // so the callback still reaches the listener of the flow that produced this
                // result.
                final FlowObj resultFlowObj = mLorvevelSDK.mRunningFlow;
                doCallbackByThread(resultFlowObj, status, result);
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            // This unlock runs even when neither tryLock succeeded. It assumes gFairLocker is held
            // by this thread at this point.
            mLorvevelSDK.gFairLocker.unlock();
        }
        // The queue moves on after every result, success, fail or cancel alike, so a flow that
        // ends without calling updateResult leaves the queue stalled.
        mLorvevelSDK.runNextFlow();
    }

    /**
     * The fail and cancel messages carry the flow's own message ID, so a listener can match them
     * to its request. The prefix "FAIL: " or "CANCEL: " comes before the reason.
     */
    final void updateFailResult(FlowObj mFlow, String err) {
        LorvevelBaseMsg result = new LorvevelBaseMsg();
        result.setMessageId(mFlow.getMsgID());
        result.setMsgContent("FAIL: " + err);
        updateResult(LorvevelStatusCode.STATUS_FAIL, result);
    }

    final void updateCancelResult(FlowObj mFlow, String err) {
        LorvevelBaseMsg result = new LorvevelBaseMsg();
        result.setMessageId(mFlow.getMsgID());
        result.setMsgContent("CANCEL: " + err);
        updateResult(LorvevelStatusCode.STATUS_CANCEL, result);
    }

    @Override
    public final LorvevelHaMgr getLorvevelHaMgr() {
        return mLorvevelHaMgr;
    }

    @Override
    public final void getHearThroughSwitchOnOff(LorvevelDeviceListener mListener) {
        // Public get and set methods only queue a FlowObj. The matching do* method runs later,
        // when the SDK executes the flow, and the result comes back through updateResult.
        FlowObj mFlow = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HEAR_THROUGH_SWITCH_ONOFF, LorvevelMessageID.HEAR_THROUGH_SWITCH, mListener);
        mLorvevelSDK.addFlow(mFlow);
    }

    final void doGetHearThroughSwitchOnOff(FlowObj mFlow) {
        gLogger.d(TAG, "function = doGetHearThroughSwitchOnOff-begin");
        mLorvevelHaMgr.getHearThroughSwitchOnOff();
        gLogger.d(TAG, "function = doGetHearThroughSwitchOnOff-end");
    }

    @Override
    public final void setHearThroughSwitchOnOff(int onoff, LorvevelDeviceListener mListener) {
        HashMap<String, Object> param = new HashMap<>();
        // The key string must match the one read in doSetHearThroughSwitchOnOff, or the cast of
        // the null lookup there fails when unboxed.
        param.put("KEY_HEAR_THROUGH_SWITCH_ONOFF", onoff);
        FlowObj mFlow = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HEAR_THROUGH_SWITCH_ONOFF, LorvevelMessageID.HEAR_THROUGH_SWITCH, param, mListener);
        mLorvevelSDK.addFlow(mFlow);
    }

    final void doSetHearThroughSwitchOnOff(FlowObj mFlow) {
        gLogger.d(TAG, "function = doSetHearThroughSwitchOnOff-begin");
        // This unboxes an Integer, so the stored value must be an int. A missing key throws a
        // NullPointerException here.
        int onoff = (int)mFlow.getParameter().get("KEY_HEAR_THROUGH_SWITCH_ONOFF");
        mLorvevelHaMgr.setHearThroughSwitchOnOff(onoff);
        gLogger.d(TAG, "function = doSetHearThroughSwitchOnOff-end");
    }

    @Override
    public final void getVolumeLevelSetting(LorvevelDeviceListener mListener) {
        // The cached volume setting is replaced when the request is queued, not when it runs, so a
        // second get issued before the first completes discards the first object.
        mLorvevelHaVolumeLevelSetting = new LorvevelHaVolumeLevelSetting();
        FlowObj mFlow = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_VOLUME_LEVEL_SETTING, LorvevelMessageID.HA_VOLUME_LEVEL_SETTING, mListener);
        mLorvevelSDK.addFlow(mFlow);
    }

    final void doGetVolumeLevelSetting(FlowObj mFlow) {
        gLogger.d(TAG, "function = doGetVolumeLevelSetting-begin");
        // Devices that support neither HA nor PSAP get a cancel result without any device request.
        // updateCancelResult also advances the queue.
        if(!(mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport())){
            updateCancelResult(mFlow, "Device does not support this API.");
            return;
        }
        mLorvevelHaMgr.getHaVolumeLevelSetting();
        gLogger.d(TAG, "function = doGetVolumeLevelSetting-end");
    }

    @Override
    public final void setVolumeLevelSetting(LorvevelHaVolumeLevelSetting setting, LorvevelDeviceListener mListener) {
        // Each getter result is boxed here, and doSetVolumeLevelSetting casts it back, so the
        // level and volume indices must stay int and the sync switches boolean.
        HashMap<String, Object> param = new HashMap<>();
        param.put("KEY_HA_LEFT_LEVEL_INDEX", setting.getLeftLevelIndex());
        param.put("KEY_HA_RIGHT_LEVEL_INDEX", setting.getRightLevelIndex());
        param.put("KEY_HA_LEFT_VOLUME_INDEX", setting.getLeftVolumeIndex());
        param.put("KEY_HA_RIGHT_VOLUME_INDEX", setting.getRightVolumeIndex());
        param.put("KEY_HA_LEVEL_SYNC_SWITCH", setting.getLevelSyncSwitchOnOff());
        param.put("KEY_HA_VOLUME_SYNC_SWITCH", setting.getVolumeSyncSwitchOnOff());

        FlowObj mFlow = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_VOLUME_LEVEL_SETTING, LorvevelMessageID.HA_VOLUME_LEVEL_SETTING, param, mListener);
        mLorvevelSDK.addFlow(mFlow);
    }

    final void doSetVolumeLevelSetting(FlowObj mFlow) {
        gLogger.d(TAG, "function = doSetVolumeLevelSetting-begin");
        if(!(mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport())){
            updateCancelResult(mFlow, "Device does not support this API.");
            return;
        }
        int leftLevelSetting = (int)mFlow.getParameter().get("KEY_HA_LEFT_LEVEL_INDEX");
        int rightLevelSetting = (int)mFlow.getParameter().get("KEY_HA_RIGHT_LEVEL_INDEX");
        int leftVolumeSetting = (int)mFlow.getParameter().get("KEY_HA_LEFT_VOLUME_INDEX");
        int rightVolumeSetting = (int)mFlow.getParameter().get("KEY_HA_RIGHT_VOLUME_INDEX");
        boolean levelSyncOnOff = (boolean)mFlow.getParameter().get("KEY_HA_LEVEL_SYNC_SWITCH");
        boolean volumeSyncOnOff = (boolean)mFlow.getParameter().get("KEY_HA_VOLUME_SYNC_SWITCH");
        // The left and right level indices must be both -1 or both not -1. For example, (-1, 3) is
        // rejected with a cancel result and is never sent.
        if (leftLevelSetting == -1 && rightLevelSetting == -1 ||
                leftLevelSetting != -1 && rightLevelSetting != -1) {
            // The same pairing rule applies to the volume indices, checked only after the level
            // pair passes.
            if (leftVolumeSetting == -1 && rightVolumeSetting == -1 ||
                    leftVolumeSetting != -1 && rightVolumeSetting != -1) {
                // On success this returns without a callback of its own. The result is expected to
                // arrive later from LorvevelHaMgr.
                mLorvevelHaMgr.setHaVolumeLevelSetting(leftLevelSetting, rightLevelSetting,
                        leftVolumeSetting, rightVolumeSetting,
                        levelSyncOnOff, volumeSyncOnOff);
            } else {
                gLogger.d(TAG, "error = SetVolumeLevelSetting: " +
                        "doSetVolumeLevelSetting: invalid value of index.");
                updateCancelResult(mFlow, "doSetVolumeLevelSetting: invalid value of index.");
            }
        } else {
            gLogger.d(TAG, "error = SetVolumeLevelSetting: " +
                    "doSetVolumeLevelSetting: invalid value of index.");
            updateCancelResult(mFlow, "doSetVolumeLevelSetting: invalid value of index.");
        }
        gLogger.d(TAG, "function = doSetVolumeLevelSetting-end");
    }

    @Override
    public final void getRunningSpecificModeSetting(LorvevelDeviceListener mListener) {
        FlowObj mFlow = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_RUNNING_SPECIFIC_MODE_SETTING, LorvevelMessageID.HA_RUNNING_SPECIFIC_MODE_SETTING, mListener);
        mLorvevelSDK.addFlow(mFlow);
    }

    final void doGetRunningSpecificModeSetting(FlowObj mFlow) {
        gLogger.d(TAG, "function = doGetRunningSpecificModeSetting-begin");
        if(!(mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport())){
            updateCancelResult(mFlow, "Device does not support this API.");
            return;
        }
        //the running Specific mode index is from here
        mLorvevelHaMgr.getHaRunningModeIndex();
        gLogger.d(TAG, "function = doGetRunningSpecificModeSetting-end");
    }

    @Override
    public final void getSpecificModeSetting(int index, LorvevelDeviceListener mListener) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("KEY_HA_MODE_INDEX", index);
        FlowObj mFlow = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_SPECIFIC_MODE_SETTING, LorvevelMessageID.HA_SPECIFIC_MODE_SETTING, param, mListener);
        mLorvevelSDK.addFlow(mFlow);
    }

    final void doGetSpecificModeSetting(FlowObj mFlow) {
        gLogger.d(TAG, "function = doGetSpecificModeSetting-begin");
        if(!(mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport())){
            updateCancelResult(mFlow, "Device does not support this API.");
            return;
        }
        // A fresh list is made for each request, so mode settings collected for an earlier request
        // are not mixed into this one.
        mLorvevelHaSpecificModeSettingList = new LinkedList<LorvevelHaSpecificModeSetting>();
        // This first asks for the running mode index, the same call as the running-mode flow. The
        // requested index in KEY_HA_MODE_INDEX is not read here.
        mLorvevelHaMgr.getHaRunningModeIndex();
        gLogger.d(TAG, "function = doGetSpecificModeSetting-end");
    }

    @Override
    public final void setSpecificModeSetting(LorvevelHaSpecificModeSetting specificModeMsg, LorvevelDeviceListener mListener) {
        HashMap<String, Object> param = new HashMap<>();
        // The setting object is stored by reference, so changes the caller makes to it before the
        // flow runs are seen when it is sent.
        param.put("KEY_HA_SPECIFIC_MODE_TABLE", specificModeMsg);
        FlowObj mFlow = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_SPECIFIC_MODE_SETTING, LorvevelMessageID.HA_SPECIFIC_MODE_SETTING, param, mListener);
        mLorvevelSDK.addFlow(mFlow);
    }

}
