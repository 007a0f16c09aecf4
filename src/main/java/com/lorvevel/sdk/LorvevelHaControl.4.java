package com.lorvevel.sdk;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.control.HAControl;
import com.lorvevel.sdk.api.message.LorvevelBeamformingSetting;
import com.lorvevel.sdk.api.message.LorvevelHaAEASetting;
import com.lorvevel.sdk.api.message.LorvevelHaAfcSetting;
import com.lorvevel.sdk.api.message.LorvevelHaCoarseUserEQInfo;
import com.lorvevel.sdk.api.message.LorvevelHaEQBand;
import com.lorvevel.sdk.api.message.LorvevelHaInrSetting;
import com.lorvevel.sdk.api.message.LorvevelHaSpecificModeSetting;
import com.lorvevel.sdk.api.message.LorvevelHaUserEQSetting;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;

import java.util.HashMap;

/**
 * Hearing-aid control front end. Each public get/set call only packages its arguments into a
 * FlowObj and queues it with mLorvevelSDK.addFlow; the matching package-private do* method runs
 * later, when the SDK dispatches that flow, and issues the request through mLorvevelHaMgr.
 */
public class LorvevelHaControl extends SDKBaseControl implements HAControl{

    LorvevelSDK mLorvevelSDK;
    LorvevelHaMgr mLorvevelHaMgr;

    String TAG = "LorvevelHaControl";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    final void doSetSpecificModeSetting(FlowObj obj){
        gLogger.d(TAG, "function = doSetSpecificModeSetting-begin");
        // The API is refused only when the device supports neither HA nor PSAP. Either capability
        // alone is enough, and the same gate appears at the top of every do* method here. When it
        // fails, the flow is cancelled with a message and no device request is made.
        if( !mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() &&
                !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            updateCancelResult(obj, "Device does not support this API.");
            return;
        }
        // The parameter is cast without a null check. If the flow was queued without this key,
        // getTable() below throws NullPointerException.
        LorvevelHaSpecificModeSetting setSpecificModeSetting = (LorvevelHaSpecificModeSetting)obj.getParameter().get("KEY_HA_SPECIFIC_MODE_TABLE");

        // A null table means only the mode index is switched, and getStatus() is ignored. With a
        // table, the index, status and every table field are written in one call.
        if(setSpecificModeSetting.getTable() == null) {
            mLorvevelHaMgr.setHaModeIndex(setSpecificModeSetting.getIndex());
        }else {
            mLorvevelHaMgr.setHaSpecificModeTable(setSpecificModeSetting.getIndex(),
                    setSpecificModeSetting.getStatus(),
                    setSpecificModeSetting.getTable().getLeftMFAOnOff(),
                    setSpecificModeSetting.getTable().getRightMFAOnOff(),
                    setSpecificModeSetting.getTable().getLeftLowCutOnOff(),
                    setSpecificModeSetting.getTable().getRightLowCutOnOff(),
                    setSpecificModeSetting.getTable().getNROnOff(),
                    setSpecificModeSetting.getTable().getNRLevel(),
                    setSpecificModeSetting.getTable().getBeamformingOnOff());
        }

        gLogger.d(TAG, "function = doSetSpecificModeSetting-end");
    }

