package com.lorvevel.sdk;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libmmi158x.LorvevelMmiListener158x;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libmmi158x.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelOTAInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfoMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.DeviceType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AB158xDeviceControl extends SDKBaseControl implements LorvevelDeviceControl
        , LorvevelMmiListener, LorvevelMmiListener1568, LorvevelMmiListener158x, LorvevelAncListener {
    protected String TAG = AB158xDeviceControl.class.getSimpleName();

    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    LorvevelSDK mLorvevelSDK;
    LorvevelAncSettings mSdkAncSettings;

    LorvevelMmiMgr mLorvevelMmiMgr;
    LorvevelMmiMgr1568 mLorvevelMmiMgr1568;
    LorvevelMmiMgr158x mLorvevelMmiMgr158x;

    volatile boolean mIsPartnerExisting;
    volatile boolean mIsAgentRight;
    volatile boolean mIsSetPartnerMultiAi;
    volatile int mSetAiIndex;

    public final void doSetFindMyBuds(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetFindMyBuds-begin");

        HashMap<String, Object> para = flowObj.getParameter();
        int device = (Integer) para.get("DEVICE_CHANNEL");
        int behavior = (Integer) para.get("BEHAVIOR");

        // map the requested channel to the device parameter of findMe
        byte deviceParam = 0x00;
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
        double gain = (double) para.get("ANC_PASSTHRU_GAIN");
        int ancSyncMode = (int) para.get("ANC_SYNC_MODE");

        byte sync_mode = 0;
        if ( ancSyncMode != -1 ) {
            sync_mode = (byte) ancSyncMode;
        } else {
            sync_mode = (byte) 0xFF;
        }
        short gainTemp = (short) (gain * 100);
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

        mLorvevelMmiMgr.getAncStatus();
        mLorvevelMmiMgr.getPassThruGain();

        gLogger.d(TAG, "function = doGetAncSettings-end");
    }

    @Override
    public final void setAncSetting(LorvevelAncSettings settings
            , boolean saveOrNot
            , LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setAncSetting-begin");

        int ancSyncMode = -1;
        if ( mLorvevelSDK.gFeatureCapabilities.isAncSyncModeSupport() == true ) {
            gLogger.d(TAG, "use new fw, setSyncMode(2)");
            ancSyncMode = 2;
        }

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
        int selectedPassThurFilter = (int) para.get("ANC_PASSTHRU_FILTER");
        double gain = (double) para.get("ANC_PASSTHRU_GAIN");

        boolean saveOrNotTmp = (boolean) para.get("ANC_SAVE_OR_NOT");
        int ancModeTmp = (int) para.get("ANC_FILTER_MODE");
        int ancSyncMode = (int) para.get("ANC_SYNC_MODE");

        mSdkAncSettings.setSaveOrNot(saveOrNotTmp);
        mSdkAncSettings.setAncMode(ancModeTmp);

        int cusFilter = -1;
        // also stores the settings used when saving to NV
        cusFilter = queryLorvevelFilterAndSetSetting(selectedPassThurFilter, gain);

        byte sync_mode = 0;
        if ( ancSyncMode != -1 ) {
            sync_mode = (byte) ancSyncMode;
        } else {
            sync_mode = (byte) 0xFF;
        }
        if ( 0 == cusFilter ) {
            mLorvevelMmiMgr.turnAncOff(sync_mode);
            return;
        } else {
            if ( saveOrNotTmp == true ) {
                readAncNV();
            }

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
        mLorvevelMmiMgr1568.getAncData();
    }

    protected final void saveAncSettingToNv() {
        gLogger.d(TAG, "function = saveAncSettingToNv");
        // generate nvdm ANC data to write back
        byte[] nvdm = generateWriteBackAncData();
        mLorvevelMmiMgr.saveAncData(nvdm, mIsPartnerExisting, 0xe1e0);
    }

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

    protected final int queryLorvevelFilterAndSetSetting(int uiFilterIndex, double gain) {
        int returnedFilter = 0;
        double ancGain = mSdkAncSettings.getAncGain();
        double passThruGain = mSdkAncSettings.getPassthruGain();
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

        mSetAiIndex = (int) flowObj.getParameter().get("MULTIAI");
        gLogger.d(TAG, "variable = Ai index: " + mSetAiIndex);

        if (mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS && false == mIsPartnerExisting) {
            updateCancelResult(flowObj, "Partner is not found.");
            gLogger.d(TAG, "error = " + "doSetMultiAiStatus: " + "Partner is not found.");
            gLogger.d(TAG, "function = doSetMultiAiStatus-end");
            return;
        }

        mIsSetPartnerMultiAi = false;
        mLorvevelMmiMgr.setVaIndex((byte) mSetAiIndex, mIsPartnerExisting);

        gLogger.d(TAG, "function = doSetMultiAiStatus-end");
    }

    // gesture
    @Override
    public final void getGestureStatus(int longTouchNumber, LorvevelDeviceListener listener) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("GESTURE", longTouchNumber);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, map, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetGestureStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetGestureStatus-begin");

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

        if (255 == reqGestureNum) {
            KeyActionInfo.clearToSetGestureSetting();
        } else {
            gLogger.d(TAG, "variable = mIsAgentRight: " + mIsAgentRight);
            if ((false == mIsPartnerExisting && true == mIsAgentRight && 253 == reqGestureNum)
                    || (false == mIsPartnerExisting && false == mIsAgentRight && 254 == reqGestureNum)) {
                gLogger.d(TAG, "error = " + "flowObj: " + "ResetGestureInfo to partner; but partner does not exist.");
                updateCancelResult(flowObj, "ResetGestureInfo to partner; but partner does not exist.");
                return;
            } else {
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
        mLorvevelMmiMgr158x.setKeyMap(true, mIsPartnerExisting);

        gLogger.d(TAG, "function = doResetGestureStatus-end");
    }

    @Override
    public final void setGestureStatus(List<LorvevelGestureSettings> gestureInfoList, LorvevelDeviceListener listener) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("GESTURELIST", gestureInfoList);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, map, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

}
