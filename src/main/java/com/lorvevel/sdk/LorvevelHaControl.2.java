package com.lorvevel.sdk;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libha.LorvevelHaListener;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.control.HAControl;
import com.lorvevel.sdk.api.message.LorvevelAudiogramPoint;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBeamformingSetting;
import com.lorvevel.sdk.api.message.LorvevelHaAEASetting;
import com.lorvevel.sdk.api.message.LorvevelHaAfcSetting;
import com.lorvevel.sdk.api.message.LorvevelHaAudiogramInfo;
import com.lorvevel.sdk.api.message.LorvevelHaCoarseUserEQInfo;
import com.lorvevel.sdk.api.message.LorvevelHaCoarseUserEQPayload;
import com.lorvevel.sdk.api.message.LorvevelHaCoarseUserEQSetting;
import com.lorvevel.sdk.api.message.LorvevelHaCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelHaEQBand;
import com.lorvevel.sdk.api.message.LorvevelHaHowlingDetectionSetting;
import com.lorvevel.sdk.api.message.LorvevelHaInrSetting;
import com.lorvevel.sdk.api.message.LorvevelHaMixModeParameter;
import com.lorvevel.sdk.api.message.LorvevelHaMixModeSetting;
import com.lorvevel.sdk.api.message.LorvevelHaMpoAdjustmentSetting;
import com.lorvevel.sdk.api.message.LorvevelHaPuretoneSetting;
import com.lorvevel.sdk.api.message.LorvevelHaSpecificModeSetting;
import com.lorvevel.sdk.api.message.LorvevelHaSpecificModeTable;
import com.lorvevel.sdk.api.message.LorvevelHaStatus;
import com.lorvevel.sdk.api.message.LorvevelHaTestSpeakerRef;
import com.lorvevel.sdk.api.message.LorvevelHaUserEQPayload;
import com.lorvevel.sdk.api.message.LorvevelHaUserEQSetting;
import com.lorvevel.sdk.api.message.LorvevelHaVolumeLevelSetting;
import com.lorvevel.sdk.api.message.LorvevelSpeakerRefTable;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

public class LorvevelHaControl extends SDKBaseControl implements HAControl {

    String TAG = "LorvevelHaControl";

    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    private LorvevelHaUserEQSetting mLorvevelHaUserEQSetting;
    /**
     * This is the number of HA modes reported by the device, and it stays 0 until
     * notifyHaLevelModeMaxCount runs.
     */
    private int mModeMaxCount = 0;