    @Override
    public final void getAEASetting(LorvevelDeviceListener listener) {

        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_AEA_SETTING, LorvevelMessageID.HA_AEA_SETTING, listener);
        mLorvevelSDK.addFlow(obj);
    }

    final void doGetAeaSetting(FlowObj obj) {
        gLogger.d(TAG, "function = doGetAeaSetting-begin");
        if( !mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() &&
                !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            updateCancelResult(obj, "Device does not support this API.");
            return;
        }
        mLorvevelHaMgr.getAeaSetting();

        gLogger.d(TAG, "function = doGetAeaSetting-end");
    }

    @Override
    public final void setAEASetting(LorvevelHaAEASetting setting, LorvevelDeviceListener listener){
        HashMap<String, Object> para = new HashMap<String, Object>();

        para.put("KEY_HA_AEA_ONOFF", setting.getAeaOnOff());
        para.put("KEY_HA_AEA_NR_ONOFF", setting.getAeaNrOnOff());
        para.put("KEY_HA_AEA_NR_LEVEL", setting.getAeaNrLevel());
        para.put("KEY_HA_AEA_DETECTION_PERIOD", setting.getAeaDetectionPeriod());

        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_AEA_SETTING, LorvevelMessageID.HA_AEA_SETTING, para, listener);

        mLorvevelSDK.addFlow(obj);
    }

    final void doSetAeaSetting(FlowObj obj) {
        gLogger.d(TAG, "function = doSetAeaSetting-begin");
        if( !mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() &&
                !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            updateCancelResult(obj, "Device does not support this API.");
            return;
        }
        boolean aeaOnOff, aeaNrOnOff;
        int  aeaNrLevel, aeaDetectionPeriod;

        // These unboxing casts require setAEASetting to have stored exactly a Boolean or an
        // Integer under each key. A missing key gives NullPointerException, and a different boxed
        // type gives ClassCastException.
        aeaOnOff = (boolean)obj.getParameter().get("KEY_HA_AEA_ONOFF");
        aeaNrOnOff = (boolean)obj.getParameter().get("KEY_HA_AEA_NR_ONOFF");
        aeaNrLevel = (int)obj.getParameter().get("KEY_HA_AEA_NR_LEVEL");
        aeaDetectionPeriod = (int)obj.getParameter().get("KEY_HA_AEA_DETECTION_PERIOD");

        mLorvevelHaMgr.setAeaSetting(aeaOnOff,
                aeaNrOnOff,
                aeaNrLevel,
                aeaDetectionPeriod);

        gLogger.d(TAG, "function = doSetAeaSetting-end");

    }

    @Override
    public final void getWnrOnOff(LorvevelDeviceListener listener){
        // The read is queued under HEAR_THROUGH_SWITCH, while setWnrOnOff queues under
        // HA_WNR_SWITCH. Code that matches responses by message ID has to expect both.
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_WNR_ONOFF, LorvevelMessageID.HEAR_THROUGH_SWITCH, listener);
        mLorvevelSDK.addFlow(obj);
    }

    final void doGetWnrOnOff(FlowObj obj){
        gLogger.d(TAG, "function = doGetWnrOnOff-begin");
        if( !mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() &&
                !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            updateCancelResult(obj, "Device does not support this API.");
            return;
        }
        mLorvevelHaMgr.getWnrOnOff();
        gLogger.d(TAG, "function = doGetWnrOnOff-end");
    }

    @Override
    public final void setWnrOnOff(int setting, LorvevelDeviceListener listener){
        HashMap<String, Object> para = new HashMap<String, Object>();
        para.put("KEY_HA_WNR_ONOFF" , setting);
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_WNR_ONOFF, LorvevelMessageID.HA_WNR_SWITCH, para, listener);
        mLorvevelSDK.addFlow(obj);
    }

    final void doSetWnrOnOff(FlowObj obj){
        gLogger.d(TAG, "function = doSetWnrOnOff-begin");
        if( !mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() &&
                !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            updateCancelResult(obj, "Device does not support this API.");
            return;
        }
        int wnr_onoff;
        wnr_onoff = (int) obj.getParameter().get("KEY_HA_WNR_ONOFF");
        mLorvevelHaMgr.setWnrOnOff(wnr_onoff);
        gLogger.d(TAG, "function = doSetWnrOnOff-end");
    }

    @Override
    public final void getBeamformingSetting(LorvevelDeviceListener listener) {
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_BEAMFORMING_SETTING, LorvevelMessageID.HA_BEAMFORMING_SETTING, listener);
        mLorvevelSDK.addFlow(obj);
    }

    final void doGetBeamformingSetting(FlowObj obj){
        gLogger.d(TAG, "function = doGetBeamformingSetting-begin");
        if( !mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() &&
                !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            updateCancelResult(obj, "Device does not support this API.");
            return;
        }
        mLorvevelHaMgr.getBeamformingSetting();
        gLogger.d(TAG, "function = doGetBeamformingSetting-end");
    }

    @Override
    public final void setBeamformingSetting(LorvevelBeamformingSetting setting, LorvevelDeviceListener listener) {
        FlowObj obj;
        HashMap<String, Object> para = new HashMap<>();
        para.put("KEY_HA_BEAMFORMING_ONOFF", setting.getBeamformingOnOff());
        para.put("KEY_HA_BEAMFORMING_MODE_CONTROL_ONOFF", setting.getbeamformingModeControlOnOff());

        obj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_BEAMFORMING_SETTING, LorvevelMessageID.HA_BEAMFORMING_SETTING, para, listener);
        mLorvevelSDK.addFlow(obj);
    }

    final void doSetBeamformingSetting(FlowObj obj) {
        gLogger.d(TAG, "function = doSetBeamformingSetting-begin");
        if( !mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() &&
                !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            updateCancelResult(obj, "Device does not support this API.");
            return;
        }
        boolean beamformingOnOff, beamformingModeControlOnOff;
        beamformingOnOff = (boolean) obj.getParameter().get("KEY_HA_BEAMFORMING_ONOFF");
        beamformingModeControlOnOff = (boolean) obj.getParameter().get("KEY_HA_BEAMFORMING_MODE_CONTROL_ONOFF");
        mLorvevelHaMgr.setBeamformingSetting(beamformingOnOff, beamformingModeControlOnOff);

        gLogger.d(TAG, "function = doSetBeamformingSetting-end");
    }

    @Override
    public final void getAfcSetting(LorvevelDeviceListener listener) {
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_AFC_SETTING, LorvevelMessageID.HA_AFC_SETTING, listener);
        mLorvevelSDK.addFlow(obj);
    }

    final void doGetAfcSetting(FlowObj obj){
        gLogger.d(TAG, "function = doGetAfcSetting-begin");
        if( !mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() &&
                !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            updateCancelResult(obj, "Device does not support this API.");
            return;
        }
        mLorvevelHaMgr.getAfcSetting();
        gLogger.d(TAG, "function = doGetAfcSetting-end");
    }

    @Override
    public final void setAfcSetting(LorvevelHaAfcSetting setting, LorvevelDeviceListener listener) {
        HashMap<String, Object> para = new HashMap<>();
        para.put("KEY_HA_LEFT_AFC_ONOFF", setting.getLeftAfcOnOff());
        para.put("KEY_HA_RIGHT_AFC_ONOFF", setting.getRightAfcOnOff());

        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_AFC_SETTING, LorvevelMessageID.HA_AFC_SETTING, para, listener);
        mLorvevelSDK.addFlow(obj);
    }

    final void doSetAfcSetting(FlowObj obj){
        gLogger.d(TAG, "function = doSetAfcSetting-begin");
        if( !mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() &&
                !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            updateCancelResult(obj, "Device does not support this API.");
            return;
        }
        boolean leftAfcOnOff, rightAfcOtnOff;
        leftAfcOnOff = (boolean) obj.getParameter().get("KEY_HA_LEFT_AFC_ONOFF");
        rightAfcOtnOff = (boolean) obj.getParameter().get("KEY_HA_RIGHT_AFC_ONOFF");
        mLorvevelHaMgr.setAfcSetting(leftAfcOnOff, rightAfcOtnOff);

        gLogger.d(TAG, "function = doSetAfcSetting-end");
    }

    @Override
    public final void getInrSetting(LorvevelDeviceListener listener) {
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_INR_SETTING, LorvevelMessageID.HA_INR_SETTING, listener);
        mLorvevelSDK.addFlow(obj);
    }

    final void doGetInrSetting(FlowObj obj){
        gLogger.d(TAG, "function = doGetInrSetting-begin");
        if( !mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() &&
                !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            updateCancelResult(obj, "Device does not support this API.");
            return;
        }
        mLorvevelHaMgr.getInrSetting();
        gLogger.d(TAG, "function = doGetInrSetting-end");
    }

    @Override
    public final void setInrSetting(LorvevelHaInrSetting setting, LorvevelDeviceListener listener) {
        HashMap<String, Object> para = new HashMap<>();
        para.put("KEY_HA_LEFT_INR_ONOFF", setting.getLeftInrOnOff());
        para.put("KEY_HA_LEFT_INR_SENSITIVITY", setting.getLeftInrSensitivity());
        para.put("KEY_HA_LEFT_INR_INTENSITY", setting.getLeftInrIntensity());
        para.put("KEY_HA_RIGHT_INR_ONOFF", setting.getRightInrOnOff());
        para.put("KEY_HA_RIGHT_INR_SENSITIVITY", setting.getRightInrSensitivity());
        para.put("KEY_HA_RIGHT_INR_INTENSITY", setting.getRightInrIntensity());

        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_INR_SETTING, LorvevelMessageID.HA_INR_SETTING, para, listener);
        mLorvevelSDK.addFlow(obj);
    }

    final void doSetInrSetting(FlowObj obj) {
        gLogger.d(TAG, "function = doSetInrSetting-begin");
        if( !mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() &&
                !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            updateCancelResult(obj, "Device does not support this API.");
            return;
        }
        boolean leftInrOnOff, rightInrOnOff;
        int leftInrSensitivity, leftInrIntensity;
        int rightInrSensitivity, rightInrIntensity;

        leftInrOnOff = (boolean) obj.getParameter().get("KEY_HA_LEFT_INR_ONOFF");
        leftInrSensitivity = (int) obj.getParameter().get("KEY_HA_LEFT_INR_SENSITIVITY");
        leftInrIntensity = (int) obj.getParameter().get("KEY_HA_LEFT_INR_INTENSITY");
        rightInrOnOff = (boolean) obj.getParameter().get("KEY_HA_RIGHT_INR_ONOFF");
        rightInrSensitivity = (int) obj.getParameter().get("KEY_HA_RIGHT_INR_SENSITIVITY");
        rightInrIntensity = (int) obj.getParameter().get("KEY_HA_RIGHT_INR_INTENSITY");

        mLorvevelHaMgr.setInrSetting(leftInrOnOff, leftInrSensitivity, leftInrIntensity, rightInrOnOff, rightInrSensitivity, rightInrIntensity);

        gLogger.d(TAG, "function = doSetInrSetting-end");
    }

    @Override
    public final void getHaUserEQSetting(LorvevelDeviceListener listener) {
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_USER_EQ_SETTING, LorvevelMessageID.HA_EQ_INFO, listener);
        mLorvevelSDK.addFlow(obj);
    }

    final void doGetHaUserEQSetting(FlowObj obj){
        gLogger.d(TAG, "function = doGetHaUserEQSetting-begin");
        if( !mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() &&
                !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            updateCancelResult(obj, "Device does not support this API.");
            return;
        }
        mLorvevelHaMgr.getUserEQSetting();
        gLogger.d(TAG, "function = doGetHaUserEQSetting-end");
    }

    @Override
    public final void setHaUserEQSetting(LorvevelHaUserEQSetting userEQSetting, LorvevelDeviceListener listener) {

        HashMap<String, Object> para = new HashMap<>();

        para.put("KEY_HA_USER_EQ_LEFT_ONOFF", userEQSetting.getLeftOnOff());
        para.put("KEY_HA_USER_EQ_LEFT_OVERALL", userEQSetting.getLeftBand().getOverall());
        // The band maps are stored by reference, not copied. Changes the caller makes before the
        // flow runs are what get sent. getLeftBand() and getRightBand() are dereferenced here, so
        // a null band throws in the caller's thread instead of being cancelled later.
        para.put("KEY_HA_USER_EQ_LEFT_BANDS", userEQSetting.getLeftBand().getBands());

        para.put("KEY_HA_USER_EQ_RIGHT_ONOFF", userEQSetting.getRightOnOff());
        para.put("KEY_HA_USER_EQ_RIGHT_OVERALL", userEQSetting.getRightBand().getOverall());
        para.put("KEY_HA_USER_EQ_RIGHT_BANDS", userEQSetting.getRightBand().getBands());


        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_USER_EQ_SETTING, LorvevelMessageID.HA_EQ_INFO, para, listener);
        mLorvevelSDK.addFlow(obj);
    }

    final void doSetHaUserEQSetting(FlowObj obj){
        gLogger.d(TAG, "function = doSetHaUserEQSetting-begin");
        if( !mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() &&
                !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            updateCancelResult(obj, "Device does not support this API.");
            return;
        }
        boolean leftOnOff, rightOnOff;
        int leftOverall, rightOverall;
        HashMap<Integer, Integer> leftbands;
        HashMap<Integer, Integer> rightbands;

        leftOnOff = (boolean)obj.getParameter().get("KEY_HA_USER_EQ_LEFT_ONOFF");
        leftOverall = (int)obj.getParameter().get("KEY_HA_USER_EQ_LEFT_OVERALL");
        // This is an unchecked cast. Each map must really be HashMap<Integer, Integer>, or the
        // failure only appears where setUserEQSetting reads its entries.
        leftbands = (HashMap<Integer, Integer>)obj.getParameter().get("KEY_HA_USER_EQ_LEFT_BANDS");
        rightOnOff = (boolean)obj.getParameter().get("KEY_HA_USER_EQ_RIGHT_ONOFF");
        rightOverall = (int)obj.getParameter().get("KEY_HA_USER_EQ_RIGHT_OVERALL");
        rightbands = (HashMap<Integer, Integer>)obj.getParameter().get("KEY_HA_USER_EQ_RIGHT_BANDS");

        mLorvevelHaMgr.setUserEQSetting(leftOnOff
                ,leftOverall
                ,leftbands
                ,rightOnOff
                ,rightOverall
                ,rightbands);

        gLogger.d(TAG, "function = doSetHaUserEQSetting-end");
    }

    @Override
    public final void getHaCoarseUserEQInfo(LorvevelDeviceListener listener) {
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_COARSE_USER_EQ_SETTING, LorvevelMessageID.HA_COARSE_EQ_INFO, listener);
        mLorvevelSDK.addFlow(obj);
    }

    final void doGetHaCoarseUserEQSetting(FlowObj obj){
        gLogger.d(TAG, "function = doGetHaCoarseUserEQSetting-begin");
        if( !mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() &&
                !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            updateCancelResult(obj, "Device does not support this API.");
            return;
        }
        // This issues the same getUserEQSetting request as doGetHaUserEQSetting. The two differ
        // only in the flow type and message ID they were queued with.
        mLorvevelHaMgr.getUserEQSetting();
        gLogger.d(TAG, "function = doGetHaCoarseUserEQSetting-end");
    }

    @Override
    public final void setHaCoarseUserEQInfo(LorvevelHaCoarseUserEQInfo info, LorvevelDeviceListener listener) {
        HashMap<String, Object> para = new HashMap<>();
        // The whole info object is queued rather than its fields, so band extraction and
        // conversion happen at execution time, after the capability check.
        para.put("KEY_HA_COARSE_USER_EQ_INFO", info);

        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_COARSE_USER_EQ_SETTING, LorvevelMessageID.HA_COARSE_EQ_INFO, para, listener);
        mLorvevelSDK.addFlow(obj);
    }

    final void doSetHaCoarseUserEQSetting(FlowObj obj){
        gLogger.d(TAG, "function = doSetHaCoarseUserEQSetting-begin");
        if( !mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() &&
                !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            updateCancelResult(obj, "Device does not support this API.");
            return;
        }
        LorvevelHaCoarseUserEQInfo info;

        info = (LorvevelHaCoarseUserEQInfo) obj.getParameter().get("KEY_HA_COARSE_USER_EQ_INFO");

        LorvevelHaEQBand[] leftBands = info.getCoarseUserEQ().getLeftBand().getBands();
        LorvevelHaEQBand[] rightBands = info.getCoarseUserEQ().getRightBand().getBands();
        HashMap<Integer, Integer> leftGainMap = new HashMap<>();
        HashMap<Integer, Integer> rightGainMap = new HashMap<>();
        // Collect the 16 coarse bands per side, then let the HA lib expand them to the 50-band gain table
        for (int i = 0; i<16; i++){
            leftGainMap.put((int)leftBands[i].getFreq(), (int)leftBands[i].getGain());
            rightGainMap.put((int)rightBands[i].getFreq(), (int)rightBands[i].getGain());
        }
        HashMap<Integer, Integer> lGain50 = mLorvevelHaMgr.convertGain16to50(leftGainMap);
        HashMap<Integer, Integer> rGain50 = mLorvevelHaMgr.convertGain16to50(rightGainMap);

        // convertGain16to50 signals failure by returning null. If either side fails, nothing is
        // sent, so the left ear is never updated without the right one.
        if(lGain50 == null || rGain50 == null){
            gLogger.d(TAG, "error = "+"coarseUserEQSetting: HA EQ Lib convertGain16to50 fail.");
            // This cancels mLorvevelSDK.mRunningFlow, not the obj parameter that every other check
            // here uses. It reaches the right flow only while the flow being executed is the one
            // the SDK holds as running.
            updateCancelResult(mLorvevelSDK.mRunningFlow, "coarseUserEQSetting: HA EQ Lib convertGain16to50 fail.");
            return;
        }

        // The on/off flags and overall gains come straight from the coarse info. Only the band
        // maps are replaced by the converted 50-entry tables, so the device receives the same
        // argument shape as doSetHaUserEQSetting.
        mLorvevelHaMgr.setUserEQSetting(info.getCoarseUserEQ().getLeftOnOff()
                ,info.getCoarseUserEQ().getLeftBand().getOverall()
                , lGain50
                ,info.getCoarseUserEQ().getRightOnOff()
                ,info.getCoarseUserEQ().getRightBand().getOverall()
                ,rGain50);
        gLogger.d(TAG, "function = doSetHaCoarseUserEQSetting-end");
    }



    @Override
    public final void getSpeakerRefTable(LorvevelDeviceListener listener){
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_SPEAKER_REF_TABLE, LorvevelMessageID.HA_SPEAKER_REF_TABLE, listener);
        mLorvevelSDK.addFlow(obj);
    }

    final void doGetSpeakerRefTable(FlowObj obj) {
        gLogger.d(TAG, "function = doGetSpeakerRefTable-begin");
        if( !mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() &&
                !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            updateCancelResult(obj, "Device does not support this API.");
            return;
        }
        mLorvevelHaMgr.getSpeakerRefTable();

        gLogger.d(TAG, "function = doGetSpeakerRefTable-end");
    }

    @Override
    public final void getPuretoneGenerator(LorvevelDeviceListener listener) {
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_PURETONE_GENERATOR, LorvevelMessageID.HA_PURETONE, listener);
        mLorvevelSDK.addFlow(obj);
    }

}
