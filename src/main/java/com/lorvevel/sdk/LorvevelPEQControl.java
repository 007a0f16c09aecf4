/*
 * Drives parametric EQ on one connected device by turning public requests into queued flows and
 * carrying each one through a multi-step exchange with a PEQ manager. The public methods only pack
 * parameters into a FlowObj and queue it. The SDK later calls execFlow, which hands the flow to a
 * do* method that sends the first manager command. The manager answers through the single
 * listener, which sends the next command or builds the final message for updateResult;
 * updateResult delivers it on a new thread and starts the next queued flow. State shared across
 * steps includes mEqSettingList, which the get-all flow fills and which set and replace read back,
 * mTmpEqSettings, and the fields that carry replace and reset parameters between callbacks.
 */
package com.lorvevel.sdk;

import static com.lorvevel.sdk.api.utils.LorvevelStatusCode.STATUS_CANCEL;
import static com.lorvevel.sdk.api.utils.LorvevelStatusCode.STATUS_FAIL;
import static com.lorvevel.sdk.api.utils.LorvevelStatusCode.STATUS_SUCCESS;
import static com.lorvevel.sdk.api.utils.LorvevelStatusCode.STATUS_TIMEOUT;

import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libpeq.LorvevelPeqListener;
import com.lorvevel.libpeq.LorvevelPeqMgr;
import com.lorvevel.libpeq.constant.Rate;
import com.lorvevel.libpeq.model.AudioPathRecord;
import com.lorvevel.libpeq.model.PeqBandInfo;
import com.lorvevel.libpeq.model.PeqUiDataStru;
import com.lorvevel.libpeq.model.PeqUiExtDataStru;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.control.PEQControl;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEQPayload;
import com.lorvevel.sdk.api.message.LorvevelEQSettings;
import com.lorvevel.sdk.api.message.LorvevelEQStatusMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LorvevelPEQControl extends SDKBaseControl implements PEQControl {
    String TAG = "LorvevelPEQControl";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    LorvevelSDK mLorvevelSDK;
    AbstractHost mAbstractHost;
    LorvevelConnector mLorvevelConnector;
    LorvevelDevice mLorvevelDevice;
    /**
     * Device address used to look up the host and to build the manager in the constructor.
     */
    String mTargetAddr;
    /**
     * Sends every device command; its gMgrPeqData holds the EQ records read from the device, which
     * all index lookups in this class go through.
     */
    LorvevelPeqMgr mLorvevelPeqMgr;
    /**
     * One-based record index the device reports as running, refreshed after GetEqSetting,
     * SetPEQGroupIdx and UpdateAndSave; -1 until the first read. It is volatile because the
     * listener writes it and worker threads read it.
     */
    volatile int mRunningEqIndex = -1;
    /**
     * Record count from the last group read; getAllEqPayload compares the cache size against it to
     * decide whether records remain.
     */
    volatile int mTotalEqCount = -1;
    /**
     * Setting being built by OnLoadPeqUiData and OnLoadPeqUiExtData, or picked by doSetEQSettings,
     * and reported once the flow's last action completes.
     */
    private LorvevelEQSettings mTmpEqSettings;
    /**
     * Save flag of the current set flow; it is passed to UpdateAndSavePeqData and decides whether
     * a new custom entry joins the cache.
     */
    private boolean mTmpSaveOrNot = false;
    /**
     * Cache of settings in record order, so position i matches record index i+1; doGetEQSettings
     * clears it at the start of a get-all flow.
     */
    private LinkedList<LorvevelEQSettings> mEqSettingList = new LinkedList<>();
    /**
     * Preset index passed from doResetEQSettings to OnLoadBackupPeqSubContent, which runs after
     * the backup read completes.
     */
    private int mPresetIndex;
    /**
     * Replace parameters kept for UpdateUiExtData, the last step of the replace chain, which
     * rearranges the cache.
     */
    private int mCategoryIdFrom, mCategoryIdTo;

    /**
     * Keys of the FlowObj parameter map; the public methods write them and the do* methods read
     * them back with casts to the types stored.
     */
    private final String KEY_CATEGORY_ID = "CategoryId";
    private final String KEY_PAYLOAD = "Payload";
    private final String KEY_SAVE_OR_NOT = "SaveOrNot";
    private final String KEY_CATEGORY_ID_TO = "CategoryIdTo";

    /**
     * Device offset of the replace source record, or -1 when it has none; the ReplacePEQSetting
     * and ReadUiExtData steps both use it.
     */
    private int mReplaceEqNvOffset = -1;
    /**
     * Record index of the replace target; it is written as the payload ID into the source's ext
     * data.
     */
    private int mEqIndexReplaceTo = -1;

    private boolean isUpdateSubsetOk = false;
    /**
     * Single listener for every manager event; each callback checks the running flow and either
     * issues the next command or ends the flow through updateResult.
     */
    private LorvevelPeqListener mLorvevelPeqListener = new LorvevelPeqListener() {
        // Dispatches on the action just completed; a null action or no running flow ends the call
        // early, because there is no flow to advance or report to.
        @Override
        public void OnActionCompleted(LorvevelPeqMgr.Action action){
            gLogger.d(TAG, "function = OnActionCompleted");
            if (action == null) {
                gLogger.d(TAG, "state = action is null");
                return;
            } else {
                gLogger.d(TAG, "state = OnActionCompleted: "+action);
            }

            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mLorvevelSDK.mRunningFlow is null");
                return;
            }

            switch (action) {
                // UI data finished loading: in get-all, OnLoadPeqUiData has already appended the
                // loaded custom record, so getAllEqPayload resumes after it; in get-running, the
                // assembled mTmpEqSettings is the result.
                case LoadUiData:
                    switch (mLorvevelSDK.mRunningFlow.getFlowEnum()) {
                        case GET_ALL_EQ_SETTINGS:
                            getAllEqPayload();
                            break;
                        case GET_RUNNING_EQ_SETTINGS:
                            LinkedList<LorvevelEQSettings> tmpEqSettingList = new LinkedList<>();
                            tmpEqSettingList.add(mTmpEqSettings);

                            LorvevelEQStatusMsg lorvevelEQStatusMsg = new LorvevelEQStatusMsg(tmpEqSettingList);
                            if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_EQ_SETTINGS) {
                                lorvevelEQStatusMsg.setMessageId(LorvevelMessageID.PEQ_INFO);
                            } else {
                                lorvevelEQStatusMsg.setMessageId(LorvevelMessageID.RUNNING_PEQ_STATUS);
                            }

                            updateResult(STATUS_SUCCESS, lorvevelEQStatusMsg);
                            break;
                    }
                    break;
                // Reset finished; success is reported with no message object.
                case ResetPEQSetting:
                    LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                    lorvevelBaseMsg.setMessageId(LorvevelMessageID.REPLACE_EQ_STATUS);
                    updateResult(STATUS_SUCCESS, null);
                    break;
                // Group read finished: the record count and running index are refreshed first,
                // since both branches below depend on them.
                case GetEqSetting:
                    mLorvevelPeqMgr.getPeqDefaultGroupNum(); // Read total eq size
                    mTotalEqCount = mLorvevelPeqMgr.gMgrPeqData.getEqRecordSize();
                    mRunningEqIndex = mLorvevelPeqMgr.getPEQIdx();
                    switch (mLorvevelSDK.mRunningFlow.getFlowEnum()) {
                        case GET_ALL_EQ_SETTINGS:
                            getAllEqPayload();
                            break;
                        case GET_RUNNING_EQ_SETTINGS:
                            // Records are zero-based and mRunningEqIndex is one-based, so running
                            // index 3 reads record 2.
                            AudioPathRecord audioPathRecord = mLorvevelPeqMgr.gMgrPeqData.getEqRecord(mRunningEqIndex-1);
                            // With no record at that index, the running index itself becomes the
                            // category id, and status is 1 because it equals mRunningEqIndex.
                            if (audioPathRecord == null) {
                                LorvevelEQSettings lorvevelEQSettings = generatePresetEqSetting(mRunningEqIndex);
                                LinkedList<LorvevelEQSettings> lorvevelEQSettingsList = new LinkedList<>();
                                lorvevelEQSettingsList.add(lorvevelEQSettings);

                                LorvevelEQStatusMsg lorvevelEQStatusMsg = new LorvevelEQStatusMsg(lorvevelEQSettingsList);
                                lorvevelEQStatusMsg.setMessageId(LorvevelMessageID.RUNNING_PEQ_STATUS);
                                updateResult(STATUS_SUCCESS, lorvevelEQStatusMsg);
                            } else {
                                // Category ids above 100 are custom and need their band data read
                                // from the device at the record's offset; the LoadUiData
                                // completion then reports mTmpEqSettings. Presets carry only
                                // category and status.
                                if (audioPathRecord.catID > 100) {
                                    getCustomEqPayload(audioPathRecord.offset);
                                } else {
                                    LorvevelEQSettings lorvevelEQSettings = generatePresetEqSetting(audioPathRecord.catID);
                                    LinkedList<LorvevelEQSettings> lorvevelEQSettingsList = new LinkedList<>();
                                    lorvevelEQSettingsList.add(lorvevelEQSettings);

                                    LorvevelEQStatusMsg lorvevelEQStatusMsg = new LorvevelEQStatusMsg(lorvevelEQSettingsList);
                                    lorvevelEQStatusMsg.setMessageId(LorvevelMessageID.RUNNING_PEQ_STATUS);
                                    updateResult(STATUS_SUCCESS, lorvevelEQStatusMsg);
                                }
                            }
                            break;
                    }
                    break;
                // Both actions end a set flow: the count and running index are refreshed, then the
                // setting chosen by doSetEQSettings is reported as PEQ_INFO.
                case SetPEQGroupIdx:
                case UpdateAndSave:
                    mLorvevelPeqMgr.getPeqDefaultGroupNum(); // Read total eq size
                    mTotalEqCount = mLorvevelPeqMgr.gMgrPeqData.getEqRecordSize();
                    mRunningEqIndex = mLorvevelPeqMgr.getPEQIdx();

                    LinkedList<LorvevelEQSettings> tmpEqSettingList = new LinkedList<>();
                    tmpEqSettingList.add(mTmpEqSettings);

                    LorvevelEQStatusMsg lorvevelEQStatusMsg = new LorvevelEQStatusMsg(tmpEqSettingList);
                    lorvevelEQStatusMsg.setMessageId(LorvevelMessageID.PEQ_INFO);
                    updateResult(STATUS_SUCCESS, lorvevelEQStatusMsg);
                    break;
                // Second replace step: read the source record's ext data at the offset saved by
                // doReplaceEQSettings; completion arrives as ReadUiExtData.
                case ReplacePEQSetting:
                    mLorvevelPeqMgr.readUiExtData(mReplaceEqNvOffset, getTargetDeviceEnum());
                    break;
                // Third replace step: the ext data backed up by the previous read gets the target
                // index as payload ID and is written back; completion arrives as UpdateUiExtData.
                case ReadUiExtData:
                    PeqUiExtDataStru peqUiExtDataStru = mLorvevelPeqMgr.gMgrPeqData.getBackupPeqUiExtStru();
                    peqUiExtDataStru.setPayloadID(mEqIndexReplaceTo);
                    mLorvevelPeqMgr.updateUiExtData(mReplaceEqNvOffset, peqUiExtDataStru, getTargetDeviceEnum());
                    break;
                // Last replace step mirrors the device change in the cache, so both categories
                // must already be cached; a missing one yields -1 and get throws. Example: [A, B,
                // C] replacing A by C gives indexFrom 0 and indexTo 2, set makes [A, B, A],
                // remove(0) leaves [B, A], and A's payload index becomes 3.
                case UpdateUiExtData:
                    int indexFrom = getLorvevelEQSettingIndex(mCategoryIdFrom);
                    int indexTo = getLorvevelEQSettingIndex(mCategoryIdTo);
                    LorvevelEQSettings from_EqSetting = mEqSettingList.get(indexFrom);
                    LorvevelEQSettings to_EqSetting = mEqSettingList.get(indexTo);
                    //0: EQ setting not in use // 1: EQ setting presently in use
                    if (to_EqSetting.getStatus() == 1){
                        from_EqSetting.setStatus(1);
                    }
                    // Payload index is one-based, so cache position 2 is stored as 3.
                    from_EqSetting.getEqPayload().setIndex(indexTo+1);
                    mEqSettingList.set(indexTo, from_EqSetting);
                    mEqSettingList.remove(indexFrom);

                    LinkedList<LorvevelEQSettings> eqSettingList = new LinkedList<>();
                    eqSettingList.addAll(mEqSettingList);

                    LorvevelBaseMsg lorvevelBaseMsgU = new LorvevelBaseMsg();
                    lorvevelBaseMsgU.setMessageId(LorvevelMessageID.RESET_EQ_STATUS);
                    updateResult(STATUS_SUCCESS, lorvevelBaseMsgU);
                    break;
            }
        }
        // Any failed action ends the running flow with STATUS_FAIL; the message carries the flow's
        // message ID, or is null when no flow is running, and updateResult still starts the next
        // flow either way.
        @Override
        public void OnActionError(LorvevelPeqMgr.Action action){
            gLogger.d(TAG, "function = OnActionError: "+action);
            LorvevelBaseMsg lorvevelBaseMsg = null;
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
            } else {
                gLogger.d(TAG, "state = RunningFlow: "+mLorvevelSDK.mRunningFlow.getFlowEnum());
                lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(mLorvevelSDK.mRunningFlow.getMsgID());
            }
            updateResult(STATUS_FAIL, lorvevelBaseMsg);
        }
        // Band data for one custom record; null fails the flow. In get-all, records load in order,
        // so the new entry's record index is the cache size plus one and it is appended right
        // away; otherwise it is the running record, marked status 1.
        @Override
        public void OnLoadPeqUiData(PeqUiDataStru peqUiDataStru){
            gLogger.d(TAG, "function = OnLoadPeqUiData");
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            if (peqUiDataStru == null) {
                updateResult(STATUS_FAIL, null);
                return;
            } else {
                if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ALL_EQ_SETTINGS) {
                    // Example: with two entries cached, index is 3, which reads record 2 in
                    // generateCustomEqSetting.
                    final int index = mEqSettingList.size() + 1;
                    mTmpEqSettings = generateCustomEqSetting(index, peqUiDataStru);
                    mEqSettingList.add(mTmpEqSettings);
                } else {
                    mTmpEqSettings = generateCustomEqSetting(mRunningEqIndex, peqUiDataStru);
                    mTmpEqSettings.setStatus(1);
                }


            }
        }
        // Completes the mTmpEqSettings that OnLoadPeqUiData just created, so that callback must
        // run first or the dereference below fails. In get-all, the same object is already in the
        // cache, so the cached entry is updated too.
        @Override
        public void OnLoadPeqUiExtData(PeqUiExtDataStru peqUiExtDataStru){
            gLogger.d(TAG, "function = OnLoadPeqUiExtData");
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            if (peqUiExtDataStru == null) {
                updateResult(STATUS_FAIL, null);
                return;
            } else {
                mTmpEqSettings.setCategoryId(peqUiExtDataStru.getCategoryID());
                mTmpEqSettings.getEqPayload().setIndex(peqUiExtDataStru.getPayloadID());
                mTmpEqSettings.getEqPayload().setSampleRate(peqUiExtDataStru.getSampleRate());
                // getAllSampleRates reads a value below Rate.R8's rate as a bitmask and anything
                // else as a rate in Hz.
                int[] allSampleRates = getAllSampleRates(mTmpEqSettings.getEqPayload().getSampleRate());
                mTmpEqSettings.getEqPayload().setAllSampleRates(allSampleRates);
                //sample rate given as a bitmask: default to 44.1k, or the extra rate when three are listed
                if (peqUiExtDataStru.getSampleRate() < Rate.R8.getSampleRateValue()) {
                    // Example: if the expanded list is 44100, 48000 and 96000, the default becomes
                    // 96000; for any other list length it stays 44100.
                    int defaultSampleRate = Rate.R441.getSampleRateValue();
                    if (allSampleRates.length == 3){
                        for (int sampleRate: allSampleRates){
                            if (sampleRate != Rate.R441.getSampleRateValue() &&
                                    sampleRate != Rate.R48.getSampleRateValue()){
                                defaultSampleRate = sampleRate;
                                break;
                            }
                        }
                    }
                    mTmpEqSettings.getEqPayload().setSampleRate(defaultSampleRate);
                }
                // The device stores one master gain, so it is copied into both left and right;
                // calibration is fixed at 0.
                mTmpEqSettings.getEqPayload().setBandCount(peqUiExtDataStru.getBandCount());
                mTmpEqSettings.getEqPayload().setLeftGain((float) peqUiExtDataStru.getMasterGain());
                mTmpEqSettings.getEqPayload().setRightGain((float) peqUiExtDataStru.getMasterGain());
                mTmpEqSettings.getEqPayload().setCalibration(0);

                gLogger.d(TAG, "state = CategoryId: "+mTmpEqSettings.getCategoryId());
                gLogger.d(TAG, "state = BandCount: "+mTmpEqSettings.getEqPayload().getBandCount());
                gLogger.d(TAG, "state = LeftGain: "+mTmpEqSettings.getEqPayload().getLeftGain());
            }
        }
        // Second reset step: once the backup subset is read, the device is reset to the preset
        // index stored by doResetEQSettings; completion arrives as ResetPEQSetting.
        @Override
        public void OnLoadBackupPeqSubContent() {
            gLogger.d(TAG, "function = OnLoadBackupPeqSubContent");

            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            mLorvevelPeqMgr.resetPeqSubsetContent(mPresetIndex, getTargetDeviceEnum());
        }
        // Ends the running flow with STATUS_TIMEOUT; the timeout itself is set per flow in the do*
        // methods, 2000 or 10000 ms.
        @Override
        public void OnResponseTimeout(String s) {
            gLogger.d(TAG, "function = onResponseTimeout: "+s);
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(mLorvevelSDK.mRunningFlow.getMsgID());
            gLogger.d(TAG, "state = RunningFlow: "+mLorvevelSDK.mRunningFlow.getFlowEnum());
            updateResult(STATUS_TIMEOUT, lorvevelBaseMsg);
        }
    };


    /**
     * Builds the manager for the connector's device: BLE and LEA get a GATT link parameter with
     * the related device address, every other protocol gets SPP. The listener is registered under
     * TAG so that manager events reach this class.
     */
    public LorvevelPEQControl(LorvevelSDK lorvevelSDK, LorvevelConnector lorvevelConnector) {
        mLorvevelSDK = lorvevelSDK;
        mLorvevelConnector = lorvevelConnector;
        mLorvevelDevice = lorvevelConnector.getDevice();
        mTargetAddr = mLorvevelDevice.getTargetAddr();
        mAbstractHost = mLorvevelConnector.getLorvevelLinker().getHost(mTargetAddr);
        LinkParam param;
        if (mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE || mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) {
            param = new GattLinkParam(mLorvevelDevice.getTargetAddr());
            ((GattLinkParam) param).setRelatedAddress(mLorvevelDevice.getRelatedDeviceMAC());

        } else {
            param = new SppLinkParam(mLorvevelDevice.getTargetAddr());
        }
        mLorvevelPeqMgr = new LorvevelPeqMgr(mTargetAddr, mAbstractHost, param);

        mLorvevelPeqMgr.addListener(TAG, mLorvevelPeqListener);
        mLorvevelPeqMgr.setMgrStopWhenFail(true);

    }

    public final LorvevelDevice getDevice() {
            return mLorvevelDevice;
    }

    /**
     * Delivers the result on a fresh thread, so listener code never runs inside updateResult's
     * locked section. Read flows go to onGlobalRead and then onRead, change flows to
     * onGlobalChanged and then onChanged, and any other flow kind gets no callback. The flow
     * object is captured as a parameter, so the callback reaches the finishing flow even after
     * runNextFlow replaces mRunningFlow. Listener exceptions are logged and dropped.
     */
    private void doCallbackByThread(final FlowObj resultFlowObj, final LorvevelStatusCode code, final LorvevelBaseMsg msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    switch (resultFlowObj.getFlowEnum()) {
                        case GET_ALL_EQ_SETTINGS:
                        case GET_RUNNING_EQ_SETTINGS:
                            LorvevelPEQControl.this.onGlobalRead(code, msg);
                            gLogger.d(TAG, "state = updateOnRead: " + resultFlowObj.getFlowEnum());
                            resultFlowObj.getListener().onRead(code, msg);
                            break;
                        case SET_EQ_SETTINGS:
                        case REPLACE_EQ_SETTINGS:
                        case RESET_EQ_SETTINGS:
                            LorvevelPEQControl.this.onGlobalChanged(code, msg);
                            gLogger.d(TAG, "state = updateOnChanged: " + resultFlowObj.getFlowEnum() );
                            resultFlowObj.getListener().onChanged(code, msg);
                            break;
                    }
                } catch (final Exception e) {
                    gLogger.e(e);
                }
            }
        }).start();
    }

    /**
     * Tries the SDK's lock at once, then waits up to 3000 ms. Without the lock, or with no running
     * flow, no callback is sent. The lock is released in finally only if this thread holds it, and
     * runNextFlow is called in every case, so a failed or skipped delivery never stalls the queue.
     */
    private void updateResult(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        gLogger.d(TAG, "function = updateResult");
        gLogger.d(TAG, "result = "+new Gson().toJson(msg));
        try {
            if(mLorvevelSDK.gFairLocker.tryLock() || mLorvevelSDK.gFairLocker.tryLock(3000L, TimeUnit.MILLISECONDS)){
                if(mLorvevelSDK.mRunningFlow != null) {
                    doCallbackByThread(mLorvevelSDK.mRunningFlow,code,msg);
                }
            }
        } catch (final Exception e) {
            gLogger.e(e);
        } finally {
            if (mLorvevelSDK.gFairLocker.isHeldByCurrentThread()) mLorvevelSDK.gFairLocker.unlock();
        }
        mLorvevelSDK.runNextFlow();
    }

    /**
     * Called by the SDK to start a queued flow; it returns true for the five EQ flow kinds handled
     * here and false for any other.
     */
    @Override
    final boolean execFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = execFlow");
        gLogger.d(TAG, "variable = "+new Gson().toJson(flowObj));
        switch (flowObj.getFlowEnum()) {
            case GET_ALL_EQ_SETTINGS:
            case GET_RUNNING_EQ_SETTINGS:
                doGetEQSettings(flowObj);
                return true;
            case SET_EQ_SETTINGS:
                doSetEQSettings(flowObj);
                return true;
            case REPLACE_EQ_SETTINGS:
                doReplaceEQSettings(flowObj);
                return true;
            case RESET_EQ_SETTINGS:
                doResetEQSettings(flowObj);
                return true;
        }
        return false;
    }

    /**
     * Only queues the request; the full cache arrives later through the listener's onRead as a
     * PEQ_INFO message.
     */
    @Override
    public final void getAllEQSettings(LorvevelDeviceListener lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ALL_EQ_SETTINGS, LorvevelMessageID.PEQ_INFO, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    @Override
    public final void getRunningEQSetting(LorvevelDeviceListener lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_RUNNING_EQ_SETTINGS, LorvevelMessageID.RUNNING_PEQ_STATUS, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Packs category, payload and save flag for doSetEQSettings; the result arrives through
     * onChanged.
     */
    @Override
    public final void setEQSetting(int targetCategoryId, LorvevelEQPayload eqPayload, boolean saveOrNot, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put(KEY_CATEGORY_ID, targetCategoryId);
        parameter.put(KEY_PAYLOAD, eqPayload);
        parameter.put(KEY_SAVE_OR_NOT, saveOrNot);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_EQ_SETTINGS, LorvevelMessageID.PEQ_INFO, parameter, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * The preset index is stored under KEY_CATEGORY_ID, and doResetEQSettings reads it back from
     * there.
     */
    @Override
    public final void resetEQSetting(int presetIndex, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put(KEY_CATEGORY_ID, presetIndex);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.RESET_EQ_SETTINGS, LorvevelMessageID.RESET_EQ_STATUS, parameter, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Source and target categories travel in the map for doReplaceEQSettings.
     */
    @Override
    public final void replaceEQSetting(int sourceCategoryId, int targetCategoryId, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put(KEY_CATEGORY_ID, sourceCategoryId);
        parameter.put(KEY_CATEGORY_ID_TO, targetCategoryId);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.REPLACE_EQ_SETTINGS,
                LorvevelMessageID.REPLACE_EQ_STATUS, parameter,
                lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }


    @Override
    public final LorvevelPeqMgr getLorvevelPeqMgr() {
        return mLorvevelPeqMgr;
    }

    /**
     * Starts both read flows with a 2000 ms timeout. Get-all clears the cache and the manager's
     * record list so both are rebuilt from this read; updateGroupFlow then starts the group read,
     * which completes as GetEqSetting.
     */
    final void doGetEQSettings(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetEQSettings-begin");
        mLorvevelPeqMgr.setRespTimeout(2000);
        gLogger.d(TAG, "state = setRespTimeout:2000");
        if (flowObj.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ALL_EQ_SETTINGS) {
            mEqSettingList.clear();
            mLorvevelPeqMgr.gMgrPeqData.getEqRecordtList().clear();
        }
        mLorvevelPeqMgr.updateGroupFlow();
        gLogger.d(TAG, "function = doGetEQSettings-end");
    }

    /**
     * Keeps only enabled bands, so ten bands with four enabled give four params and a band count
     * of 4; a null input returns null. The sample rate is not set here.
     */
    final LorvevelEQPayload convertToEqPayload(PeqUiDataStru peqUiDataStru) {
        gLogger.d(TAG, "function = convertToEqPayload");
        LorvevelEQPayload lorvevelEQPayload = null;

        if (peqUiDataStru != null) {
            lorvevelEQPayload = new LorvevelEQPayload();
            List<PeqBandInfo> peqBandInfoList = peqUiDataStru.getPeqBandInfoList();
            gLogger.d(TAG, "state = peqBandInfoList size: "+peqBandInfoList.size());
            int exsitBandCount = 0;
            LinkedList<LorvevelEQPayload.EQIDParam> eqidParamList = new LinkedList<>();

            for (int i=0; i< peqBandInfoList.size(); i++){
                PeqBandInfo peqBandInfo = peqBandInfoList.get(i);
                if (peqBandInfo.isEnable() == true) {
                    LorvevelEQPayload.EQIDParam eqidParam = new LorvevelEQPayload.EQIDParam();
                    eqidParam.setFrequency(peqBandInfo.getFreq());
                    eqidParam.setGainValue(peqBandInfo.getGain());
                    eqidParam.setBandType(peqBandInfo.getBandType());
                    eqidParam.setQValue(peqBandInfo.getQ());
                    eqidParamList.add(eqidParam);
                }

                if (peqBandInfo.isEnable() == true) {
                    exsitBandCount++;
                }
            }

            lorvevelEQPayload.setBandCount(exsitBandCount);
            lorvevelEQPayload.setIirParams(eqidParamList);
        }

        return lorvevelEQPayload;
    }


    /**
     * Branches on category: 0 selects EQ end, 1 to 100 a preset, 101 to 104 with a payload
     * validates and writes custom data, 101 to 104 without one only switches, and anything else is
     * cancelled. Every cancel goes through updateResult, which also starts the next flow.
     */
    final void doSetEQSettings(FlowObj flowObj) {
        gLogger.d(TAG, "function = setAndEnable-begin");
        mLorvevelPeqMgr.setRespTimeout(10000);
        gLogger.d(TAG, "state = setRespTimeout:10000");
        mTmpSaveOrNot = (boolean) flowObj.getParameter().get(KEY_SAVE_OR_NOT);
        // Saving on earbuds needs the partner present; otherwise the flow is cancelled before any
        // device command.
        if (mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS && mTmpSaveOrNot && !mLorvevelSDK.gIsPartnerExisting) {
            gLogger.d(TAG, "error = doSetEQSettings: partner is not exist.");
            updateResult(STATUS_CANCEL, null);
            return;
        }

        int categoryId = (int) flowObj.getParameter().get(KEY_CATEGORY_ID);
        LorvevelEQPayload lorvevelEQPayload = (LorvevelEQPayload) flowObj.getParameter().get(KEY_PAYLOAD);

        // Cleared so the cache lookup below can tell, by null, whether an entry for the category
        // was found.
        mTmpEqSettings = null;

        //1~100: Preset EQ setting
        if (categoryId <= 100) {
            if (categoryId == 0) { //Table EQ End
                // Completion arrives as SetPEQGroupIdx, which reports this category-0 entry with
                // status 1 and no payload.
                mTmpEqSettings = new LorvevelEQSettings();
                mTmpEqSettings.setCategoryId(0);
                mTmpEqSettings.setStatus(1);
                mLorvevelPeqMgr.setPeqGroupIdx((byte) 0);                //Index = 0 : EQ End
            }
            else {
                // The cache entry at peqIndex-1 is what gets reported, so the index is checked
                // against the cache size. Example: a preset at record index 3 reports cache[2].
                // Without an earlier get-all the cache is empty and a positive index is cancelled.
                int peqIndex = mLorvevelPeqMgr.gMgrPeqData.getEqIndex(categoryId);
                if (peqIndex < 0 || peqIndex > mEqSettingList.size()) {
                    gLogger.d(TAG, "error = EQ index is invalid");
                    updateResult(STATUS_CANCEL, null);
                    return;
                } else {
                    gLogger.d(TAG, "state = peqIndex is " + peqIndex);
                    gLogger.d(TAG, "state = mEqSettingList size is "+mEqSettingList.size());
                    mTmpEqSettings = mEqSettingList.get(peqIndex-1);
                    mLorvevelPeqMgr.setPeqGroupIdx((byte) peqIndex);
                }
            }
        }
        //101~104: User-defined EQ setting
        else if (categoryId > 100 && categoryId < 105 && lorvevelEQPayload != null){
            // The device structure holds at most 10 bands.
            if (lorvevelEQPayload.getIirParams().size() > 10) {
                // Rejected before any device write, since genPeqUiDataStru has only ten slots.
                gLogger.d(TAG, "error = the count of band params should not be larger than 10.");
                updateResult(STATUS_CANCEL, null);
                return;
            }
            // Q is the divisor in genPeqUiDataStru's f / q, so frequency and Q must both be
            // positive.
            for (LorvevelEQPayload.EQIDParam eqidParam: lorvevelEQPayload.getIirParams()){
                if (eqidParam.getFrequency() <= 0 || eqidParam.getQValue() <=0) {
                    gLogger.d(TAG, "error = the value of Freq and Q should be larger than 0.");
                    updateResult(STATUS_CANCEL, null);
                    return;
                }
            }
            // With a rate list, each value must map to a Rate, and the map is only sent after all
            // have passed; otherwise the single sample rate is checked and added. Any unsupported
            // value cancels the flow.
            if (lorvevelEQPayload.getAllSampleRates() != null) {
                Map<Rate, Double> peqSampleRateMap = new HashMap<>();
                for (int sampleRateValue: lorvevelEQPayload.getAllSampleRates()) {
                    Rate rate = getEqSampleRate(sampleRateValue);
                    if (rate ==null){
                        gLogger.d(TAG, "error = SampleRate not support: " + sampleRateValue);
                        updateResult(STATUS_CANCEL, null);
                        return;
                    } else {
                        peqSampleRateMap.put(rate, (double) sampleRateValue);
                    }
                }
                mLorvevelPeqMgr.setSampleRates(peqSampleRateMap);
            } else {
                Rate rate = getEqSampleRate(lorvevelEQPayload.getSampleRate());
                if (rate == null){
                    gLogger.d(TAG, "error = SampleRate not support: " + lorvevelEQPayload.getSampleRate());
                    updateResult(STATUS_CANCEL, null);
                    return;
                } else {
                    mLorvevelPeqMgr.addSampleRate(rate, (double) lorvevelEQPayload.getSampleRate());
                }
            }

            // An existing cache entry of the same category is reused, so setting the payload below
            // updates the cached entry.
            for (LorvevelEQSettings eqSettings: mEqSettingList){
                if (eqSettings.getCategoryId() == categoryId){
                    mTmpEqSettings = eqSettings;
                    break;
                }
            }

            if (mTmpEqSettings == null) {
                // A new entry starts with status 0 and joins the cache only when saving, so an
                // unsaved trial never appears in later cached results.
                mTmpEqSettings = new LorvevelEQSettings();
                mTmpEqSettings.setCategoryId(categoryId);
                mTmpEqSettings.setStatus(0);

                if (mTmpSaveOrNot == true) {
                    mEqSettingList.add(mTmpEqSettings);
                }
            }
            mTmpEqSettings.setEqPayload(lorvevelEQPayload);

            // Custom categories map to group ids 0 to 3, for example 101 to 0 and 104 to 3.
            int groupId = categoryId - 100 - 1;
            // The int from getEqIndex is narrowed to byte, and -1 stays -1, so the comparison
            // below still works. Example: with three records and 103 not yet stored, the target
            // becomes 4.
            byte targetPeqId = (byte) (mLorvevelPeqMgr.gMgrPeqData.getEqIndex(categoryId));
            if (targetPeqId == -1) { //-1: EQ not stored yet, use the next index
                targetPeqId = (byte) (mLorvevelPeqMgr.gMgrPeqData.getEqRecordSize()+1);
            }
            gLogger.d(TAG, "state = doSetEQSettings: categoryId: "+categoryId);

            // Completion arrives as UpdateAndSave, which reports mTmpEqSettings.
            mLorvevelPeqMgr.UpdateAndSavePeqData(groupId, genPeqUiDataStru(lorvevelEQPayload),
                    genPeqUiExtDataStru(categoryId, lorvevelEQPayload), getTargetDeviceEnum(), mTmpSaveOrNot, targetPeqId);
        }
        //101~104: User-defined EQ setting; Payload is null
        else if (categoryId > 100 && categoryId < 105 && lorvevelEQPayload == null){

            //without saving, only switch to the stored EQ
            if (mTmpSaveOrNot == false) {
                // Switching only works for a category already stored on the device, and the cached
                // entry at index-1 is reported, so it relies on the cache filled by get-all.
                int peqIdx = mLorvevelPeqMgr.gMgrPeqData.getEqIndex(categoryId);
                if (peqIdx != -1){
                    byte peqIndex = (byte) peqIdx;
                    gLogger.d(TAG, "state = peqIndex is " + peqIndex);
                    gLogger.d(TAG, "state = mEqSettingList size is "+mEqSettingList.size());
                    mTmpEqSettings = mEqSettingList.get(peqIndex-1);
                    mLorvevelPeqMgr.setPeqGroupIdx((byte) peqIndex);
                } else {
                    gLogger.d(TAG, "error = EQ index is not exist; please save EQ data first.");
                    updateResult(STATUS_CANCEL, null);
                }
            } else {
                gLogger.d(TAG, "error = the eqPayload should not be null when saving EQ 101~104");
                updateResult(STATUS_CANCEL, null);
            }
        } else {
            // Reached for negative ids and for ids of 105 and above.
            gLogger.d(TAG, "error = EQ index range is 0~104; and the eqPayload should not be null if index is 101~104");
            updateResult(STATUS_CANCEL, null);
        }
        gLogger.d(TAG, "function = setAndEnable-end");
    }

    /**
     * Reset chain: readBackupSubsetContent, then OnLoadBackupPeqSubContent calls
     * resetPeqSubsetContent with mPresetIndex, then ResetPEQSetting reports success. The partner
     * check comes first, so a cancelled reset never changes the timeout.
     */
    final void doResetEQSettings(FlowObj flowObj) {
        if (mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS && !mLorvevelSDK.gIsPartnerExisting) {
            gLogger.d(TAG, "error = doResetEQSettings: partner is not exist.");
            updateResult(STATUS_CANCEL, null);
            return;
        }
        mLorvevelPeqMgr.setRespTimeout(2000);
        gLogger.d(TAG, "state = setRespTimeout:2000");
        mPresetIndex = (int) flowObj.getParameter().get(KEY_CATEGORY_ID);
        mLorvevelPeqMgr.readBackupSubsetContent();
    }

    /**
     * Replace chain: replaceEqSetting, then ReplacePEQSetting reads the source ext data, then
     * ReadUiExtData rewrites its payload ID, then UpdateUiExtData mirrors the change in the cache.
     * The parameters are stored in fields because the later steps run in listener callbacks.
     */
    final void doReplaceEQSettings(FlowObj flowObj) {
        gLogger.d(TAG, "function = doReplaceEQSettings-begin");
        mLorvevelPeqMgr.setRespTimeout(2000);
        gLogger.d(TAG, "state = setRespTimeout:2000");
        if (mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS && !mLorvevelSDK.gIsPartnerExisting) {
            gLogger.d(TAG, "error = doReplaceEQSettings: partner is not exist.");
            updateResult(STATUS_CANCEL, null);
            return;
        }
        mCategoryIdFrom = (int) flowObj.getParameter().get(KEY_CATEGORY_ID);
        mCategoryIdTo = (int) flowObj.getParameter().get(KEY_CATEGORY_ID_TO);

        int peqIndex = mLorvevelPeqMgr.gMgrPeqData.getEqIndex(mCategoryIdFrom);
        mEqIndexReplaceTo = mLorvevelPeqMgr.gMgrPeqData.getEqIndex(mCategoryIdTo);

        // The offset is computed before validation; a missing record gives -1.
        AudioPathRecord audioPathRecord = mLorvevelPeqMgr.gMgrPeqData.getEqRecord(peqIndex-1);
        mReplaceEqNvOffset = audioPathRecord == null ? -1 : audioPathRecord.offset;
        // Either category missing from the records cancels the flow before anything is sent.
        if (peqIndex < 0 || mEqIndexReplaceTo <0) {
            gLogger.d(TAG, "error = EQ index is invalid");
            updateResult(STATUS_CANCEL, null);
        } else {
            mLorvevelPeqMgr.replaceEqSetting(mCategoryIdFrom, mEqIndexReplaceTo);
            if (peqIndex > 100) {
                gLogger.d(TAG, "error = EQ index range is 0~104; and the eqPayload should not be null if index is 101~104");
                updateResult(STATUS_CANCEL, null);
            }
            gLogger.d(TAG, "function = doReplaceEQSettings-end");
        }
    }

    /**
     * Accepts only these exact Hz values; anything else, such as 44000, returns null, which
     * callers treat as unsupported.
     */
    final Rate getEqSampleRate(int rateValue){
        Rate rate = null;
        switch (rateValue){
            case 8000:
                rate = Rate.R8;
                break;
            case 16000:
                rate = Rate.R16;
                break;
            case 24000:
                rate = Rate.R24;
                break;
            case 32000:
                rate = Rate.R32;
                break;
            case 44100:
                rate = Rate.R441;
                break;
            case 48000:
                rate = Rate.R48;
                break;
            case 50000:
                rate = Rate.R50;
                break;
            case 88200:
                rate = Rate.R882;
                break;
            case 96000:
                rate = Rate.R96;
                break;
            case 192000:
                rate = Rate.R192;
                break;
        }
        return rate;
    }

    /**
     * Fills a fixed ten-slot array, so the param list must hold at most ten entries, which
     * doSetEQSettings checks first. Params past the band count, and slots past the list, become
     * disabled bands of type 2 with zero values. Bandwidth is f / q, so 1000 Hz with Q 2 gives
     * 500; master gain comes from the left gain.
     */
    private PeqUiDataStru genPeqUiDataStru(LorvevelEQPayload lorvevelEQPayload) {
        int MAX_BAND_COUNT = 10;
        PeqBandInfo[] peqBandInfos = new PeqBandInfo[MAX_BAND_COUNT];
        List<LorvevelEQPayload.EQIDParam> eqidParamList = lorvevelEQPayload.getIirParams();

        for (int i=0; i<eqidParamList.size(); i++){
            float f = eqidParamList.get(i).getFrequency();
            float q = eqidParamList.get(i).getQValue();
            float bw = f / q;
            float gain = eqidParamList.get(i).getGainValue();
            byte bandType = (byte) eqidParamList.get(i).getBandType();
            if(i < lorvevelEQPayload.getBandCount()) {
                peqBandInfos[i] = new PeqBandInfo(bandType, f, bw, gain, (byte) 1);
            } else {
                peqBandInfos[i] = new PeqBandInfo((byte) 2, 0.0f, 0.0f, 0.0f, (byte) 0);
            }
        }

        for (int j = eqidParamList.size(); j < MAX_BAND_COUNT; j++){
            peqBandInfos[j] = new PeqBandInfo((byte) 2, 0.0f, 0.0f, 0.0f, (byte) 0);
        }
        PeqUiDataStru peqUiDataStru = new PeqUiDataStru(peqBandInfos);
        peqUiDataStru.setMasterGain(lorvevelEQPayload.getLeftGain());

        return  peqUiDataStru;
    }

    /**
     * With a rate list, the rates are packed into a bitmask, so two rates with ordinals 4 and 5
     * give 48, a value below 8000 that getAllSampleRates decodes back as a mask. Otherwise the
     * single rate is stored in Hz. Band count is narrowed to short, and master gain comes from the
     * left gain.
     */
    private PeqUiExtDataStru genPeqUiExtDataStru(int categoryId, LorvevelEQPayload lorvevelEQPayload){
        PeqUiExtDataStru peqUiExtDataStru = new PeqUiExtDataStru();
        peqUiExtDataStru.setCategoryID(categoryId);
        peqUiExtDataStru.setPayloadID(lorvevelEQPayload.getIndex());
        if (lorvevelEQPayload.getAllSampleRates() != null) {
            int[] allSampleRates = lorvevelEQPayload.getAllSampleRates();
            int total_sampleRate = 0;
            for (int rate : allSampleRates) {
                Rate eqRate = getEqSampleRate(rate);
                //one bit per Rate ordinal
                total_sampleRate |= 1 << eqRate.ordinal();
            }
            peqUiExtDataStru.setSampleRate(total_sampleRate);
        } else {
            peqUiExtDataStru.setSampleRate(lorvevelEQPayload.getSampleRate());
        }
        peqUiExtDataStru.setBandCount((short) (int) lorvevelEQPayload.getBandCount());

        peqUiExtDataStru.setMasterGain(lorvevelEQPayload.getLeftGain());
        return peqUiExtDataStru;
    }

    /**
     * The category id is the argument itself, and status is 1 only when the argument equals
     * mRunningEqIndex. No payload is attached.
     */
    private LorvevelEQSettings generatePresetEqSetting(final int peqIndex) {
        int presetEqCategoryId = peqIndex;
        LorvevelEQSettings lorvevelEQSettings = new LorvevelEQSettings();
        lorvevelEQSettings.setCategoryId(presetEqCategoryId);
        if (peqIndex == mRunningEqIndex) {
            lorvevelEQSettings.setStatus(1);
        } else {
            lorvevelEQSettings.setStatus(0);
        }
        return lorvevelEQSettings;
    }

    //values below 8000 are a bitmask of rates; otherwise 44.1k, 48k and the given rate
    final int[] getAllSampleRates(int existCombinations){
        // Mask branch: bits 0 up to R96's ordinal are tested, and each set bit adds that Rate's
        // value; a mask of 0 gives an empty array. Hz branch: 48000 gives [44100, 48000], and
        // 96000 gives [44100, 48000, 96000].
        LinkedList<Integer> sampleRateList = new LinkedList<>();

        if (existCombinations < Rate.R8.getSampleRateValue()) {
            for (short i = 0; i <= Rate.R96.ordinal(); i++){
                int valid = existCombinations & (1 << i);
                if (valid != 0){
                    sampleRateList.add(Rate.valueOf(i).getSampleRateValue());
                }
            }
        } else {
            sampleRateList.add(Rate.R441.getSampleRateValue());
            sampleRateList.add(Rate.R48.getSampleRateValue());
            if (existCombinations != Rate.R441.getSampleRateValue() &&
                    existCombinations != Rate.R48.getSampleRateValue()) {
                sampleRateList.add(existCombinations);
            }
        }

        // Converted to a plain int array because the payload and the ext-data encoding both take
        // int[].
        int[] sampleRates = new int[sampleRateList.size()];
        for (int i=0; i<sampleRateList.size(); i++){
            sampleRates[i] = sampleRateList.get(i);
        }
        return sampleRates;
    }


    //count start from 1
    private LorvevelEQSettings generateCustomEqSetting(int peqIndex, PeqUiDataStru peqUiDataStru) {
        // The record must exist, since catID is read without a null check. OnLoadPeqUiExtData
        // later replaces this payload's sample rate, band count and gains with values from the ext
        // data.
        AudioPathRecord audioPathRecord = mLorvevelPeqMgr.gMgrPeqData.getEqRecord(peqIndex-1);
        int customEqCategoryId = audioPathRecord.catID;
        LorvevelEQSettings lorvevelEQSettings = new LorvevelEQSettings();
        lorvevelEQSettings.setCategoryId(customEqCategoryId);
        if (peqIndex == mRunningEqIndex) {
            lorvevelEQSettings.setStatus(1);
        } else {
            lorvevelEQSettings.setStatus(0);
        }

        LorvevelEQPayload lorvevelEQPayload = convertToEqPayload(peqUiDataStru);
        int[] allSampleRates = getAllSampleRates(lorvevelEQPayload.getSampleRate());
        lorvevelEQPayload.setAllSampleRates(allSampleRates);
        //sample rate given as a bitmask: default to 44.1k, or the extra rate when three are listed
        if (lorvevelEQPayload.getSampleRate() < Rate.R8.getSampleRateValue()) {
            int defaultSampleRate = Rate.R441.getSampleRateValue();
            if (allSampleRates.length == 3){
                for (int sampleRate: allSampleRates){
                    if (sampleRate != Rate.R441.getSampleRateValue() &&
                            sampleRate != Rate.R48.getSampleRateValue()){
                        defaultSampleRate = sampleRate;
                        break;
                    }
                }
            }
            lorvevelEQPayload.setSampleRate(defaultSampleRate);
        }

        lorvevelEQSettings.setEqPayload(lorvevelEQPayload);

        return lorvevelEQSettings;
    }

    //collect eq settings in record order; custom EQs are loaded one at a time
    private void getAllEqPayload() {
        // Resumes at the current cache size. Presets are appended at once; the first custom record
        // starts an async load and stops the loop, and its LoadUiData completion calls back here.
        // Example: [preset, custom 101, preset] adds the preset, loads 101, then on the next call
        // adds the last preset and notifies. If the last record is custom, the next call finds the
        // cache full and notifies through the else branch.
        gLogger.d(TAG, "function = getAllEqPayload()");
        final int index = mEqSettingList.size();
        if (index < mTotalEqCount) {
            for (int i = index; i < mLorvevelPeqMgr.gMgrPeqData.getEqRecordSize(); i++) {
                AudioPathRecord audioPathRecord = mLorvevelPeqMgr.gMgrPeqData.getEqRecord(i);
                if (audioPathRecord.catID > 100) {
                    getCustomEqPayload(audioPathRecord.offset);
                    break;
                } else {
                    LorvevelEQSettings lorvevelEQSettings = generatePresetEqSetting(audioPathRecord.catID);
                    mEqSettingList.add(lorvevelEQSettings);
                    if (i == mLorvevelPeqMgr.gMgrPeqData.getEqRecordSize() - 1) {
                        notifyGetAllEqPayload();
                    }
                }
            }
        } else {
            notifyGetAllEqPayload();
        }
    }

    //tell outside that eq setting have been all get
    private void notifyGetAllEqPayload() {
        // Copies the cache into a new list, so the message does not hold the list that later flows
        // change.
        gLogger.d(TAG, "function = notifyGetAllEqPayload()");
        LinkedList<LorvevelEQSettings> eqSettingsList = new LinkedList<>();
        eqSettingsList.addAll(mEqSettingList);

        LorvevelEQStatusMsg lorvevelStatusMsg = new LorvevelEQStatusMsg(eqSettingsList);
        lorvevelStatusMsg.setMessageId(LorvevelMessageID.PEQ_INFO);
        updateResult(STATUS_SUCCESS, lorvevelStatusMsg);
    }

    //thread to load UI data and ext data of a custom EQ
    private void getCustomEqPayload(int mNvOffset) {
        // The load runs on its own thread; the listener expects OnLoadPeqUiData before
        // OnLoadPeqUiExtData, and LoadUiData then advances the flow.
        GetUiDataThread getUiDataThread = new GetUiDataThread(mNvOffset);
        getUiDataThread.start();
    }

    /**
     * Linear search returning the first match, or -1 when the category is not cached.
     */
    private int getLorvevelEQSettingIndex(final int categoryId) {
        int index = 0;
        while (index < mEqSettingList.size()) {
            if (mEqSettingList.get(index).getCategoryId() == categoryId ) {
                return index;
            } else {
                index++;
            }
        }
        return -1;
    }

    /**
     * Earbuds target both buds as DUAL; every other device type targets only AGENT.
     */
    private LorvevelPeqMgr.TargetDeviceEnum getTargetDeviceEnum() {
        LorvevelPeqMgr.TargetDeviceEnum targetDeviceEnum;
        if (mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS) {
            targetDeviceEnum = LorvevelPeqMgr.TargetDeviceEnum.DUAL;
        } else {
            targetDeviceEnum = LorvevelPeqMgr.TargetDeviceEnum.AGENT;
        }
        return targetDeviceEnum;
    }

    /**
     * Picks a group index from mTmpEqSettings' category: a preset id is used as the index
     * directly, a custom id is looked up or given the next free index, and ids of 105 and above
     * leave it at 0. Exceptions are logged.
     */
    class SetGroupIndexThread extends Thread {
        @Override
        public final void run() {
            //Get Preset EQ's index
            try {
                int presetEqNumber = mTmpEqSettings.getCategoryId();
                int peqIndex = 0;
                if (presetEqNumber <= 100) {
                    peqIndex = presetEqNumber;
                } else if (presetEqNumber > 100 && presetEqNumber < 105) {
                    peqIndex = mLorvevelPeqMgr.gMgrPeqData.getEqIndex(presetEqNumber);
                    if (peqIndex == -1) {
                        peqIndex = mLorvevelPeqMgr.gMgrPeqData.getEqRecordSize() + 1;
                    }
                }
                mLorvevelPeqMgr.setPeqGroupIdx((byte) peqIndex);
            } catch (final Exception e) {
                gLogger.e(e);
            }
        }
    }

    /**
     * Carries the record offset from getCustomEqPayload into the manager's load call; exceptions
     * are logged, and nothing else reports them.
     */
    class GetUiDataThread extends Thread {
        private int mTargetAppEqIndex;
        @Override
        public final void run() {
            try {
                mLorvevelPeqMgr.loadPeqUiDataWithExtData(mTargetAppEqIndex, getTargetDeviceEnum());
            } catch (final Exception e) {
                gLogger.e(e);
            }
        }
        private GetUiDataThread(int index) {
            this.mTargetAppEqIndex = index;
        }
    }
}