    /**
     * Constructor for the LorvevelHaControl class.
     *
     * @param mLorvevelConnector the connector to read related parameters
     */
    public LorvevelHaControl(LorvevelSDK lorvevelSDK, LorvevelConnector mLorvevelConnector) {
        KEY_HA_RIGHT_MUTE_STATUS = "KEY_HA_RIGHT_MUTE_STATUS";
        KEY_HA_HOWLING_DETECTION_ONOFF = "KEY_HA_HOWLING_DETECTION_ONOFF";
        KEY_HA_HOWLING_DETECTION_FRAME_SIZE = "KEY_HA_HOWLING_DETECTION_FRAME_SIZE";
        KEY_HA_MPO_ADJUSTMENT_ONOFF = "KEY_HA_MPO_ADJUSTMENT_ONOFF";
        KEY_HA_MPO_ADJUSTMENT_VALUE = "KEY_HA_MPO_ADJUSTMENT_VALUE";
        KEY_HA_INEAR_DETECTION_ONOFF = "KEY_HA_INEAR_DETECTION_ONOFF";
        KEY_HA_MIC_CONTROL_CHANNEL = "KEY_HA_MIC_CONTROL_CHANNEL";
        KEY_HA_AUDIOGRAM_INFO = "KEY_HA_AUDIOGRAM_INFO";
        KEY_HA_COMPENSATION_INFO = "KEY_HA_COMPENSATION_INFO";
        KEY_HEAR_THROUGH_MODE = "KEY_HEAR_THROUGH_MODE";
        KEY_VIVID_PT_AFC_ONOFF = "KEY_VIVID_PT_AFC_ONOFF";
        KEY_VIVID_PT_LDNR_ONOFF = "KEY_VIVID_PT_LDNR_ONOFF";
        KEY_HEARING_TEST_MODE_ONOFF = "KEY_HEARING_TEST_MODE_ONOFF";
        mLorvevelHaVolumeLevelSetting = new LorvevelHaVolumeLevelSetting();
        mLorvevelHaSpecificModeSettingList = new LinkedList<>();
        mRunningModeIndex = 0;
        mPartnerAudiogramPoints = new LorvevelAudiogramPoint[0];

        // Read the related parameters
        this.mLorvevelSDK = lorvevelSDK;
        this.mLorvevelConnector = mLorvevelConnector;
        this.mLorvevelDevice = mLorvevelConnector.getDevice();

        mTargetAddr = mLorvevelDevice.getTargetAddr();
        mAbstractHost = mLorvevelConnector.getLorvevelLinker().getHost(mTargetAddr);

        LinkParam linkParam;
        if (mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE || mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) {
            linkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr());
            ((GattLinkParam) linkParam).setRelatedAddress(mLorvevelDevice.getRelatedDeviceMAC());
        } else {
            linkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr());
        }
        // BLE and LE Audio devices use a GATT link that also carries the related device MAC. Any
        // other protocol uses SPP.
        mLorvevelHaMgr = new LorvevelHaMgr(mTargetAddr, mAbstractHost, linkParam);

        this.mLorvevelHaListener = new LorvevelHaListener() {
            @Override
            public void OnRespSuccess(String s) {

            }

            @Override
            public void onResponseTimeout() {
                // A timeout with no running flow has no result to fail, so it is only logged.
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                LorvevelBaseMsg data = null;
                if (mLorvevelSDK.mRunningFlow != null) {
                    gLogger.d(TAG, "error = onResponseTimeout: " + mLorvevelSDK.mRunningFlow.getFlowEnum());
                    data = new LorvevelBaseMsg();
                    data.setMessageId(mLorvevelSDK.mRunningFlow.getMsgID());
                    data.setMsgContent("TIMEOUT" + ": " + mLorvevelSDK.mRunningFlow.getFlowEnum());
                }
                updateResult(LorvevelStatusCode.STATUS_TIMEOUT, data);
            }

            @Override
            public void onStopped(String reason) {
                gLogger.d(TAG, "function = onStopped: " + reason);
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                LorvevelBaseMsg data = null;
                if (mLorvevelSDK.mRunningFlow != null) {
                    gLogger.d(TAG, "onStopped: " + mLorvevelSDK.mRunningFlow.getFlowEnum());
                    data = new LorvevelBaseMsg();
                    data.setMessageId(mLorvevelSDK.mRunningFlow.getMsgID());
                    data.setMsgContent("FAIL" + ": " + reason);
                }
                updateResult(LorvevelStatusCode.STATUS_FAIL, data);
            }

            @Override
            public void notifyUpdateDeviceStatus(int moduleId, int status) {

            }

            @Override
            public void notifyUpdateDeviceData(int moduleId, Object object) {
                // Unsolicited notifications are reported through updateGlobalResult regardless of
                // whether a flow is running. Each branch drops a payload that is too short instead
                // of indexing past its end.
                if (moduleId == LorvevelNotifyModuleId.NOTIFY_HEAR_THROUGH_SWITCH.getValue() ||
                        moduleId == LorvevelNotifyModuleId.NOTIFY_HA_LEVEL_INDEX.getValue() ||
                        moduleId == LorvevelNotifyModuleId.NOTIFY_HA_VOLUME_INDEX.getValue() ||
                        moduleId == LorvevelNotifyModuleId.NOTIFY_HA_MODE_INDEX.getValue() ||
                        moduleId == LorvevelNotifyModuleId.NOTIFY_HA_AEA_CONFIGURATION.getValue() ||
                        moduleId == LorvevelNotifyModuleId.NOTIFY_HA_BEAMFORMING_SETTING.getValue() ||
                        moduleId == LorvevelNotifyModuleId.NOTIFY_HA_TURNING_MODE_SWITCH.getValue() ||
                        moduleId == LorvevelNotifyModuleId.NOTIFY_HA_TEST_MODE_SWITCH.getValue() ||
                        moduleId == LorvevelNotifyModuleId.NOTIFY_HA_MIC_CONTROL_CNANNEL.getValue()) {
                    LorvevelBaseMsg data = new LorvevelBaseMsg();
                    byte[] value = (byte[]) object;

                    if (moduleId == LorvevelNotifyModuleId.NOTIFY_HEAR_THROUGH_SWITCH.getValue()) {
                        if (value.length < 1) {
                            return;
                        }
                        data.setMessageId(LorvevelMessageID.HEAR_THROUGH_SWITCH);
                        data.setMsgContent((int) value[0]);
                    } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_HA_LEVEL_INDEX.getValue()) {
                        if (value.length < 2) {
                            return;
                        }
                        LorvevelHaVolumeLevelSetting volume = new LorvevelHaVolumeLevelSetting();
                        volume.setLevelIndex(value[0], value[1]);
                        data.setMessageId(LorvevelMessageID.HA_VOLUME_LEVEL_SETTING);
                        data.setMsgContent(volume);
                    } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_HA_VOLUME_INDEX.getValue()) {
                        if (value.length < 2) {
                            return;
                        }
                        LorvevelHaVolumeLevelSetting volume = new LorvevelHaVolumeLevelSetting();
                        volume.setVolumeIndex(value[0], value[1]);
                        data.setMessageId(LorvevelMessageID.HA_VOLUME_LEVEL_SETTING);
                        data.setMsgContent(volume);
                    } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_HA_MODE_INDEX.getValue()) {
                        if (value.length < 1) {
                            return;
                        }
                        LorvevelHaSpecificModeSetting lorvevelHaSpecificModeSetting = new LorvevelHaSpecificModeSetting(value[0], null, 1);
                        data.setMessageId(LorvevelMessageID.HA_SPECIFIC_MODE_SETTING);
                        data.setMsgContent(lorvevelHaSpecificModeSetting);
                    } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_HA_AEA_CONFIGURATION.getValue()) {
                        if (value.length < 2) {
                            return;
                        }
                        // Byte 0 packs bit 0 as AEA on, bit 1 as NR on, and bits 2..3 as NR mode
                        // (0..3). Byte 1 is the detection period, read unsigned (0..255).
                        boolean isAeaOn = (value[0] & 0x01) > 0;
                        boolean isAeaNrOn = ((value[0] >> 1) & 0x01) > 0;
                        int aeaNrMode = (value[0] >> 2) & 0x03;
                        int aeaDetectionPeriod = (int) (value[1] & 0xff);

                        LorvevelHaAEASetting lorvevelHaAEASetting = new LorvevelHaAEASetting(isAeaOn, isAeaNrOn, aeaNrMode, aeaDetectionPeriod);
                        data.setMessageId(LorvevelMessageID.HA_AEA_SETTING);
                        data.setMsgContent(lorvevelHaAEASetting);
                    } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_HA_BEAMFORMING_SETTING.getValue()) {
                        if (value.length < 1) {
                            return;
                        }
                        boolean isBeamformingOn = (value[0] & 0x01) > 0;
                        boolean isWorkingModeControlOn = ((value[0] >> 1) & 0x01) > 0;

                        LorvevelBeamformingSetting lorvevelBeamformingSetting = new LorvevelBeamformingSetting(isBeamformingOn, isWorkingModeControlOn);
                        data.setMessageId(LorvevelMessageID.HA_BEAMFORMING_SETTING);
                        data.setMsgContent(lorvevelBeamformingSetting);
                    } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_HA_TURNING_MODE_SWITCH.getValue()) {
                        if (value.length < 1) {
                            return;
                        }
                        boolean isTuningMode = (value[0] & 0x01) > 0;
                        boolean isTestMode = ((value[0] >> 1) & 0x01) > 0;
                        LorvevelHaStatus lorvevelHaStatus = new LorvevelHaStatus(isTuningMode?1:0, isTestMode?1:0);
                        data.setMessageId(LorvevelMessageID.HA_TUNING_MODE_STATUS);
                        data.setMsgContent(lorvevelHaStatus);
                    } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_HA_TEST_MODE_SWITCH.getValue()) {
                        if (value.length < 1) {
                            return;
                        }
                        data.setMessageId(LorvevelMessageID.HA_TEST_MODE_STATUS);
                        data.setMsgContent((int) value[0]);
                    } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_HA_MIC_CONTROL_CNANNEL.getValue()) {
                        if (value.length < 1) {
                            return;
                        }
                        data.setMessageId(LorvevelMessageID.HA_MIC_CONTROL_CHANNEL);
                        data.setMsgContent((int) value[0]);
                    }

                    updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, data);
                }
            }

            @Override
            public void notifyHearThroughSwitch(byte value, byte value2) {
                // Solicited notifications are ignored when no flow is running, because
                // updateResult needs the running flow to report against.
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
          return;
                }
                LorvevelBaseMsg data = new LorvevelBaseMsg();
                data.setMessageId(LorvevelMessageID.HEAR_THROUGH_SWITCH);
                data.setMsgContent((int) value2);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, data);
            }

            @Override
            public void notifyHaLevelModeMaxCount(byte value, byte[] value1) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                byte mHaEnables = value1[0];
                // value1 carries three bytes, in order: HA enables, mode max count, and hybrid
                // support. The outer field is written so that later mode-table requests know how
                // many modes exist.
                byte mModeMaxCount = value1[1];
                byte mSupportHybrid = value1[2];

                LorvevelHaControl.this.mModeMaxCount = mModeMaxCount;
                mLorvevelHaVolumeLevelSetting = new LorvevelHaVolumeLevelSetting(mHaEnables, mModeMaxCount, mSupportHybrid);
            }

            @Override
            public void notifyHaLevelSyncSwitch(byte value, byte value2) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                mLorvevelHaVolumeLevelSetting.setLevelSyncSwitchOnOff(value2 != 0);
            }

            @Override
            public void notifyHaLevelIndex(byte value, byte[] value2) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                byte levelIndex1 = value2[0];
                byte levelIndex2 = value2[1];
                mLorvevelHaVolumeLevelSetting.setLevelIndex(levelIndex1, levelIndex2);
            }

            @Override
            public void notifyHaVolumeSyncSwitch(byte value, byte value2) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                mLorvevelHaVolumeLevelSetting.setVolumeSyncSwitchOnOff(value2 != 0);
            }

            @Override
            public void notifyHaVolumeIndex(byte value, byte[] value2) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                byte mVolumeIndex1 = value2[0];
                byte mVolumeIndex2 = value2[1];
                mLorvevelHaVolumeLevelSetting.setVolumeIndex(mVolumeIndex1, mVolumeIndex2);
                // The volume index arrives last in the get/set volume-level sequence, so it is the
                // one that completes the flow. For a get, the accumulated device state is
                // reported. For a set, the values sent are echoed back from the flow parameters;
                // the -1 values in the constructor mean those fields are not read from the device.
                if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_HA_VOLUME_LEVEL_SETTING) {
                    LorvevelBaseMsg data = new LorvevelBaseMsg();
                    data.setMessageId(LorvevelMessageID.HA_VOLUME_LEVEL_SETTING);
                    data.setMsgContent(mLorvevelHaVolumeLevelSetting);

                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, data);
                } else if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_HA_VOLUME_LEVEL_SETTING) {
                    LorvevelHaVolumeLevelSetting volume = new LorvevelHaVolumeLevelSetting(-1, -1, -1);
                    // The casts unbox the stored parameters, so a missing key throws a
                    // NullPointerException.
                    volume.setLevelIndex((int) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_HA_LEFT_LEVEL_INDEX), (int) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_HA_RIGHT_LEVEL_INDEX));
                    volume.setVolumeIndex((int) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_HA_LEFT_VOLUME_INDEX), (int) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_HA_RIGHT_VOLUME_INDEX));
                    volume.setLevelSyncSwitchOnOff((boolean) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_HA_LEVEL_SYNC_SWITCH));
                    volume.setVolumeSyncSwitchOnOff((boolean) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_HA_VOLUME_SYNC_SWITCH));

                    LorvevelBaseMsg data = new LorvevelBaseMsg();
                    data.setMessageId(LorvevelMessageID.HA_VOLUME_LEVEL_SETTING);
                    data.setMsgContent(volume);

                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, data);
                }
            }

            @Override
            public void notifyHaModeIndex(byte value, byte value2) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                mRunningModeIndex = value2;

                if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_HA_RUNNING_SPECIFIC_MODE_SETTING) {
                    //get running mode table info
                    int[] getModeIndex = {mRunningModeIndex};
                    mLorvevelHaMgr.getHaSpecificModeTable(getModeIndex);
                } else if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_HA_SPECIFIC_MODE_SETTING) {

                    int getIndex = ((int) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_HA_MODE_INDEX)) & 0xFF;

                    // An index of 255, after masking to unsigned, requests every mode from 0 to
                    // mModeMaxCount-1. This relies on notifyHaLevelModeMaxCount having set
                    // mModeMaxCount earlier; while it is still 0, no table is requested.
                    if (getIndex == 255) {
                        int[] getModeIndex = new int[mModeMaxCount];
                        for (int i = 0; i < mModeMaxCount; i++) {
                            getModeIndex[i] = i;
                        }
                        mLorvevelHaMgr.getHaSpecificModeTable(getModeIndex);
                    } else {
                        int[] getModeIndex = {getIndex};
                        mLorvevelHaMgr.getHaSpecificModeTable(getModeIndex);
                    }
                } else if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_HA_SPECIFIC_MODE_SETTING) {
                    LorvevelHaSpecificModeSetting lorvevelHaSpecificModeSetting = (LorvevelHaSpecificModeSetting) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_HA_SPECIFIC_MODE_SETTING);
                    // A set request without a table completes here on the mode index alone. When a
                    // table is supplied, completion waits for notifyHaSpecificModeTable.
                    if (lorvevelHaSpecificModeSetting.getTable() == null) {
                        LinkedList<LorvevelHaSpecificModeSetting> lorvevelHaSpecificModeSettingList = new LinkedList<>();
                        lorvevelHaSpecificModeSettingList.add(lorvevelHaSpecificModeSetting);

                        LorvevelBaseMsg data = new LorvevelBaseMsg();
                        data.setMessageId(LorvevelMessageID.HA_SPECIFIC_MODE_SETTING);
                        data.setMsgContent(lorvevelHaSpecificModeSettingList);

                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, data);
                    }
                }

            }

            @Override
            public void notifyHaSpecificModeTable(byte mIndex, byte mCurIndex, byte[] data) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                byte table1 = data[0];
                boolean isNoiseSuppressed = (table1 & 0x01) > 0;
                boolean isWindNoiseSuppressedOn = ((table1 >> 0x01) & 0x01) > 0;
                boolean isImpulseNoiseSuppressedOn = ((table1 >> 0x02) & 0x01) > 0;
                boolean isNoiseTrackingSuppressedOn = ((table1 >> 0x03) & 0x01) > 0;
                boolean isAeAdjustTableOn = ((table1 >> 0x04) & 0x01) > 0;
                boolean isWorkingModeOn = ((table1 >> 0x05) & 0x01) > 0;

                int listLevel = data[1] & 0xFF;

                LorvevelHaSpecificModeTable lorvevelHaSpecificModeTable = new LorvevelHaSpecificModeTable(mCurIndex, isNoiseSuppressed, isWindNoiseSuppressedOn, isImpulseNoiseSuppressedOn
                        , isNoiseTrackingSuppressedOn, isAeAdjustTableOn, listLevel, isWorkingModeOn);

                // The table is marked as running (1) only when its index equals the last mode
                // index reported by notifyHaModeIndex.
                LorvevelHaSpecificModeSetting temp = new LorvevelHaSpecificModeSetting(mCurIndex, lorvevelHaSpecificModeTable, mCurIndex == mRunningModeIndex ? 1 : 0);

                if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_HA_RUNNING_SPECIFIC_MODE_SETTING) {
                    LinkedList<LorvevelHaSpecificModeSetting> lorvevelHaSpecificModeSettingList = new LinkedList<>();

                    lorvevelHaSpecificModeSettingList.add(temp);

                    LorvevelBaseMsg msg = new LorvevelBaseMsg();
                    msg.setMessageId(LorvevelMessageID.HA_RUNNING_SPECIFIC_MODE_SETTING);
                    msg.setMsgContent(lorvevelHaSpecificModeSettingList);

                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);

                } else if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_HA_SPECIFIC_MODE_SETTING) {
                    // Tables accumulate in the shared list across notifications. For the all-modes
                    // request, success is reported only once the list size reaches mModeMaxCount.
                    // Entries left over from an earlier request count toward that total unless the
                    // list is cleared before a new flow starts.
                    mLorvevelHaSpecificModeSettingList.add(temp);

                    int getIndex = ((int) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_HA_MODE_INDEX)) & 0xFF;

                    if (getIndex == 255) {
                        if (mLorvevelHaSpecificModeSettingList.size() == mModeMaxCount) {
                            LorvevelBaseMsg msg = new LorvevelBaseMsg();
                            msg.setMessageId(LorvevelMessageID.HA_SPECIFIC_MODE_SETTING);
                            msg.setMsgContent(mLorvevelHaSpecificModeSettingList);

                            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                        }
                    } else {
                        LorvevelBaseMsg msg = new LorvevelBaseMsg();
                        msg.setMessageId(LorvevelMessageID.HA_SPECIFIC_MODE_SETTING);
                        msg.setMsgContent(mLorvevelHaSpecificModeSettingList);

                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                    }
                } else if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_HA_SPECIFIC_MODE_SETTING) {
                    LinkedList<LorvevelHaSpecificModeSetting> lorvevelHaSpecificModeSettingList = new LinkedList<>();

                    lorvevelHaSpecificModeSettingList.add(temp);

                    LorvevelBaseMsg msg = new LorvevelBaseMsg();
                    msg.setMessageId(LorvevelMessageID.HA_SPECIFIC_MODE_SETTING);
                    msg.setMsgContent(lorvevelHaSpecificModeSettingList);

                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                }
            }

            @Override
            public void notifyHaAeaSetting(byte value, byte[] data) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                byte table1 = data[0];
                boolean isAeaOn = (table1 & 0x01) > 0;
                boolean isAeaNrOn = ((table1 >> 0x01) & 0x01) > 0;
                int aeaNrMode = (table1 >> 0x02) & 0x03;
                int aeaDetectionPeriod = (int) (data[1] & 0xff);

                LorvevelHaAEASetting lorvevelHaAEASetting = new LorvevelHaAEASetting(isAeaOn, isAeaNrOn, aeaNrMode, aeaDetectionPeriod);

                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.HA_AEA_SETTING);
                msg.setMsgContent(lorvevelHaAEASetting);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }

            @Override
            public void notifyHaWnrSwitch(byte value, byte value2) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.HA_WNR_SWITCH);
                msg.setMsgContent((int) value2);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }

            @Override
            public void notifyHaBeamformingSetting(byte value, byte[] data) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                byte beamforming = data[0];

                boolean isBeamformingOn = (beamforming & 0x01) > 0;
                boolean isWorkingModeControlOn = ((beamforming >> 0x01) & 0x01) > 0;

                LorvevelBeamformingSetting lorvevelBeamformingSetting = new LorvevelBeamformingSetting(isBeamformingOn, isWorkingModeControlOn);

                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.HA_BEAMFORMING_SETTING);
                msg.setMsgContent(lorvevelBeamformingSetting);

                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }

            @Override
            public void notifyHaAfcSetting(byte value, byte[] data) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = " + "mLorvevelSDK.mRunningFlow is null");
                    return;
                }
                byte afc = data[0];

                boolean isLeftAfcOn = (afc & 0x01) > 0;
                boolean isRightAfcOn = ((afc >> 0x01) & 0x01) > 0;
                LorvevelHaAfcSetting lorvevelHaAfcSetting = new LorvevelHaAfcSetting(isLeftAfcOn, isRightAfcOn);

                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.HA_AFC_SETTING);
                msg.setMsgContent(lorvevelHaAfcSetting);

                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }

            @Override
            public void notifyHaInrSetting(byte value, byte[] data) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }

                //left
                byte table1 = data[0];
                boolean isLeftInrOn = (table1 & 0x01) > 0;
                // Sensitivity is taken from bits 1..4 of the table byte (0..15), and intensity
                // from the low 2 bits of the following byte (0..3). The left side uses bytes 0..1
                // and the right side uses bytes 2..3.
                int LeftSense = (table1 >> 0x01) & 0x0F;
                int LeftIntensity = data[1] & 0x03;

                //right
                byte table2 = data[2];
                boolean isRightInrOn = (table2 & 0x01) > 0;
                int RightSense = (table2 >> 0x01) & 0x0F;
                int RightIntensity = data[3] & 0x03;

                LorvevelHaInrSetting lorvevelHaInrSetting = new LorvevelHaInrSetting(isLeftInrOn, LeftSense, LeftIntensity, isRightInrOn, RightSense, RightIntensity);

                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.HA_INR_SETTING);
                msg.setMsgContent(lorvevelHaInrSetting);

                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }

            @Override
            public void notifyHaUserEQSwitch(byte value, byte leftOnOff, byte rightOnOff) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                // mLorvevelHaUserEQSetting is only created in notifyHaUserEQGain. If this switch
                // notification arrives first, these calls throw a NullPointerException.
                mLorvevelHaUserEQSetting.setLeftOnOff(leftOnOff != 0);
                mLorvevelHaUserEQSetting.setRightOnOff(rightOnOff != 0);

                if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_HA_USER_EQ_SETTING
                        || mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_HA_USER_EQ_SETTING) {
                    LorvevelBaseMsg msg = new LorvevelBaseMsg();
                    msg.setMessageId(LorvevelMessageID.HA_EQ_INFO);
                    msg.setMsgContent(mLorvevelHaUserEQSetting);

                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                } else if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_HA_COARSE_USER_EQ_SETTING
                        || mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_HA_COARSE_USER_EQ_SETTING) {
                    // The 50 fine bands are reduced to 16 coarse bands. A null from the conversion
                    // is reported as a flow failure instead of building partial arrays.
                    HashMap<Integer, Integer> getLeftBands = mLorvevelHaMgr.convertGain50to16(mLorvevelHaUserEQSetting.getLeftBand().getBands());
                    HashMap<Integer, Integer> getRightBands = mLorvevelHaMgr.convertGain50to16(mLorvevelHaUserEQSetting.getRightBand().getBands());
                    if (getLeftBands == null || getRightBands == null) {
                        gLogger.d(TAG, "error = " + "coarseUserEQSetting: HA EQ Lib convertGain50to16 fail.");
                        updateFailResult(mLorvevelSDK.mRunningFlow, "coarseUserEQSetting: HA EQ Lib convertGain50to16 fail.");
                    } else {
                        LorvevelHaEQBand[] leftLorvevelHaEQBands = new LorvevelHaEQBand[16];
                        LorvevelHaEQBand[] rightLorvevelHaEQBands = new LorvevelHaEQBand[16];

                        // The TreeMap orders the bands by ascending frequency key before they are
                        // copied into the arrays. The fixed size of 16 assumes the converted map
                        // has at most 16 entries; a larger map would overflow the array.
                        TreeMap<Integer, Integer> LeftMap = new TreeMap<>();
                        LeftMap.putAll(getLeftBands);
                        int index = 0;
                        for (Map.Entry<Integer, Integer> entry : LeftMap.entrySet()) {
                            leftLorvevelHaEQBands[index] = new LorvevelHaEQBand((int) (entry.getKey()), (int) (entry.getValue()));
                            index++;
                        }

                        TreeMap<Integer, Integer> RightMap = new TreeMap<>();
                        RightMap.putAll(getRightBands);
                        index = 0;
                        for (Map.Entry<Integer, Integer> entry : RightMap.entrySet()) {
                            rightLorvevelHaEQBands[index] = new LorvevelHaEQBand((int) (entry.getKey()), (int) (entry.getValue()));
                            index++;
                        }
                        LorvevelHaCoarseUserEQPayload getLeft = new LorvevelHaCoarseUserEQPayload(mLorvevelHaUserEQSetting.getLeftBand().getOverall(), leftLorvevelHaEQBands);
                        LorvevelHaCoarseUserEQPayload getRight = new LorvevelHaCoarseUserEQPayload(mLorvevelHaUserEQSetting.getRightBand().getOverall(), rightLorvevelHaEQBands);
                        LorvevelHaCoarseUserEQSetting getCoarseUserEQSetting = new LorvevelHaCoarseUserEQSetting(mLorvevelHaUserEQSetting.getLeftOnOff(), getLeft, mLorvevelHaUserEQSetting.getRightOnOff(), getRight);

                        LorvevelHaCoarseUserEQInfo coarseUserEQSetting = new LorvevelHaCoarseUserEQInfo(getCoarseUserEQSetting);

                        LorvevelBaseMsg msg = new LorvevelBaseMsg();
                        msg.setMessageId(LorvevelMessageID.HA_COARSE_EQ_INFO);
                        msg.setMsgContent(coarseUserEQSetting);
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                    }
                } else if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SAVE_HA_COMPENSATION) {
                    LorvevelHaCompensationInfo lorvevelHaCompensationInfo = (LorvevelHaCompensationInfo) (mLorvevelSDK.mRunningFlow.getParameter().get(KEY_HA_COMPENSATION_INFO));

                    LorvevelBaseMsg msg = new LorvevelBaseMsg();
                    msg.setMessageId(LorvevelMessageID.HA_COMPENSATION_INFO);
                    msg.setMsgContent(lorvevelHaCompensationInfo);

                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                }
            }

            @Override
            public void notifyHaUserEQGain(byte value, byte[] data) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }

                HashMap<Integer, Integer> leftBands = new HashMap<>();
                HashMap<Integer, Integer> rightBands = new HashMap<>();

                int curIndex = 0;
                // Each side has 50 one-byte signed gains keyed by frequency index*250, so the keys
                // run 0, 250, ..., 12250. The layout is [left overall][50 left gains][right
                // overall][50 right gains]: left gains are at 1..50, right gains at 52..101, and
                // the right overall is at 51. The array must hold at least 102 bytes.
                for (int index = 0 ; index < 50 ; index++) {
                    leftBands.put(index * 250, (int)(data[curIndex + 1]));
                    rightBands.put(index * 250, (int)(data[curIndex + (50 + 2)]));
                    curIndex++;
                }

                LorvevelHaUserEQPayload left = new LorvevelHaUserEQPayload(data[0], leftBands);
                LorvevelHaUserEQPayload right = new LorvevelHaUserEQPayload(data[51], rightBands);

                // Both on/off flags are stored as false here. The real values are filled in later
                // by notifyHaUserEQSwitch, which must therefore come after this gain notification
                // in the same flow.
                mLorvevelHaUserEQSetting = new LorvevelHaUserEQSetting(false, left, false, right);
            }

            @Override
            public void notifyHaSpeakerRefTable(byte value, byte[] data) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                HashMap<Integer, Integer> leftlevels = new HashMap<>();
                HashMap<Integer, Integer> rightlevels = new HashMap<>();

                // The table has 10 fixed frequencies. Left levels are in bytes 0..9 and right
                // levels in bytes 10..19, all read unsigned.
                int[] freq = {64, 125, 250, 500, 1000, 2000, 4000, 6000, 8000, 12000};

                for (int i = 0; i < 10; i++) {
                    leftlevels.put(freq[i], ((int) data[i]) & 0xFF);
                    rightlevels.put(freq[i], ((int) data[i + 10]) & 0xFF);
                }

                LorvevelHaTestSpeakerRef leftSpeakerRef = new LorvevelHaTestSpeakerRef(leftlevels);
                LorvevelHaTestSpeakerRef rightSpeakerRef = new LorvevelHaTestSpeakerRef(rightlevels);

                LorvevelSpeakerRefTable lorvevelSpeakerRefTable = new LorvevelSpeakerRefTable(leftSpeakerRef, rightSpeakerRef);

                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.HA_SPEAKER_REF_TABLE);
                msg.setMsgContent(lorvevelSpeakerRefTable);

                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }

            @Override
            public void notifyHaPuretoneGenerator(byte value, byte[] data) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                byte puretone = data[0];
                boolean LeftOnOff = (puretone & 0x01) > 0;
                boolean RightOnOff = ((puretone >> 0x01) & 0x01) > 0;

                // Frequencies are little-endian 16-bit unsigned values: the low byte comes first,
                // and the high byte is passed first to bytesToU16. The dBFS values stay signed
                // bytes.
                int LeftFreq = Converter.bytesToU16(data[2], data[1]);
                byte LeftDBFs = data[3];

                int RightFreq = Converter.bytesToU16(data[5], data[4]);
                byte RightDBFs = data[6];

                LorvevelHaPuretoneSetting lorvevelHaPuretoneSetting = new LorvevelHaPuretoneSetting(LeftOnOff, LeftFreq, LeftDBFs, RightOnOff, RightFreq, RightDBFs);

                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.HA_PURETONE);
                msg.setMsgContent(lorvevelHaPuretoneSetting);

                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }

            @Override
            public void notifyHaMixModeSetting(byte value, byte[] data) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                LorvevelHaMixModeParameter[] lorvevelHaMixModeParameters = new LorvevelHaMixModeParameter[3];

                for (int i = 0 ; i < 3 ; i++) {
                    if (i == 0) {
                        byte curByte = data[0 + i * 3];

                        boolean onOff = (curByte & 0x01) > 0;
                        // The first group (i == 0) uses bits 3..6 for the DRC and MFA flags, while
                        // the other two groups use bits 1..4. Each group is 3 bytes: flags, left
                        // gain, right gain, so data must hold at least 9 bytes.
                        boolean leftDrcOnOff = ((curByte >> 0x03) & 0x01) > 0;
                        boolean rightDrcOnOff = ((curByte >> 0x04) & 0x01) > 0;
                        boolean leftMfaOnOff = ((curByte >> 0x05) & 0x01) > 0;
                        boolean rightMfaOnOff = ((curByte >> 0x06) & 0x01) > 0;

                        byte leftGain = data[1 + i * 3];
                        byte rightGain = data[2 + i * 3];

                        lorvevelHaMixModeParameters[i] = new LorvevelHaMixModeParameter(onOff, leftDrcOnOff, leftMfaOnOff, leftGain, rightDrcOnOff, rightMfaOnOff, rightGain);
                    } else {
                        byte curByte = data[0 + i * 3];

                        boolean onOff = (curByte & 0x01) > 0;
                        boolean leftDrcOnOff = ((curByte >> 0x01) & 0x01) > 0;
                        boolean rightDrcOnOff = ((curByte >> 0x02) & 0x01) > 0;
                        boolean leftMfaOnOff = ((curByte >> 0x03) & 0x01) > 0;
                        boolean rightMfaOnOff = ((curByte >> 0x04) & 0x01) > 0;

                        byte leftGain = data[1 + i * 3];
                        byte rightGain = data[2 + i * 3];

                        lorvevelHaMixModeParameters[i] = new LorvevelHaMixModeParameter(onOff, leftDrcOnOff, leftMfaOnOff, leftGain, rightDrcOnOff, rightMfaOnOff, rightGain);
                    }
                }

                LorvevelHaMixModeSetting lorvevelHaMixModeSetting = new LorvevelHaMixModeSetting(lorvevelHaMixModeParameters[0], lorvevelHaMixModeParameters[1], lorvevelHaMixModeParameters[2]);

                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.HA_MIX_MODE_SETTING);
                msg.setMsgContent(lorvevelHaMixModeSetting);

                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }

            @Override
            public void notifyHaTuningModeStatus(byte value, byte value1) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                boolean isTuningMode = (value1 & 0x01) > 0;
                boolean isTestMode = (value1 & 0x02) > 0;

                LorvevelHaStatus lorvevelHaStatus = new LorvevelHaStatus(isTuningMode?1:0, isTestMode?1:0);

                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.HA_TUNING_MODE_STATUS);
                msg.setMsgContent(lorvevelHaStatus);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }

            @Override
            public void notifyHaTestModeSwitch(byte value, byte value2) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.HA_TEST_MODE_STATUS);
                msg.setMsgContent((int) value2);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }

            @Override
            public void notifyHaRestoreSetting(byte value, byte value2) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.HA_RESTORE_SETTING);
                msg.setMsgContent((int) value2);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }

            @Override
            public void notifyHaMute(byte value, byte leftVal, byte rightVal) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.HA_MUTE_STATUS);
                LorvevelHaStatus lorvevelHaStatus = new LorvevelHaStatus(leftVal, rightVal);
                msg.setMsgContent(lorvevelHaStatus);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }

            @Override
            public void notifyHaHowlingDetectionSetting(byte value, byte[] data) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }

                boolean mIsHowlingOn = data[0] != 0;
                // The frame size is a little-endian unsigned 16-bit value in bytes 1..2; for
                // example, 0x00 0x01 gives 256.
                int mHowlingFrameSize = Converter.bytesToU16(data[2], data[1]);

                LorvevelHaHowlingDetectionSetting lorvevelHaHowlingDetectionSetting = new LorvevelHaHowlingDetectionSetting(mIsHowlingOn, mHowlingFrameSize);
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.HA_HOWLING_DETECTION_STATUS);
                msg.setMsgContent(lorvevelHaHowlingDetectionSetting);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }

            @Override
            public void notifyHaMpoAdjustment(byte value, byte[] data) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }

                byte status = data[0];

                boolean isMpoAdjustmentOn = (status & 0x01) > 0;
                // This is a signed arithmetic shift, so a status byte with the high bit set gives
                // a negative adjustment; for example, 0xFF gives -1.
                int mpoAdjustment = status >> 1;

                LorvevelHaMpoAdjustmentSetting lorvevelHaMpoAdjustmentSetting = new LorvevelHaMpoAdjustmentSetting(isMpoAdjustmentOn, mpoAdjustment);
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.HA_MPO_ADJUSTMENT_STATUS);
                msg.setMsgContent(lorvevelHaMpoAdjustmentSetting);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }

            @Override
            public void notifyHaInearDetectionSwitch(byte value, byte value2) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
          return;
                }
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.HA_INEAR_DETECTION_SWITCH);
                msg.setMsgContent((int) value2);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }

            @Override
            public void notifyHaMicControlChannel(byte value, byte value2) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.HA_MIC_CONTROL_CHANNEL);
                msg.setMsgContent((int) value2);

                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }

            @Override
            public void notifyHaAudiogram(byte value, byte value1, byte[] data) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                if (mLorvevelSDK.mRunningFlow.getFlowEnum() != LorvevelSDK.FLOW_ENUM.GET_AUDIOGRAM_INFO) {
                    gLogger.d(TAG, "state = notifyHaAudiogram (not match flow name)");
                    return;
                }

                LorvevelAudiogramPoint [] partnerAudiogramPoints = new LorvevelAudiogramPoint[7];

                for (int i = 0 ; i < 7 ; i++) {
                    // Each audiogram point takes 7 bytes; the code reads bytes 1..4 of the point
                    // as a big-endian 32-bit frequency with the least significant byte first in
                    // memory, and bytes 5..6 as a signed 16-bit threshold, and divides both by
                    // 100. A raw frequency of 100000 gives 1000 Hz, and a raw threshold of 2500
                    // gives 25 dB HL. Byte 0 of each point is skipped, and the whole loop reads
                    // data up to index 48, so a shorter array throws.
                    int freqInHz = Converter.bytesToInt32BE(data[4 + i * 7], data[3 + i * 7], data[2 + i * 7], data[1 + i * 7]) / 100;
                    int thresholdDbhl = Converter.bytesToShort(data[6 + i * 7], data[5 + i * 7]) / 100;

                    partnerAudiogramPoints[i] = new LorvevelAudiogramPoint(freqInHz, thresholdDbhl);
                }

                // The partner's points are kept and nothing is reported; the result is published
                // only when the agent's notification comes in. The agent side must therefore
                // arrive after the partner side, or it is paired with the stale
                // mPartnerAudiogramPoints, which is an empty array at construction.
                if (value == AgentPartnerEnum.PARTNER.getId()) {
                    mPartnerAudiogramPoints = partnerAudiogramPoints;
                } else if (value == AgentPartnerEnum.AGENT.getId()) {
                    final boolean isAgentRightSide = mLorvevelSDK.isAgentRightSideDevice();
                    // The constructor takes left points first and right points second, so the
                    // agent's points go second when the agent is the right-side device and first
                    // otherwise.
                    final LorvevelHaAudiogramInfo mAudiogramInfo = isAgentRightSide ? new LorvevelHaAudiogramInfo(mPartnerAudiogramPoints, partnerAudiogramPoints) : new LorvevelHaAudiogramInfo(partnerAudiogramPoints, mPartnerAudiogramPoints);

                    LorvevelBaseMsg msg = new LorvevelBaseMsg();
                    msg.setMessageId(LorvevelMessageID.HA_AUDIOGRAM_INFO);
                    msg.setMsgContent(mAudiogramInfo);

                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                }
            }

            @Override
            public void notifyHearThroughMode(byte value, byte mode) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.HEAR_THROUGH_MODE);
                msg.setMsgContent((int) mode);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }

            @Override
            public void notifyVividPtAfcSetting(byte value, byte value2) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.VIVID_PT_AFC_SETTING);
                msg.setMsgContent((int) value2);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }

            @Override
            public void notifyVividPtLdnrSetting(byte value, byte value2) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.VIVID_PT_LDNR_SETTING);
                msg.setMsgContent((int) value2);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }

            @Override
            public void notifyHaHearingTestMode(byte value, byte value2) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                // This reports under the HEAR_THROUGH_SWITCH message ID, not a separate
                // hearing-test ID, so listeners receive it the same way as a hear-through switch.
                msg.setMessageId(LorvevelMessageID.HEAR_THROUGH_SWITCH);
                msg.setMsgContent((int) value2);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        };

        mLorvevelHaMgr.addListener(TAG, this.mLorvevelHaListener);
        // The manager is set to stop on failure; a stop then reaches onStopped, which reports
        // STATUS_FAIL for the running flow.
        mLorvevelHaMgr.setMgrStopWhenFail(true);

    }

    private final String KEY_HEAR_THROUGH_SWITCH_ONOFF = "KEY_HEAR_THROUGH_SWITCH_ONOFF";
    private final String KEY_HA_LEFT_LEVEL_INDEX = "KEY_HA_LEFT_LEVEL_INDEX";
    private final String KEY_HA_RIGHT_LEVEL_INDEX = "KEY_HA_RIGHT_LEVEL_INDEX";
    private final String KEY_HA_LEFT_VOLUME_INDEX = "KEY_HA_LEFT_VOLUME_INDEX";
    private final String KEY_HA_RIGHT_VOLUME_INDEX = "KEY_HA_RIGHT_VOLUME_INDEX";
    private final String KEY_HA_LEVEL_SYNC_SWITCH = "KEY_HA_LEVEL_SYNC_SWITCH";
    private final String KEY_HA_VOLUME_SYNC_SWITCH = "KEY_HA_VOLUME_SYNC_SWITCH";
    private final String KEY_HA_MODE_INDEX = "KEY_HA_MODE_INDEX";
    /**
     * The key name and its string value differ; the string value is what the flow parameter map
     * uses.
     */
    private final String KEY_HA_SPECIFIC_MODE_SETTING = "KEY_HA_SPECIFIC_MODE_TABLE";
    private final String KEY_HA_AEA_ONOFF = "KEY_HA_AEA_ONOFF";
    private final String KEY_HA_AEA_NR_ONOFF = "KEY_HA_AEA_NR_ONOFF";
    private final String KEY_HA_AEA_NR_LEVEL = "KEY_HA_AEA_NR_LEVEL";
    private final String KEY_HA_AEA_DETECTION_PERIOD = "KEY_HA_AEA_DETECTION_PERIOD";
    private final String KEY_HA_WNR_ONOFF = "KEY_HA_WNR_ONOFF";
    private final String KEY_HA_BEAMFORMING_ONOFF = "KEY_HA_BEAMFORMING_ONOFF";
    private final String KEY_HA_BEAMFORMING_MODE_CONTROL_ONOFF = "KEY_HA_BEAMFORMING_MODE_CONTROL_ONOFF";
    private final String KEY_HA_LEFT_AFC_ONOFF = "KEY_HA_LEFT_AFC_ONOFF";
    private final String KEY_HA_RIGHT_AFC_ONOFF = "KEY_HA_RIGHT_AFC_ONOFF";
    private final String KEY_HA_LEFT_INR_ONOFF = "KEY_HA_LEFT_INR_ONOFF";
    private final String KEY_HA_LEFT_INR_SENSITIVITY = "KEY_HA_LEFT_INR_SENSITIVITY";
    private final String KEY_HA_LEFT_INR_INTENSITY = "KEY_HA_LEFT_INR_INTENSITY";
    private final String KEY_HA_RIGHT_INR_ONOFF = "KEY_HA_RIGHT_INR_ONOFF";
    private final String KEY_HA_RIGHT_INR_SENSITIVITY = "KEY_HA_RIGHT_INR_SENSITIVITY";
    private final String KEY_HA_RIGHT_INR_INTENSITY = "KEY_HA_RIGHT_INR_INTENSITY";
    private final String KEY_HA_USER_EQ_LEFT_ONOFF = "KEY_HA_USER_EQ_LEFT_ONOFF";
    private final String KEY_HA_USER_EQ_LEFT_OVERALL = "KEY_HA_USER_EQ_LEFT_OVERALL";
    private final String KEY_HA_USER_EQ_LEFT_BANDS = "KEY_HA_USER_EQ_LEFT_BANDS";
    private final String KEY_HA_USER_EQ_RIGHT_ONOFF = "KEY_HA_USER_EQ_RIGHT_ONOFF";
    private final String KEY_HA_USER_EQ_RIGHT_OVERALL = "KEY_HA_USER_EQ_RIGHT_OVERALL";
    private final String KEY_HA_USER_EQ_RIGHT_BANDS = "KEY_HA_USER_EQ_RIGHT_BANDS";
    private final String KEY_HA_COARSE_USER_EQ_INFO = "KEY_HA_COARSE_USER_EQ_INFO";
    private final String KEY_HA_PURETONE_LEFT_ONOFF = "KEY_HA_PURETONE_LEFT_ONOFF";
    private final String KEY_HA_PURETONE_LEFT_FREQ = "KEY_HA_PURETONE_LEFT_FREQ";
    private final String KEY_HA_PURETONE_LEFT_DBFS = "KEY_HA_PURETONE_LEFT_DBFS";
    private final String KEY_HA_PURETONE_RIGHT_ONOFF = "KEY_HA_PURETONE_RIGHT_ONOFF";
    private final String KEY_HA_PURETONE_RIGHT_FREQ = "KEY_HA_PURETONE_RIGHT_FREQ";
    private final String KEY_HA_PURETONE_RIGHT_DBFS = "KEY_HA_PURETONE_RIGHT_DBFS";
    private final String KEY_HA_MIXMODE_A2DP_ONOFF = "KEY_HA_MIXMODE_A2DP_ONOFF";
    private final String KEY_HA_MIXMODE_A2DP_LEFT_DRC_ONOFF = "KEY_HA_MIXMODE_A2DP_LEFT_DRC_ONOFF";
    private final String KEY_HA_MIXMODE_A2DP_RIGHT_DRC_ONOFF = "KEY_HA_MIXMODE_A2DP_RIGHT_DRC_ONOFF";
    private final String KEY_HA_MIXMODE_A2DP_LEFT_MFA_ONOFF = "KEY_HA_MIXMODE_A2DP_LEFT_MFA_ONOFF";
    private final String KEY_HA_MIXMODE_A2DP_RIGHT_MFA_ONOFF = "KEY_HA_MIXMODE_A2DP_RIGHT_MFA_ONOFF";
    private final String KEY_HA_MIXMODE_A2DP_LEFT_GAIN = "KEY_HA_MIXMODE_A2DP_LEFT_GAIN";
    private final String KEY_HA_MIXMODE_A2DP_RIGHT_GAIN = "KEY_HA_MIXMODE_A2DP_RIGHT_GAIN";
    private final String KEY_HA_MIXMODE_SCO_ONOFF = "KEY_HA_MIXMODE_SCO_ONOFF";
    private final String KEY_HA_MIXMODE_SCO_LEFT_DRC_ONOFF = "KEY_HA_MIXMODE_SCO_LEFT_DRC_ONOFF";
    private final String KEY_HA_MIXMODE_SCO_RIGHT_DRC_ONOFF = "KEY_HA_MIXMODE_SCO_RIGHT_DRC_ONOFF";
    private final String KEY_HA_MIXMODE_SCO_LEFT_MFA_ONOFF = "KEY_HA_MIXMODE_SCO_LEFT_MFA_ONOFF";
    private final String KEY_HA_MIXMODE_SCO_RIGHT_MFA_ONOFF = "KEY_HA_MIXMODE_SCO_RIGHT_MFA_ONOFF";
    private final String KEY_HA_MIXMODE_SCO_LEFT_GAIN = "KEY_HA_MIXMODE_SCO_LEFT_GAIN";
    private final String KEY_HA_MIXMODE_SCO_RIGHT_GAIN = "KEY_HA_MIXMODE_SCO_RIGHT_GAIN";
    private final String KEY_HA_MIXMODE_VP_ONOFF = "KEY_HA_MIXMODE_VP_ONOFF";
    private final String KEY_HA_MIXMODE_VP_LEFT_DRC_ONOFF = "KEY_HA_MIXMODE_VP_LEFT_DRC_ONOFF";
    private final String KEY_HA_MIXMODE_VP_RIGHT_DRC_ONOFF = "KEY_HA_MIXMODE_VP_RIGHT_DRC_ONOFF";
    private final String KEY_HA_MIXMODE_VP_LEFT_MFA_ONOFF = "KEY_HA_MIXMODE_VP_LEFT_MFA_ONOFF";
    private final String KEY_HA_MIXMODE_VP_RIGHT_MFA_ONOFF = "KEY_HA_MIXMODE_VP_RIGHT_MFA_ONOFF";
    private final String KEY_HA_MIXMODE_VP_LEFT_GAIN = "KEY_HA_MIXMODE_VP_LEFT_GAIN";
    private final String KEY_HA_MIXMODE_VP_RIGHT_GAIN = "KEY_HA_MIXMODE_VP_RIGHT_GAIN";
    private final String KEY_HA_TUNINGMODE_STATUS = "KEY_HA_TUNINGMODE_STATUS";
    private final String KEY_HA_TESTMODE_STATUS = "KEY_HA_TESTMODE_STATUS";
    private final String KEY_HA_RESTORE_TYPE = "KEY_HA_RESTORE_TYPE";
    private final String KEY_HA_LEFT_MUTE_STATUS = "KEY_HA_LEFT_MUTE_STATUS";


}
