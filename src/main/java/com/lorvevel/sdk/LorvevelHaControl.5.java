package com.lorvevel.sdk;

import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libha.model.HaMixModeParameter;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.control.HAControl;
import com.lorvevel.sdk.api.message.LorvevelHaHowlingDetectionSetting;
import com.lorvevel.sdk.api.message.LorvevelHaMixModeSetting;
import com.lorvevel.sdk.api.message.LorvevelHaMpoAdjustmentSetting;
import com.lorvevel.sdk.api.message.LorvevelHaPuretoneSetting;
import com.lorvevel.sdk.api.message.LorvevelHaStatus;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;

import java.util.HashMap;

public class LorvevelHaControl extends SDKBaseControl implements HAControl {
    String TAG = "LorvevelHaControl";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    LorvevelSDK mLorvevelSDK;
    LorvevelHaMgr mLorvevelHaMgr;


    /**
     * Runs when the queued GET_PURETONE_GENERATOR flow is dispatched. It sends the request only,
     * and the reply reaches the caller outside this method.
     */
    final void doGetPuretoneGenerator(FlowObj flowObj) {
        gLogger.d(TAG,"function = doGetPuretoneGenerator-begin");

        // The call goes ahead if the device reports either HA or PSAP support. The flow is
        // cancelled only when both are absent, and then no command is sent.
        if(!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport()
                && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            // The flow is cancelled here instead of being left pending, so the caller's listener
            // still gets a result for an unsupported device.
            updateCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        mLorvevelHaMgr.getPuretoneGenerator();
        gLogger.d(TAG,"function = doGetPuretoneGenerator-end");
    }

    /**
     * Copies the six left/right tone values into the flow's parameter map at call time, so later
     * changes to set do not alter the queued request. The key strings must match those read in
     * doSetPuretoneGenerator.
     */
    @Override
    public final void setPuretoneGenerator(LorvevelHaPuretoneSetting set, LorvevelDeviceListener callback){
        HashMap<String, Object> para = new HashMap<>();
        para.put("KEY_HA_PURETONE_LEFT_ONOFF", set.getLeftOnOff());
        para.put("KEY_HA_PURETONE_LEFT_FREQ", set.getLeftFreq());
        para.put("KEY_HA_PURETONE_LEFT_DBFS", set.getLeftdbFS());
        para.put("KEY_HA_PURETONE_RIGHT_ONOFF", set.getRightOnOff());
        para.put("KEY_HA_PURETONE_RIGHT_FREQ", set.getRightFreq());
        para.put("KEY_HA_PURETONE_RIGHT_DBFS", set.getRightdBFS());

        // The flow is only queued here; the do method runs when the SDK dispatches it.
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_PURETONE_GENERATOR,
                LorvevelMessageID.HA_PURETONE, para, callback);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doSetPuretoneGenerator(FlowObj flowObj) {
        gLogger.d(TAG,"function = doSetPuretoneGenerator-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport()
                && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            updateCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        // The left and right values are read back with the same keys used in setPuretoneGenerator.
        // A missing key fails on unboxing.
        boolean left_onoff = (boolean) flowObj.getParameter().get("KEY_HA_PURETONE_LEFT_ONOFF");
        int left_freq = (int) flowObj.getParameter().get("KEY_HA_PURETONE_LEFT_FREQ");
        int left_DbFS = (int) flowObj.getParameter().get("KEY_HA_PURETONE_LEFT_DBFS");

        boolean right_onoff = (boolean) flowObj.getParameter().get("KEY_HA_PURETONE_RIGHT_ONOFF");
        int right_freq = (int) flowObj.getParameter().get("KEY_HA_PURETONE_RIGHT_FREQ");
        int right_DbFS = (int) flowObj.getParameter().get("KEY_HA_PURETONE_RIGHT_DBFS");

        // Arguments are grouped per channel: on/off, frequency, dBFS for the left, then the same
        // three for the right.
        mLorvevelHaMgr.setPuretoneGenerator(left_onoff, left_freq, left_DbFS, right_onoff, right_freq, right_DbFS);
        gLogger.d(TAG,"function = doSetPuretoneGenerator-end");
    }

    @Override
    public final void getMixModeSetting(LorvevelDeviceListener callback){
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_MIX_MODE_SETTING,
                LorvevelMessageID.HA_MIX_MODE_SETTING,
                callback);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doGetMixModeSetting(FlowObj flowObj) {
        gLogger.d(TAG,"function = doGetMixModeSetting-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport()
                && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            updateCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        mLorvevelHaMgr.getMixModeSetting();
        gLogger.d(TAG,"function = doGetMixModeSetting-end");

    }

    @Override
    public final void setMixModeSetting(LorvevelHaMixModeSetting set, LorvevelDeviceListener callback){
        // There are seven entries for each of A2DP, SCO and VP, 21 in all. doSetMixModeSetting
        // reads every one of them by the same key string.
        HashMap<String, Object> para = new HashMap<>();
        para.put("KEY_HA_MIXMODE_A2DP_ONOFF", set.getA2dpParam().getOnOff());
        para.put("KEY_HA_MIXMODE_A2DP_LEFT_DRC_ONOFF", set.getA2dpParam().getLeftDrcOnOff());
        para.put("KEY_HA_MIXMODE_A2DP_RIGHT_DRC_ONOFF", set.getA2dpParam().getRightDrcOnOff());
        para.put("KEY_HA_MIXMODE_A2DP_LEFT_MFA_ONOFF", set.getA2dpParam().getLeftMfaOnOff());
        para.put("KEY_HA_MIXMODE_A2DP_RIGHT_MFA_ONOFF", set.getA2dpParam().getRightMfaOnOff());
        para.put("KEY_HA_MIXMODE_A2DP_LEFT_GAIN", set.getA2dpParam().getLeftGain());
        para.put("KEY_HA_MIXMODE_A2DP_RIGHT_GAIN", set.getA2dpParam().getRightGain());
        para.put("KEY_HA_MIXMODE_SCO_ONOFF", set.getScoParam().getOnOff());
        para.put("KEY_HA_MIXMODE_SCO_LEFT_DRC_ONOFF", set.getScoParam().getLeftDrcOnOff());
        para.put("KEY_HA_MIXMODE_SCO_RIGHT_DRC_ONOFF", set.getScoParam().getRightDrcOnOff());
        para.put("KEY_HA_MIXMODE_SCO_LEFT_MFA_ONOFF", set.getScoParam().getLeftMfaOnOff());
        para.put("KEY_HA_MIXMODE_SCO_RIGHT_MFA_ONOFF", set.getScoParam().getRightMfaOnOff());
        para.put("KEY_HA_MIXMODE_SCO_LEFT_GAIN", set.getScoParam().getLeftGain());
        para.put("KEY_HA_MIXMODE_SCO_RIGHT_GAIN", set.getScoParam().getRightGain());
        para.put("KEY_HA_MIXMODE_VP_ONOFF", set.getVpParam().getOnOff());
        para.put("KEY_HA_MIXMODE_VP_LEFT_DRC_ONOFF", set.getVpParam().getLeftDrcOnOff());
        para.put("KEY_HA_MIXMODE_VP_RIGHT_DRC_ONOFF", set.getVpParam().getRightDrcOnOff());
        para.put("KEY_HA_MIXMODE_VP_LEFT_MFA_ONOFF", set.getVpParam().getLeftMfaOnOff());
        para.put("KEY_HA_MIXMODE_VP_RIGHT_MFA_ONOFF", set.getVpParam().getRightMfaOnOff());
        para.put("KEY_HA_MIXMODE_VP_LEFT_GAIN", set.getVpParam().getLeftGain());
        para.put("KEY_HA_MIXMODE_VP_RIGHT_GAIN", set.getVpParam().getRightGain());

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_MIX_MODE_SETTING,
                LorvevelMessageID.HA_MIX_MODE_SETTING, para,
                callback);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doSetMixModeSetting(FlowObj flowObj) {
        gLogger.d(TAG,"function = doSetMixModeSetting-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport()
                && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            updateCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        // Each cast unboxes the stored value. If the key string differs from the one used in
        // setMixModeSetting, get returns null and unboxing throws NullPointerException. A value
        // stored as another type throws ClassCastException.
        boolean a2dp_onoff = (boolean) flowObj.getParameter().get("KEY_HA_MIXMODE_A2DP_ONOFF");
        boolean a2dp_left_drc_onoff = (boolean) flowObj.getParameter().get("KEY_HA_MIXMODE_A2DP_LEFT_DRC_ONOFF");
        boolean a2dp_right_drc_onoff = (boolean) flowObj.getParameter().get("KEY_HA_MIXMODE_A2DP_RIGHT_DRC_ONOFF");
        boolean a2dp_left_mfa_onoff = (boolean) flowObj.getParameter().get("KEY_HA_MIXMODE_A2DP_LEFT_MFA_ONOFF");
        boolean a2dp_right_mfa_onoff = (boolean) flowObj.getParameter().get("KEY_HA_MIXMODE_A2DP_RIGHT_MFA_ONOFF");
        int a2dp_left_volume = (int) flowObj.getParameter().get("KEY_HA_MIXMODE_A2DP_LEFT_GAIN");
        int a2dp_right_volume = (int) flowObj.getParameter().get("KEY_HA_MIXMODE_A2DP_RIGHT_GAIN");

        // Values stored under the SCO keys become the call-related parameter, which is the second
        // array entry.
        boolean call_onoff = (boolean) flowObj.getParameter().get("KEY_HA_MIXMODE_SCO_ONOFF");
        boolean call_left_drc_onoff = (boolean) flowObj.getParameter().get("KEY_HA_MIXMODE_SCO_LEFT_DRC_ONOFF");
        boolean call_right_drc_onoff = (boolean) flowObj.getParameter().get("KEY_HA_MIXMODE_SCO_RIGHT_DRC_ONOFF");
        boolean call_left_mfa_onoff = (boolean) flowObj.getParameter().get("KEY_HA_MIXMODE_SCO_LEFT_MFA_ONOFF");
        boolean call_right_mfa_onoff = (boolean) flowObj.getParameter().get("KEY_HA_MIXMODE_SCO_RIGHT_MFA_ONOFF");
        int call_left_volume = (int) flowObj.getParameter().get("KEY_HA_MIXMODE_SCO_LEFT_GAIN");
        int call_right_volume = (int) flowObj.getParameter().get("KEY_HA_MIXMODE_SCO_RIGHT_GAIN");

        boolean vp_onoff = (boolean) flowObj.getParameter().get("KEY_HA_MIXMODE_VP_ONOFF");
        boolean vp_left_drc_onoff = (boolean) flowObj.getParameter().get("KEY_HA_MIXMODE_VP_LEFT_DRC_ONOFF");
        boolean vp_right_drc_onoff = (boolean) flowObj.getParameter().get("KEY_HA_MIXMODE_VP_RIGHT_DRC_ONOFF");
        boolean vp_left_mfa_onoff = (boolean) flowObj.getParameter().get("KEY_HA_MIXMODE_VP_LEFT_MFA_ONOFF");
        boolean vp_right_mfa_onoff = (boolean) flowObj.getParameter().get("KEY_HA_MIXMODE_VP_RIGHT_MFA_ONOFF");
        int vp_left_volume = (int) flowObj.getParameter().get("KEY_HA_MIXMODE_VP_LEFT_GAIN");
        int vp_right_volume = (int) flowObj.getParameter().get("KEY_HA_MIXMODE_VP_RIGHT_GAIN");

        // order: A2DP, SCO, VP
        HaMixModeParameter[] mixModeParameters = {
                new HaMixModeParameter(a2dp_onoff,
                        a2dp_left_drc_onoff,
                        a2dp_left_mfa_onoff,
                        a2dp_left_volume,
                        a2dp_right_drc_onoff,
                        a2dp_right_mfa_onoff,
                        a2dp_right_volume),
                new HaMixModeParameter(call_onoff,
                        call_left_drc_onoff,
                        call_left_mfa_onoff,
                        call_left_volume,
                        call_right_drc_onoff,
                        call_right_mfa_onoff,
                        call_right_volume),
                new HaMixModeParameter(vp_onoff,
                        vp_left_drc_onoff,
                        vp_left_mfa_onoff,
                        vp_left_volume,
                        vp_right_drc_onoff,
                        vp_right_mfa_onoff,
                        vp_right_volume)
        };

        // The three entries are passed by position, so index 0 must stay A2DP, 1 SCO and 2 VP to
        // match the order noted above the array.
        mLorvevelHaMgr.setMixModeSetting(
                mixModeParameters[0],
                mixModeParameters[1],
                mixModeParameters[2]);
        gLogger.d(TAG,"function = doSetMixModeSetting-end");
    }

    @Override
    public final void getHearingTuningModeStatus(LorvevelDeviceListener callback){
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_TUNING_MODE_STATUS,
                LorvevelMessageID.HA_TUNING_MODE_STATUS,
                callback);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doGetTuningModeStatus(FlowObj flowObj) {
        gLogger.d(TAG,"function = doGetTuningModeStatus-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport()
                && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            updateCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        mLorvevelHaMgr.getTuningModeStatus();
        gLogger.d(TAG,"function = doGetTuningModeStatus-end");
    }

    @Override
    public final void setHearingTuningModeStatus(LorvevelHaStatus haStatus, LorvevelDeviceListener callback){
        HashMap<String, Object> para = new HashMap<>();
        para.put("KEY_HA_TUNINGMODE_STATUS", haStatus);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_TUNING_MODE_STATUS,
                LorvevelMessageID.HA_TUNING_MODE_STATUS,
                para,
                callback);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doSetTuningModeStatus(FlowObj flowObj) {
        gLogger.d(TAG,"function = doSetTuningModeStatus-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport()
                && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            updateCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        // The stored object is cast back to LorvevelHaStatus. A null status stored at call time
        // fails here when its getters are called.
        LorvevelHaStatus status = (LorvevelHaStatus) flowObj.getParameter().get("KEY_HA_TUNINGMODE_STATUS");
        mLorvevelHaMgr.setTuningModeStatus(status.getLeftStatus(), status.getRightStatus());

        gLogger.d(TAG,"function = doSetTuningModeStatus-end");
    }

    @Override
    public final void getTestModeStatus(LorvevelDeviceListener callback){
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_TEST_MODE_STATUS,
                LorvevelMessageID.HA_TEST_MODE_STATUS,
                callback);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doGetTestModeStatus(FlowObj flowObj) {
        gLogger.d(TAG,"function = doGetTestModeStatus-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport()
                && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            updateCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        mLorvevelHaMgr.getTestModeStatus();
        gLogger.d(TAG,"function = doGetTestModeStatus-end");
    }

    @Override
    public final void setTestModeStatus(int status, LorvevelDeviceListener callback){
        HashMap<String, Object> para = new HashMap<>();
        para.put("KEY_HA_TESTMODE_STATUS", status);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_TEST_MODE_STATUS,
                LorvevelMessageID.HA_TEST_MODE_STATUS,
                para,
                callback);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doSetTestModeStatus(FlowObj flowObj) {
        gLogger.d(TAG,"function = doSetTestModeStatus-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport()
                && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            updateCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        int test_mode = (int) flowObj.getParameter().get("KEY_HA_TESTMODE_STATUS");
        mLorvevelHaMgr.setTestModeStatus(test_mode);
        gLogger.d(TAG,"function = doSetTestModeStatus-end");
    }

    @Override
    public final void restoreHearingAidSetting(int devicetype, LorvevelDeviceListener callback){
        HashMap<String, Object> para = new HashMap<>();
        para.put("KEY_HA_RESTORE_TYPE", devicetype);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.RESTORE_HA_SETTING,
                LorvevelMessageID.HA_RESTORE_SETTING,
                para,
                callback);
        mLorvevelSDK.addFlow(flowObj);
    }


    final void doRestoreHaSetting(FlowObj flowObj) {
        gLogger.d(TAG,"function = doRestoreHaSetting-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport()
                && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            updateCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        int devicetype = (int) flowObj.getParameter().get("KEY_HA_RESTORE_TYPE");
        mLorvevelHaMgr.restoreHaSetting(devicetype);
        gLogger.d(TAG,"function = doRestoreHaSetting-end");
    }

    @Override
    public final void setMuteStatus(LorvevelHaStatus mute_status, LorvevelDeviceListener callback){
        HashMap<String, Object> para = new HashMap<>();
        para.put("KEY_HA_LEFT_MUTE_STATUS", mute_status.getLeftStatus());
        para.put("KEY_HA_RIGHT_MUTE_STATUS", mute_status.getRightStatus());

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_MUTE_STATUS,
                LorvevelMessageID.HA_MUTE_STATUS,
                para,
                callback);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doSetMuteStatus(FlowObj flowObj) {
        gLogger.d(TAG,"function = doSetMuteStatus-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport()
                && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            updateCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        // Both mute values are read as int, so they must have been stored as Integer by
        // setMuteStatus.
        int left_mute_status = (int) flowObj.getParameter().get("KEY_HA_LEFT_MUTE_STATUS");
        int right_mute_status = (int) flowObj.getParameter().get("KEY_HA_RIGHT_MUTE_STATUS");

        mLorvevelHaMgr.setMuteStatus(left_mute_status, right_mute_status);
        gLogger.d(TAG,"function = doSetMuteStatus-end");
    }

    @Override
    public final void getHowlingDetectionSetting(LorvevelDeviceListener callback){
        // Get and set use the same HA_HOWLING_DETECTION_STATUS message ID, and the FLOW_ENUM value
        // selects which do method runs.
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HOWLING_DETECTION_SETTING,
                LorvevelMessageID.HA_HOWLING_DETECTION_STATUS,
                callback);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doGetHowlingDetectionSetting(FlowObj flowObj) {
        gLogger.d(TAG,"function = doGetHowlingDetectionSetting-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport()
                && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            updateCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        mLorvevelHaMgr.getHowlingDetectionSetting();
        gLogger.d(TAG,"function = doGetHowlingDetectionSetting-end");
    }

    @Override
    public final void setHowlingDetectionSetting(LorvevelHaHowlingDetectionSetting set, LorvevelDeviceListener callback){
        HashMap<String, Object> para = new HashMap<>();
        para.put("KEY_HA_HOWLING_DETECTION_ONOFF", set.getEnable());
        para.put("KEY_HA_HOWLING_DETECTION_FRAME_SIZE", set.getSuppressionFrameSize());

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HOWLING_DETECTION_SETTING,
                LorvevelMessageID.HA_HOWLING_DETECTION_STATUS,
                para,
                callback);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doSetHowlingDetectionSetting(FlowObj flowObj) {
        gLogger.d(TAG,"function = doSetHowlingDetectionSetting-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport()
                && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            updateCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        boolean onoff = (boolean) flowObj.getParameter().get("KEY_HA_HOWLING_DETECTION_ONOFF");
        int suppressionFrameSize = (int) flowObj.getParameter().get("KEY_HA_HOWLING_DETECTION_FRAME_SIZE");

        // The frame size is passed through unchanged. No bounds are applied at this layer.
        mLorvevelHaMgr.setHowlingDetectionSetting(onoff, suppressionFrameSize);
        gLogger.d(TAG,"function = doSetHowlingDetectionSetting-end");
    }

    @Override
    public final void getMpoAdjustment(LorvevelDeviceListener callback){
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_MPO_ADJUSTMENT,
                LorvevelMessageID.HA_MPO_ADJUSTMENT_STATUS,
                callback);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Shares the HA_MPO_ADJUSTMENT_STATUS message ID with the set flow. Only the flow type tells
     * the get and set requests apart.
     */
    final void doGetMpoAdjustment(FlowObj flowObj) {
        gLogger.d(TAG,"function = doGetMpoAdjustment-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport()
                && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            updateCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        mLorvevelHaMgr.getMpoAdjustmentSetting();
        gLogger.d(TAG,"function = doGetMpoAdjustment-end");
    }

    @Override
    public final void setMpoAdjustment(LorvevelHaMpoAdjustmentSetting set, LorvevelDeviceListener callback){
        HashMap<String, Object> para = new HashMap<>();
        para.put("KEY_HA_MPO_ADJUSTMENT_ONOFF", set.getOnOff());
        para.put("KEY_HA_MPO_ADJUSTMENT_VALUE", set.getAdjustmentValue());

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_MPO_ADJUSTMENT,
                LorvevelMessageID.HA_MPO_ADJUSTMENT_STATUS,
                para,
                callback);
        mLorvevelSDK.addFlow(flowObj);
    }

}
