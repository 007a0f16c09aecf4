/*
 * Drives the hearing-aid features of one connected device through a queued request pattern. Most
 * public HAControl methods pack their arguments into a FlowObj parameter map and queue it on the
 * shared LorvevelSDK. When the SDK runs that flow, execFlow sends it to a matching do* method,
 * which checks device capabilities and sends a command through LorvevelHaMgr. The anonymous
 * LorvevelHaListener decodes the byte replies and completes the running flow through updateResult,
 * which calls back on a new thread and then asks the SDK to run the next flow. Listener fields
 * such as the volume/level object, the mode list, the mode count, the running mode index, the
 * partner audiogram and the user EQ carry data between the several replies that make up one flow.
 */
package com.lorvevel.sdk;

import com.lorvevel.libha.LorvevelHaListener;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.HAControl;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAudiogramPoint;
import com.lorvevel.sdk.api.message.LorvevelHaSpecificModeSetting;
import com.lorvevel.sdk.api.message.LorvevelHaUserEQSetting;
import com.lorvevel.sdk.api.message.LorvevelHaVolumeLevelSetting;
import java.util.LinkedList;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.libutils.Converter;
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
import com.lorvevel.sdk.api.message.LorvevelHaSpecificModeTable;
import com.lorvevel.sdk.api.message.LorvevelHaStatus;
import com.lorvevel.sdk.api.message.LorvevelHaTestSpeakerRef;
import com.lorvevel.sdk.api.message.LorvevelHaUserEQPayload;
import com.lorvevel.sdk.api.message.LorvevelSpeakerRefTable;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.google.gson.Gson;
import java.util.concurrent.TimeUnit;
import com.lorvevel.libha.model.HaMixModeParameter;

/**
 * Callbacks go to two places: the per-request LorvevelDeviceListener stored in each FlowObj, and
 * the inherited onGlobalRead/onGlobalChanged hooks, which receive every completed result and every
 * unsolicited device push.
 */
public class LorvevelHaControl extends SDKBaseControl implements HAControl{

    /**
     * Serves as the log tag and also as the key under which the listener is registered with
     * LorvevelHaMgr in the constructor.
     */
    String TAG = "LorvevelHaControl";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * Shared SDK object. It owns the flow queue (addFlow, runNextFlow), the currently running
     * flow, the fair lock used by updateResult and the capability and partner queries.
     */
    LorvevelSDK mLorvevelSDK;
    LorvevelConnector mLorvevelConnector;
    LorvevelDevice mLorvevelDevice;
    /**
     * Address of the target device. It is used to look up the host from the linker and to build
     * the LorvevelHaMgr, so it must be set before either of those steps.
     */
    String mTargetAddr;
    AbstractHost mAbstractHost;
    /**
     * The command and reply engine for hearing-aid traffic. Every do* method that talks to the
     * device sends through it, and its replies come back through mLorvevelHaListener.
     */
    LorvevelHaMgr mLorvevelHaMgr;

    /**
     * These strings are keys into a flow's parameter map. The setters put literal strings with the
     * same text, while do* methods and the listener read back sometimes the literal and sometimes
     * the constant, so a constant's value and the literal must stay identical or the lookup
     * returns null and the unboxing cast throws.
     */
    private final String KEY_HEAR_THROUGH_SWITCH_ONOFF = "KEY_HEAR_THROUGH_SWITCH_ONOFF";
    private final String KEY_HA_LEFT_LEVEL_INDEX = "KEY_HA_LEFT_LEVEL_INDEX";
    private final String KEY_HA_RIGHT_LEVEL_INDEX = "KEY_HA_RIGHT_LEVEL_INDEX";
    private final String KEY_HA_LEFT_VOLUME_INDEX = "KEY_HA_LEFT_VOLUME_INDEX";
    private final String KEY_HA_RIGHT_VOLUME_INDEX = "KEY_HA_RIGHT_VOLUME_INDEX";
    private final String KEY_HA_LEVEL_SYNC_SWITCH = "KEY_HA_LEVEL_SYNC_SWITCH";
    private final String KEY_HA_VOLUME_SYNC_SWITCH = "KEY_HA_VOLUME_SYNC_SWITCH";
    private final String KEY_HA_MODE_INDEX = "KEY_HA_MODE_INDEX";
    /**
     * The value is "KEY_HA_SPECIFIC_MODE_TABLE", not the constant's own name. It matches the
     * literal used by setSpecificModeSetting and doSetSpecificModeSetting, which is what lets
     * notifyHaModeIndex read the same map entry through this constant.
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
    /**
     * Blank final keys. Java requires each of them to be assigned exactly once before the
     * constructor finishes, which the first statements of the constructor do.
     */
    private final String KEY_HA_RIGHT_MUTE_STATUS;
    private final String KEY_HA_HOWLING_DETECTION_ONOFF;
    private final String KEY_HA_HOWLING_DETECTION_FRAME_SIZE;
    private final String KEY_HA_MPO_ADJUSTMENT_ONOFF;
    private final String KEY_HA_MPO_ADJUSTMENT_VALUE;
    private final String KEY_HA_INEAR_DETECTION_ONOFF;
    private final String KEY_HA_MIC_CONTROL_CHANNEL;
    private final String KEY_HA_AUDIOGRAM_INFO;
    private final String KEY_HA_COMPENSATION_INFO;
    private final String KEY_HEAR_THROUGH_MODE;

    /**
     * Keys for the Vivid PT and hearing-test flows. Like the keys above they are blank finals
     * filled in by the constructor, and the matching setters use literals with identical text.
     */
    private final String KEY_VIVID_PT_AFC_ONOFF;
    private final String KEY_VIVID_PT_LDNR_ONOFF;
    private final String KEY_HEARING_TEST_MODE_ONOFF;

    /**
     * The last user-EQ state read from the device. notifyHaUserEQGain builds it from the gain
     * table, and notifyHaUserEQSwitch adds the on/off flags before reporting it.
     */
    private LorvevelHaUserEQSetting mLorvevelHaUserEQSetting;
    private LorvevelHaListener mLorvevelHaListener;
    /**
     * Collects the volume/level state across several listener callbacks: the mode count from
     * notifyHaLevelModeMaxCount, the sync switches and then the level and volume indexes.
     * getVolumeLevelSetting replaces it with a new object before queuing its flow.
     */
    private LorvevelHaVolumeLevelSetting mLorvevelHaVolumeLevelSetting;
    /**
     * Collects one entry per notifyHaSpecificModeTable reply during GET_HA_SPECIFIC_MODE_SETTING.
     * doGetSpecificModeSetting replaces it with an empty list, so entries from an earlier request
     * are not mixed in.
     */
    private LinkedList<LorvevelHaSpecificModeSetting> mLorvevelHaSpecificModeSettingList;
    /**
     * Mode count reported by notifyHaLevelModeMaxCount, stored sign-extended from a byte. While it
     * is still 0, a request for every mode builds an empty index array, and the size check in
     * notifyHaSpecificModeTable compares against 0.
     */
    private int mModeMaxCount = 0;
    /**
     * Index of the mode the device reports as running. Table replies whose index equals it are
     * tagged with status 1 and all others with 0.
     */
    private int mRunningModeIndex;
    /**
     * Audiogram points cached from the partner earbud's reply. They are paired with the agent's
     * points when the agent reply arrives. The empty starting array means an agent reply that
     * comes first is built with zero partner points instead of null.
     */
    private LorvevelAudiogramPoint[] mPartnerAudiogramPoints;

    /**
     * Constructor for the LorvevelHaControl class.
     *
     * @param mLorvevelConnector the connector to read related parameters
     */
    public LorvevelHaControl(LorvevelSDK lorvevelSDK, LorvevelConnector mLorvevelConnector) {
        // Sets the blank final keys, creates the per-device HA manager for the connector's device
        // and registers the reply listener. The connector's device, its target address and the
        // linker's host for that address must all resolve, because each is dereferenced here
        // without a check.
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
        // Gives the listener a non-null accumulator, so level and volume notifications that arrive
        // before any GET request can still call their setters.
        mLorvevelHaVolumeLevelSetting = new LorvevelHaVolumeLevelSetting();
        mLorvevelHaSpecificModeSettingList = new LinkedList<>();
        mRunningModeIndex = 0;
        mPartnerAudiogramPoints = new LorvevelAudiogramPoint[0];

        // Read the related parameters
        this.mLorvevelSDK = lorvevelSDK;
        // The connector is kept, and its device is read straight away to obtain the target address
        // and the preferred protocol.
        this.mLorvevelConnector = mLorvevelConnector;
        this.mLorvevelDevice = mLorvevelConnector.getDevice();

        mTargetAddr = mLorvevelDevice.getTargetAddr();
        mAbstractHost = mLorvevelConnector.getLorvevelLinker().getHost(mTargetAddr);

        LinkParam linkParam;
        // BLE and LEA connections use a GATT link that also carries the related device's MAC. Any
        // other preferred protocol falls through to an SPP link on the same target address.
        if (mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE || mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) {
            linkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr());
            ((GattLinkParam) linkParam).setRelatedAddress(mLorvevelDevice.getRelatedDeviceMAC());
        } else {
            linkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr());
        }
        // The manager is bound to this device's address, host and link parameters. A control
        // object therefore serves one device only.
        mLorvevelHaMgr = new LorvevelHaMgr(mTargetAddr, mAbstractHost, linkParam);

        // Most reply callbacks below follow one pattern: return early when the SDK has no running
        // flow, decode the reply bytes into an API message object, and complete the flow with
        // updateResult. A few only store partial state and wait for a later reply in the same
        // sequence.
        this.mLorvevelHaListener = new LorvevelHaListener() {
            @Override
            public void OnRespSuccess(String s) {

            }

            // Called when a reply does not arrive in time. The running flow is completed with
            // STATUS_TIMEOUT, and the message carries the flow's message ID and "TIMEOUT: <flow
            // enum>" as its content.
            @Override
            public void onResponseTimeout() {
                // With no running flow there is nothing to complete, so updateResult, and with it
                // runNextFlow, is skipped.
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

            // Called when the manager stops an operation. The running flow is completed with
            // STATUS_FAIL and the message content "FAIL: <reason>", which then lets the SDK move
            // on to the next queued flow.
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

            // Handles unsolicited pushes from the device. This path does not need a running flow
            // and uses updateGlobalResult, so the flow queue is left untouched. Module IDs that
            // are not in the list are ignored.
            @Override
            public void notifyUpdateDeviceData(int moduleId, Object object) {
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
                    // For the listed modules the object must be a byte[]; any other type throws
                    // ClassCastException here.
                    byte[] value = (byte[]) object;

                    if (moduleId == LorvevelNotifyModuleId.NOTIFY_HEAR_THROUGH_SWITCH.getValue()) {
                        // A payload that is too short for its module is dropped with no callback.
                        // Each branch checks the bytes it reads: one byte for switches, two for
                        // index pairs and the AEA setting.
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
                        // The first byte is the left index and the second the right, both passed
                        // as signed Java bytes.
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
                        // A push carries only the new mode index. It is reported as a setting with
                        // a null table and status 1, meaning that index is now running.
                        LorvevelHaSpecificModeSetting lorvevelHaSpecificModeSetting = new LorvevelHaSpecificModeSetting(value[0], null, 1);
                        data.setMessageId(LorvevelMessageID.HA_SPECIFIC_MODE_SETTING);
                        data.setMsgContent(lorvevelHaSpecificModeSetting);
                    } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_HA_AEA_CONFIGURATION.getValue()) {
                        if (value.length < 2) {
                            return;
                        }
                        // Bit 0 is AEA on, bit 1 is NR on and bits 2-3 are the NR mode. For
                        // example, value[0]=0x0B gives on, on and (0x0B>>2)&3 = 2. The period byte
                        // is masked to 0..255, so 0xC8 becomes 200 rather than -56.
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
                        // Bit 0 is beamforming on and bit 1 is working-mode control.
                        boolean isBeamformingOn = (value[0] & 0x01) > 0;
                        boolean isWorkingModeControlOn = ((value[0] >> 1) & 0x01) > 0;

                        LorvevelBeamformingSetting lorvevelBeamformingSetting = new LorvevelBeamformingSetting(isBeamformingOn, isWorkingModeControlOn);
                        data.setMessageId(LorvevelMessageID.HA_BEAMFORMING_SETTING);
                        data.setMsgContent(lorvevelBeamformingSetting);
                    } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_HA_TURNING_MODE_SWITCH.getValue()) {
                        if (value.length < 1) {
                            return;
                        }
                        // One push byte carries both flags: bit 0 is tuning mode and bit 1 is test
                        // mode. They become 1/0 ints for LorvevelHaStatus.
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

                    // Pushes go out through the global path only. The running flow and its
                    // listener are not touched.
                    updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, data);
                }
            }

            // Completes the hear-through switch read or write with the second byte as content. The
            // (int) cast sign-extends, so a byte of 0x80 is reported as -128.
            @Override
            public void notifyHearThroughSwitch(byte value, byte value2) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
          return;
                }
                LorvevelBaseMsg data = new LorvevelBaseMsg();
                data.setMessageId(LorvevelMessageID.HEAR_THROUGH_SWITCH);
                data.setMsgContent((int) value2);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, data);
            }

            // First step of the volume/level read. It needs at least 3 bytes (enables, mode count,
            // hybrid support). It stores the mode count and replaces the accumulator, which drops
            // any fields set on the previous object, and it does not complete the flow.
            @Override
            public void notifyHaLevelModeMaxCount(byte value, byte[] value1) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                byte haEnables = value1[0];
                byte modeMaxCount = value1[1];
                byte supportHybrid = value1[2];

                // Read later to size the array of every mode index and to decide when the
                // collected mode list is complete.
                LorvevelHaControl.this.mModeMaxCount = modeMaxCount;
                mLorvevelHaVolumeLevelSetting = new LorvevelHaVolumeLevelSetting(haEnables, modeMaxCount, supportHybrid);
            }

            // Intermediate step: a nonzero second byte turns level sync on. No result is sent yet.
            @Override
            public void notifyHaLevelSyncSwitch(byte value, byte value2) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                mLorvevelHaVolumeLevelSetting.setLevelSyncSwitchOnOff(value2 != 0);
            }

            // Intermediate step: stores the left and right level indexes from the first two bytes
            // of value2. No result is sent yet.
            @Override
            public void notifyHaLevelIndex(byte value, byte[] value2) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                byte leftLevelIndex = value2[0];
                byte rightLevelIndex = value2[1];
                mLorvevelHaVolumeLevelSetting.setLevelIndex(leftLevelIndex, rightLevelIndex);
            }

            // Intermediate step: a nonzero second byte turns volume sync on. No result is sent
            // yet.
            @Override
            public void notifyHaVolumeSyncSwitch(byte value, byte value2) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                mLorvevelHaVolumeLevelSetting.setVolumeSyncSwitchOnOff(value2 != 0);
            }

            // Final step of the volume/level sequence. For GET it reports the object the earlier
            // callbacks filled in. For SET it reports the values the caller asked for, taken from
            // the flow parameters. Under any other flow it only updates state and leaves the flow
            // open.
            @Override
            public void notifyHaVolumeIndex(byte value, byte[] value2) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                byte leftVolumeIndex = value2[0];
                byte rightVolumeIndex = value2[1];
                mLorvevelHaVolumeLevelSetting.setVolumeIndex(leftVolumeIndex, rightVolumeIndex);
                if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_HA_VOLUME_LEVEL_SETTING) {
                    LorvevelBaseMsg data = new LorvevelBaseMsg();
                    data.setMessageId(LorvevelMessageID.HA_VOLUME_LEVEL_SETTING);
                    data.setMsgContent(mLorvevelHaVolumeLevelSetting);

                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, data);
                } else if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_HA_VOLUME_LEVEL_SETTING) {
                    // The -1 arguments only seed the constructor. Every field the result carries
                    // is then overwritten from the flow parameters.
                    LorvevelHaVolumeLevelSetting volume = new LorvevelHaVolumeLevelSetting(-1, -1, -1);
                    // The parameters were stored as boxed Integer and Boolean by
                    // setVolumeLevelSetting, so these casts unbox them. A missing key would make
                    // the unboxing throw.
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

            // The mode-index reply decides the next step. A running-mode read requests that one
            // table. A specific-mode read requests one table or every table. An index-only write
            // completes at once. A write that has a table waits for the table reply.
            @Override
            public void notifyHaModeIndex(byte value, byte value2) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                // Stored sign-extended from the byte, and compared against the target index of
                // each later table reply.
                mRunningModeIndex = value2;

                if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_HA_RUNNING_SPECIFIC_MODE_SETTING) {
                    //get running mode table info
                    int[] getModeIndex = {mRunningModeIndex};
                    // Asks only for the running mode's table. Its reply is completed in
                    // notifyHaSpecificModeTable as HA_RUNNING_SPECIFIC_MODE_SETTING.
                    mLorvevelHaMgr.getHaSpecificModeTable(getModeIndex);
                } else if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_HA_SPECIFIC_MODE_SETTING) {

                    // Masking to the low 8 bits turns a caller index of -1 into 255. For example
                    // 0xFFFFFFFF & 0xFF = 255, so -1 and 255 both select every mode.
                    int getIndex = ((int) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_HA_MODE_INDEX)) & 0xFF;

                    if (getIndex == 255) {
                        // Asks for indexes 0 to mModeMaxCount-1. For example, a count of 4
                        // requests {0, 1, 2, 3}.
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
                    // A null table means the write only switched the running mode, so no table
                    // reply is awaited. The result echoes the caller's setting in a one-element
                    // list.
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

            // Decodes one mode table from at least 2 bytes: byte 0 holds the switch bits and byte
            // 1 the NR level. The result is tagged as running or not, and then handled according
            // to which flow asked for it.
            @Override
            public void notifyHaSpecificModeTable(byte status, byte targetIndex, byte[] data) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                byte table1 = data[0];
                // The bits are left MFA, right MFA, left low-cut, right low-cut, NR and
                // beamforming, from bit 0 up. For example 0x25 (bits 0, 2 and 5) means left MFA,
                // left low-cut and beamforming on, with the rest off.
                boolean leftMFAOnOff = (table1 & 0x01) > 0;
                boolean rightMFAOnOff = ((table1 >> 0x01) & 0x01) > 0;
                boolean leftLowCutOnOff = ((table1 >> 0x02) & 0x01) > 0;
                boolean rightLowCutOnOff = ((table1 >> 0x03) & 0x01) > 0;
                boolean NROnOff = ((table1 >> 0x04) & 0x01) > 0;
                boolean beamformingOnOff = ((table1 >> 0x05) & 0x01) > 0;

                // The NR level is read unsigned, 0..255.
                int NRLevel = data[1] & 0xFF;

                LorvevelHaSpecificModeTable lorvevelHaSpecificModeTable = new LorvevelHaSpecificModeTable(targetIndex, leftMFAOnOff, rightMFAOnOff, leftLowCutOnOff
                        , rightLowCutOnOff, NROnOff, NRLevel, beamformingOnOff);

                LorvevelHaSpecificModeSetting temp = new LorvevelHaSpecificModeSetting(targetIndex, lorvevelHaSpecificModeTable, targetIndex == mRunningModeIndex ? 1 : 0);

                // The running-mode read expects a single reply and completes at once with a
                // one-element list.
                if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_HA_RUNNING_SPECIFIC_MODE_SETTING) {
                    LinkedList<LorvevelHaSpecificModeSetting> lorvevelHaSpecificModeSettingList = new LinkedList<>();

                    lorvevelHaSpecificModeSettingList.add(temp);

                    LorvevelBaseMsg msg = new LorvevelBaseMsg();
                    msg.setMessageId(LorvevelMessageID.HA_RUNNING_SPECIFIC_MODE_SETTING);
                    msg.setMsgContent(lorvevelHaSpecificModeSettingList);

                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);

                } else if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_HA_SPECIFIC_MODE_SETTING) {
                    // For a specific-mode read, replies build up in the shared list, which
                    // doSetSpecificModeSetting's sibling doGetSpecificModeSetting cleared when the
                    // flow started.
                    mLorvevelHaSpecificModeSettingList.add(temp);

                    int getIndex = ((int) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_HA_MODE_INDEX)) & 0xFF;

                    // When every mode was requested, the result is sent only once the list holds
                    // mModeMaxCount entries. With 4 modes, replies 1 to 3 are stored silently and
                    // the 4th completes the flow with all four.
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

            // Reply to an AEA read or write. It needs at least 2 bytes and uses the same bit
            // layout as the AEA push above.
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

            // Completes a WNR read or write with the second byte, sign-extended to int, as
            // content.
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

            // Reply to a beamforming read or write: bit 0 of data[0] is beamforming on and bit 1
            // is working-mode control.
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

            // Reply to an AFC read or write: bit 0 of data[0] is the left side and bit 1 the right
            // side.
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

            // Reply to an INR read or write. It needs 4 bytes: a switch-and-sensitivity byte and
            // an intensity byte for the left side, then the same two for the right.
            @Override
            public void notifyHaInrSetting(byte value, byte[] data) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }

                //left
                byte table1 = data[0];
                // Bit 0 is on/off, bits 1-4 are the sensitivity (0..15) and the low two bits of
                // the next byte are the intensity (0..3). For example 0x0B means on with
                // sensitivity (0x0B>>1)&0x0F = 5.
                boolean isLeftInrOn = (table1 & 0x01) > 0;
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

            // Second step of a user-EQ read, after notifyHaUserEQGain. It adds the on/off flags,
            // then reports according to the flow: the 50-band form for user EQ, a 16-band form for
            // coarse EQ, or the caller's own compensation info for a compensation save.
            @Override
            public void notifyHaUserEQSwitch(byte value, byte leftOnOff, byte rightOnOff) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                // mLorvevelHaUserEQSetting is only created in notifyHaUserEQGain. If this switch
                // notification arrives first, these calls throw a NullPointerException.
                mLorvevelHaUserEQSetting.setLeftOnOff(leftOnOff != 0);
                // Nonzero bytes mean on.
                mLorvevelHaUserEQSetting.setRightOnOff(rightOnOff != 0);

                if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_HA_USER_EQ_SETTING
                        || mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_HA_USER_EQ_SETTING) {
                    LorvevelBaseMsg msg = new LorvevelBaseMsg();
                    msg.setMessageId(LorvevelMessageID.HA_EQ_INFO);
                    msg.setMsgContent(mLorvevelHaUserEQSetting);

                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                } else if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_HA_COARSE_USER_EQ_SETTING
                        || mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_HA_COARSE_USER_EQ_SETTING) {
                    // The manager reduces each side's 50-band gain map to 16 bands. A null from
                    // either side fails the flow rather than reporting partial data.
                    HashMap<Integer, Integer> getLeftBands = mLorvevelHaMgr.convertGain50to16(mLorvevelHaUserEQSetting.getLeftBand().getBands());
                    HashMap<Integer, Integer> getRightBands = mLorvevelHaMgr.convertGain50to16(mLorvevelHaUserEQSetting.getRightBand().getBands());
                    if (getLeftBands == null || getRightBands == null) {
                        gLogger.d(TAG, "error = " + "coarseUserEQSetting: HA EQ Lib convertGain50to16 fail.");
                        updateFailResult(mLorvevelSDK.mRunningFlow, "coarseUserEQSetting: HA EQ Lib convertGain50to16 fail.");
                    } else {
                        // The TreeMap copies order the bands by ascending frequency key, so the
                        // slots fill from lowest to highest frequency. If the conversion returns
                        // fewer than 16 entries, the remaining slots stay null.
                        LorvevelHaEQBand[] leftLorvevelHaEQBands = new LorvevelHaEQBand[16];
                        LorvevelHaEQBand[] rightLorvevelHaEQBands = new LorvevelHaEQBand[16];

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
                        // The overall gains and on/off flags come unchanged from the 50-band
                        // setting. Only the band tables are reduced.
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
                    // For a compensation save, the reply reports the compensation info the caller
                    // passed in, read from the flow parameters, rather than anything decoded from
                    // the device.
                    LorvevelHaCompensationInfo lorvevelHaCompensationInfo = (LorvevelHaCompensationInfo) (mLorvevelSDK.mRunningFlow.getParameter().get(KEY_HA_COMPENSATION_INFO));

                    LorvevelBaseMsg msg = new LorvevelBaseMsg();
                    msg.setMessageId(LorvevelMessageID.HA_COMPENSATION_INFO);
                    msg.setMsgContent(lorvevelHaCompensationInfo);

                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                }
            }

            // First step of a user-EQ read. It stores the decoded gains and does not complete the
            // flow. The layout is data[0] left overall, data[1..50] left gains, data[51] right
            // overall and data[52..101] right gains, so at least 102 bytes are needed.
            @Override
            public void notifyHaUserEQGain(byte value, byte[] data) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }

                HashMap<Integer, Integer> leftBands = new HashMap<>();
                HashMap<Integer, Integer> rightBands = new HashMap<>();

                int curIndex = 0;
                // Bands are keyed by index*250, from 0 to 12250. For example index 2 has key 500
                // and reads left data[3] and right data[54]; gains are signed bytes.
                for (int index = 0 ; index < 50 ; index++) {
                    leftBands.put(index * 250, (int)(data[curIndex + 1]));
                    rightBands.put(index * 250, (int)(data[curIndex + (50 + 2)]));
                    curIndex++;
                }

                LorvevelHaUserEQPayload left = new LorvevelHaUserEQPayload(data[0], leftBands);
                LorvevelHaUserEQPayload right = new LorvevelHaUserEQPayload(data[51], rightBands);

                // The on/off flags start false here and are filled in by the switch reply that
                // follows.
                mLorvevelHaUserEQSetting = new LorvevelHaUserEQSetting(false, left, false, right);
            }

            // Speaker reference levels: 20 unsigned bytes, the first 10 for the left side and the
            // next 10 for the right, keyed by the frequencies in freq in the same order.
            @Override
            public void notifyHaSpeakerRefTable(byte value, byte[] data) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                HashMap<Integer, Integer> leftlevels = new HashMap<>();
                HashMap<Integer, Integer> rightlevels = new HashMap<>();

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

            // Reply to a pure-tone read or write, 7 bytes long. Byte 0 holds the left (bit 0) and
            // right (bit 1) switches. Bytes 1-2 and 4-5 give each side's frequency through
            // Converter.bytesToU16, with the higher-indexed byte passed first. Bytes 3 and 6 are
            // each side's signed dBFS level.
            @Override
            public void notifyHaPuretoneGenerator(byte value, byte[] data) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                byte puretone = data[0];
                boolean LeftOnOff = (puretone & 0x01) > 0;
                boolean RightOnOff = ((puretone >> 0x01) & 0x01) > 0;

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

            // Mix-mode reply: three groups of 3 bytes in the order A2DP, SCO, VP. Each group is a
            // flag byte followed by left and right gain, so 9 bytes are needed.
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
                        // The first group keeps its DRC and MFA flags in bits 3-6, but the other
                        // groups use bits 1-4. For example a flag byte of 0x09 means on with left
                        // DRC in group 0, but on with left MFA in groups 1 and 2.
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

            // Tuning status reply: bit 0 is tuning mode and bit 1 test mode, reported as 1/0 ints.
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

            // Completes the test-mode read or write with the second byte, sign-extended to int, as
            // content.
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

            // Completes the restore with the second byte, sign-extended to int, as content.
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

            // Completes the mute write. The left and right bytes widen to ints for
            // LorvevelHaStatus.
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

            // Howling detection reply, 3 bytes: any nonzero first byte means enabled, and bytes
            // 1-2 give the frame size through Converter.bytesToU16.
            @Override
            public void notifyHaHowlingDetectionSetting(byte value, byte[] data) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }

                boolean mIsHowlingOn = data[0] != 0;
                int mHowlingFrameSize = Converter.bytesToU16(data[2], data[1]);

                LorvevelHaHowlingDetectionSetting lorvevelHaHowlingDetectionSetting = new LorvevelHaHowlingDetectionSetting(mIsHowlingOn, mHowlingFrameSize);
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.HA_HOWLING_DETECTION_STATUS);
                msg.setMsgContent(lorvevelHaHowlingDetectionSetting);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }

            // MPO reply: bit 0 is on/off and the remaining bits are the adjustment value. The
            // shift is arithmetic on a signed byte, so 0x07 gives on with 3, while 0x81 gives on
            // with -64.
            @Override
            public void notifyHaMpoAdjustment(byte value, byte[] data) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }

                byte status = data[0];

                boolean isMpoAdjustmentOn = (status & 0x01) > 0;
                int mpoAdjustment = status >> 1;

                LorvevelHaMpoAdjustmentSetting lorvevelHaMpoAdjustmentSetting = new LorvevelHaMpoAdjustmentSetting(isMpoAdjustmentOn, mpoAdjustment);
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.HA_MPO_ADJUSTMENT_STATUS);
                msg.setMsgContent(lorvevelHaMpoAdjustmentSetting);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }

            // Completes the in-ear detection read or write with the second byte as content.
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

            // Completes the mic-control-channel read or write with the second byte as content.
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

            // Audiogram reply for one earbud, used only under GET_AUDIOGRAM_INFO. It decodes 7
            // points with a 7-byte stride starting at data[1], so at least 49 bytes are needed. A
            // partner reply is cached; an agent reply completes the flow with both sides.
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
                    // The frequency and threshold are divided by 100 with integer division, which
                    // truncates. For example a raw frequency of 100000 becomes 1000 Hz and a raw
                    // threshold of 2550 becomes 25 dB HL.
                    int freqInHz = Converter.bytesToInt32BE(data[4 + i * 7], data[3 + i * 7], data[2 + i * 7], data[1 + i * 7]) / 100;
                    int thresholdDbhl = Converter.bytesToShort(data[6 + i * 7], data[5 + i * 7]) / 100;

                    partnerAudiogramPoints[i] = new LorvevelAudiogramPoint(freqInHz, thresholdDbhl);
                }

                // The first argument says which earbud sent the reply. A value that matches
                // neither enum ID is decoded and then dropped.
                if (value == AgentPartnerEnum.PARTNER.getId()) {
                    mPartnerAudiogramPoints = partnerAudiogramPoints;
                } else if (value == AgentPartnerEnum.AGENT.getId()) {
                    // When the agent is the right-side device, the cached partner points fill the
                    // left slot and the agent's points the right slot, and the other way round
                    // otherwise. An agent reply that arrives before the partner's is paired with
                    // whatever partner points are cached, which may be empty or left over from an
                    // earlier read.
                    final boolean isAgentRightSide = mLorvevelSDK.isAgentRightSideDevice();
                    final LorvevelHaAudiogramInfo mAudiogramInfo = isAgentRightSide ? new LorvevelHaAudiogramInfo(mPartnerAudiogramPoints, partnerAudiogramPoints) : new LorvevelHaAudiogramInfo(partnerAudiogramPoints, mPartnerAudiogramPoints);

                    LorvevelBaseMsg msg = new LorvevelBaseMsg();
                    msg.setMessageId(LorvevelMessageID.HA_AUDIOGRAM_INFO);
                    msg.setMsgContent(mAudiogramInfo);

                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                }
            }

            // Completes the hear-through mode read or write with the mode byte, sign-extended to
            // int, as content.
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

            // Completes the Vivid PT AFC read or write with the second byte as content.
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

            // Completes the Vivid PT LDNR read or write with the second byte as content.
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

            // Completes the hearing-test-mode read or write with the second byte as content, under
            // the message ID set on this line.
            @Override
            public void notifyHaHearingTestMode(byte value, byte value2) {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.HEAR_THROUGH_SWITCH);
                msg.setMsgContent((int) value2);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        };

        // From here on, replies and pushes for this device reach the anonymous listener above. The
        // HaMgr was built just before, so the registration cannot target a missing manager.
        mLorvevelHaMgr.addListener(TAG, this.mLorvevelHaListener);
        mLorvevelHaMgr.setMgrStopWhenFail(true);

    }

    public final LorvevelDevice getDevice() {
        return mLorvevelDevice;
    }

    /**
     * Forwards unsolicited pushes to the global listeners, marked with setPush(true). Only the
     * message IDs listed here are forwarded; any other ID falls out of the switch silently. The
     * flow queue is not touched.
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

    /**
     * Called by the SDK for the flow it is about to run. It returns true when this class owns the
     * flow enum and false otherwise. Most do* methods only send a request, and the flow completes
     * later when a listener callback calls updateResult.
     */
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
     * Delivers each result on its own new thread, so results from separate calls can reach
     * listeners in any order. Reads, including the compensation calculation, go to onGlobalRead
     * and onRead. Writes, restore and save go to onGlobalChanged and onChanged. An exception from
     * a listener is logged and does not reach the caller.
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
        // Completes the running flow: it takes the SDK lock, hands the result to a callback
        // thread, releases the lock and runs the next queued flow. runNextFlow is called even when
        // the lock was not obtained or no flow was running, so the queue keeps moving.
        gLogger.d(TAG, "function = updateResult");
        gLogger.d(TAG, "result = " + new Gson().toJson(result));
        try {
            // The first tryLock is immediate; if it fails, the second waits up to 3000 ms. An
            // interrupt during the wait throws, and the exception is logged by the catch. The
            // result is dispatched only when the lock is held and a flow is running.
            if((mLorvevelSDK.gFairLocker.tryLock() || mLorvevelSDK.gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) &&
                    mLorvevelSDK.mRunningFlow != null) {
                // The flow is captured under the lock, so the callback thread keeps its target
                // even after the SDK moves on to another running flow.
                final FlowObj resultFlowObj = mLorvevelSDK.mRunningFlow;
                doCallbackByThread(resultFlowObj, status, result);
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            // Unlocks only when one of the tryLock calls succeeded.
            if (mLorvevelSDK.gFairLocker.isHeldByCurrentThread()) mLorvevelSDK.gFairLocker.unlock();
        }
        mLorvevelSDK.runNextFlow();
    }

    /**
     * Builds a STATUS_FAIL result with the given flow's message ID and "FAIL: " before the text.
     * Dispatch still goes to the SDK's running flow through updateResult.
     */
    final void updateFailResult(FlowObj mFlow, String err) {
        LorvevelBaseMsg result = new LorvevelBaseMsg();
        result.setMessageId(mFlow.getMsgID());
        result.setMsgContent("FAIL: " + err);
        updateResult(LorvevelStatusCode.STATUS_FAIL, result);
    }

    /**
     * Builds a STATUS_CANCEL result with "CANCEL: " before the text. A capability or validation
     * failure in a do* method thus still completes the flow and advances the queue.
     */
    final void updateCancelResult(FlowObj mFlow, String err) {
        LorvevelBaseMsg result = new LorvevelBaseMsg();
        result.setMessageId(mFlow.getMsgID());
        result.setMsgContent("CANCEL: " + err);
        updateResult(LorvevelStatusCode.STATUS_CANCEL, result);
    }

    /**
     * Gives direct access to the manager. Calls made through it bypass the flow queue and this
     * class's listener bookkeeping.
     */
    @Override
    public final LorvevelHaMgr getLorvevelHaMgr() {
        return mLorvevelHaMgr;
    }

    /**
     * Each get/set pair below follows one pattern: the public method queues a FlowObj and returns
     * at once, and its do* twin runs when the SDK executes that flow.
     */
    @Override
    public final void getHearThroughSwitchOnOff(LorvevelDeviceListener mListener) {
        FlowObj mFlow = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HEAR_THROUGH_SWITCH_ONOFF, LorvevelMessageID.HEAR_THROUGH_SWITCH, mListener);
        mLorvevelSDK.addFlow(mFlow);
    }

    /**
     * This flow and the hear-through mode flows skip the HA/PSAP capability check that most other
     * do* methods make.
     */
    final void doGetHearThroughSwitchOnOff(FlowObj mFlow) {
        gLogger.d(TAG, "function = doGetHearThroughSwitchOnOff-begin");
        mLorvevelHaMgr.getHearThroughSwitchOnOff();
        gLogger.d(TAG, "function = doGetHearThroughSwitchOnOff-end");
    }

    @Override
    public final void setHearThroughSwitchOnOff(int onoff, LorvevelDeviceListener mListener) {
        HashMap<String, Object> param = new HashMap<>();
        // The literal must match KEY_HEAR_THROUGH_SWITCH_ONOFF's text, because
        // doSetHearThroughSwitchOnOff reads it back under the same string.
        param.put("KEY_HEAR_THROUGH_SWITCH_ONOFF", onoff);
        FlowObj mFlow = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HEAR_THROUGH_SWITCH_ONOFF, LorvevelMessageID.HEAR_THROUGH_SWITCH, param, mListener);
        mLorvevelSDK.addFlow(mFlow);
    }

    final void doSetHearThroughSwitchOnOff(FlowObj mFlow) {
        gLogger.d(TAG, "function = doSetHearThroughSwitchOnOff-begin");
        int onoff = (int)mFlow.getParameter().get("KEY_HEAR_THROUGH_SWITCH_ONOFF");
        mLorvevelHaMgr.setHearThroughSwitchOnOff(onoff);
        gLogger.d(TAG, "function = doSetHearThroughSwitchOnOff-end");
    }

    /**
     * Replaces the accumulator when the request is queued, not when it runs, so the reply sequence
     * for this request starts from a fresh object.
     */
    @Override
    public final void getVolumeLevelSetting(LorvevelDeviceListener mListener) {
        mLorvevelHaVolumeLevelSetting = new LorvevelHaVolumeLevelSetting();
        FlowObj mFlow = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_VOLUME_LEVEL_SETTING, LorvevelMessageID.HA_VOLUME_LEVEL_SETTING, mListener);
        mLorvevelSDK.addFlow(mFlow);
    }

    final void doGetVolumeLevelSetting(FlowObj mFlow) {
        gLogger.d(TAG, "function = doGetVolumeLevelSetting-begin");
        // A device that supports neither HA nor PSAP is cancelled here without sending anything.
        // The cancel still goes through updateResult, so the next flow runs.
        if(!(mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport())){
            updateCancelResult(mFlow, "Device does not support this API.");
            return;
        }
        mLorvevelHaMgr.getHaVolumeLevelSetting();
        gLogger.d(TAG, "function = doGetVolumeLevelSetting-end");
    }

    /**
     * The getters' results are stored boxed. The do* method unboxes them as int and boolean, so
     * the getters must return types that box to Integer and Boolean.
     */
    @Override
    public final void setVolumeLevelSetting(LorvevelHaVolumeLevelSetting setting, LorvevelDeviceListener mListener) {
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
        // Each left/right pair must be either both -1 or both something other than -1. For
        // example, level indexes (3, 4) or (-1, -1) pass, but (3, -1) cancels the flow. The volume
        // pair is checked the same way.
        if (leftLevelSetting == -1 && rightLevelSetting == -1 ||
                leftLevelSetting != -1 && rightLevelSetting != -1) {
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

    /**
     * Starts the chain getHaRunningModeIndex, then notifyHaModeIndex, then getHaSpecificModeTable,
     * then notifyHaSpecificModeTable, which completes the flow with the running mode's table.
     */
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
        // Clears the result list when the flow starts. The running index is fetched first, so that
        // each table reply can be tagged as running or not before it is collected.
        mLorvevelHaSpecificModeSettingList = new LinkedList<LorvevelHaSpecificModeSetting>();
        mLorvevelHaMgr.getHaRunningModeIndex();
        gLogger.d(TAG, "function = doGetSpecificModeSetting-end");
    }

    @Override
    public final void setSpecificModeSetting(LorvevelHaSpecificModeSetting specificModeMsg, LorvevelDeviceListener mListener) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("KEY_HA_SPECIFIC_MODE_TABLE", specificModeMsg);
        FlowObj mFlow = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_SPECIFIC_MODE_SETTING, LorvevelMessageID.HA_SPECIFIC_MODE_SETTING, param, mListener);
        mLorvevelSDK.addFlow(mFlow);
    }

    /**
     * A setting with a null table only switches the running mode. Otherwise the index, the status
     * and every table field are written in one command.
     */
    final void doSetSpecificModeSetting(FlowObj obj){
        gLogger.d(TAG, "function = doSetSpecificModeSetting-begin");
        if( !mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() &&
                !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            updateCancelResult(obj, "Device does not support this API.");
            return;
        }
        LorvevelHaSpecificModeSetting setSpecificModeSetting = (LorvevelHaSpecificModeSetting)obj.getParameter().get("KEY_HA_SPECIFIC_MODE_TABLE");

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

    /**
     * AEA reads and writes both complete in notifyHaAeaSetting.
     */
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

    /**
     * The getters' results are stored boxed, and doSetAeaSetting unboxes them as boolean, boolean,
     * int and int.
     */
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

    /**
     * Reads the four AEA values back and sends them. The device's reply completes the flow in
     * notifyHaAeaSetting.
     */
    final void doSetAeaSetting(FlowObj obj) {
        gLogger.d(TAG, "function = doSetAeaSetting-begin");
        if( !mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() &&
                !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            updateCancelResult(obj, "Device does not support this API.");
            return;
        }
        boolean aeaOnOff, aeaNrOnOff;
        int  aeaNrLevel, aeaDetectionPeriod;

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

    /**
     * The WNR read completes in notifyHaWnrSwitch, which uses its own message ID. The ID given
     * here is used only if this flow is cancelled or failed.
     */
    @Override
    public final void getWnrOnOff(LorvevelDeviceListener listener){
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

    /**
     * The on/off value is an int taken from the caller unchanged. The reply in notifyHaWnrSwitch
     * echoes what the device sends back.
     */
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

    /**
     * Both flags are stored boxed and unboxed as boolean in doSetBeamformingSetting. The reply
     * completes in notifyHaBeamformingSetting.
     */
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

    /**
     * The left and right AFC switches are stored boxed. The reply decoded in notifyHaAfcSetting
     * reports what the device holds.
     */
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

    /**
     * Six INR values are stored per write. Judging by the reply decoder, the device holds
     * sensitivity in 4 bits and intensity in 2 bits.
     */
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

    /**
     * The user-EQ read completes only after two replies, the gain table and then the switch byte,
     * handled by notifyHaUserEQGain and notifyHaUserEQSwitch.
     */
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

    /**
     * The band maps are stored as the payload's own HashMap references, so changes the caller
     * makes before the flow runs are what get sent.
     */
    @Override
    public final void setHaUserEQSetting(LorvevelHaUserEQSetting userEQSetting, LorvevelDeviceListener listener) {

        HashMap<String, Object> para = new HashMap<>();

        para.put("KEY_HA_USER_EQ_LEFT_ONOFF", userEQSetting.getLeftOnOff());
        para.put("KEY_HA_USER_EQ_LEFT_OVERALL", userEQSetting.getLeftBand().getOverall());
        para.put("KEY_HA_USER_EQ_LEFT_BANDS", userEQSetting.getLeftBand().getBands());

        para.put("KEY_HA_USER_EQ_RIGHT_ONOFF", userEQSetting.getRightOnOff());
        para.put("KEY_HA_USER_EQ_RIGHT_OVERALL", userEQSetting.getRightBand().getOverall());
        para.put("KEY_HA_USER_EQ_RIGHT_BANDS", userEQSetting.getRightBand().getBands());

        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_USER_EQ_SETTING, LorvevelMessageID.HA_EQ_INFO, para, listener);
        mLorvevelSDK.addFlow(obj);
    }

    /**
     * Sends the 50-band user EQ. The device's gain and switch replies complete the flow, with the
     * 50-band result built in notifyHaUserEQSwitch.
     */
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

    /**
     * Uses the same device read as the full user-EQ read. The difference is that
     * notifyHaUserEQSwitch reduces the 50 bands to 16 for this flow.
     */
    @Override
    public final void getHaCoarseUserEQInfo(LorvevelDeviceListener listener) {
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_COARSE_USER_EQ_SETTING, LorvevelMessageID.HA_COARSE_EQ_INFO, listener);
        mLorvevelSDK.addFlow(obj);
    }

    /**
     * Sends the same getUserEQSetting request as doGetHaUserEQSetting. Only the flow enum tells
     * the listener to report the coarse form.
     */
    final void doGetHaCoarseUserEQSetting(FlowObj obj){
        gLogger.d(TAG, "function = doGetHaCoarseUserEQSetting-begin");
        if( !mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() &&
                !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            updateCancelResult(obj, "Device does not support this API.");
            return;
        }
        mLorvevelHaMgr.getUserEQSetting();
        gLogger.d(TAG, "function = doGetHaCoarseUserEQSetting-end");
    }

    @Override
    public final void setHaCoarseUserEQInfo(LorvevelHaCoarseUserEQInfo info, LorvevelDeviceListener listener) {
        HashMap<String, Object> para = new HashMap<>();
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

        // Each band array must hold at least 16 entries. Bands that share a frequency overwrite
        // each other in the map, leaving fewer keys for the conversion.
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

        if(lGain50 == null || rGain50 == null){
            gLogger.d(TAG, "error = "+"coarseUserEQSetting: HA EQ Lib convertGain16to50 fail.");
            // This cancels mLorvevelSDK.mRunningFlow, not the obj parameter that every other check
            // here uses. It reaches the right flow only while the flow being executed is the one
            // the SDK holds as running.
            updateCancelResult(mLorvevelSDK.mRunningFlow, "coarseUserEQSetting: HA EQ Lib convertGain16to50 fail.");
            return;
        }

        // The on/off flags and overall gains go out unchanged; only the band tables are expanded.
        // The reply comes back through the user-EQ listeners, which for this flow report the
        // 16-band form.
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

    /**
     * The speaker reference table is read-only; there is no matching setter. The reply is decoded
     * in notifyHaSpeakerRefTable.
     */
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

    final void doGetPuretoneGenerator(FlowObj flowObj) {
        gLogger.d(TAG,"function = doGetPuretoneGenerator-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport()
                && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            updateCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        mLorvevelHaMgr.getPuretoneGenerator();
        gLogger.d(TAG,"function = doGetPuretoneGenerator-end");
    }

    /**
     * The dBFS getters must box to Integer, because doSetPuretoneGenerator unboxes them as int.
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

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_PURETONE_GENERATOR,
                LorvevelMessageID.HA_PURETONE, para, callback);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Sends both sides' switches, frequencies and levels in one call. notifyHaPuretoneGenerator
     * reports the device's resulting state.
     */
    final void doSetPuretoneGenerator(FlowObj flowObj) {
        gLogger.d(TAG,"function = doSetPuretoneGenerator-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport()
                && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            updateCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        boolean left_onoff = (boolean) flowObj.getParameter().get("KEY_HA_PURETONE_LEFT_ONOFF");
        int left_freq = (int) flowObj.getParameter().get("KEY_HA_PURETONE_LEFT_FREQ");
        int left_DbFS = (int) flowObj.getParameter().get("KEY_HA_PURETONE_LEFT_DBFS");

        boolean right_onoff = (boolean) flowObj.getParameter().get("KEY_HA_PURETONE_RIGHT_ONOFF");
        int right_freq = (int) flowObj.getParameter().get("KEY_HA_PURETONE_RIGHT_FREQ");
        int right_DbFS = (int) flowObj.getParameter().get("KEY_HA_PURETONE_RIGHT_DBFS");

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

    /**
     * Flattens the three parameter groups (A2DP, SCO, VP) into 21 map entries, seven per group.
     * Every group object must be non-null when this is called.
     */
    @Override
    public final void setMixModeSetting(LorvevelHaMixModeSetting set, LorvevelDeviceListener callback){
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

        // The SCO values are read into call_* locals and go into the second parameter object.
        boolean a2dp_onoff = (boolean) flowObj.getParameter().get("KEY_HA_MIXMODE_A2DP_ONOFF");
        boolean a2dp_left_drc_onoff = (boolean) flowObj.getParameter().get("KEY_HA_MIXMODE_A2DP_LEFT_DRC_ONOFF");
        boolean a2dp_right_drc_onoff = (boolean) flowObj.getParameter().get("KEY_HA_MIXMODE_A2DP_RIGHT_DRC_ONOFF");
        boolean a2dp_left_mfa_onoff = (boolean) flowObj.getParameter().get("KEY_HA_MIXMODE_A2DP_LEFT_MFA_ONOFF");
        boolean a2dp_right_mfa_onoff = (boolean) flowObj.getParameter().get("KEY_HA_MIXMODE_A2DP_RIGHT_MFA_ONOFF");
        int a2dp_left_volume = (int) flowObj.getParameter().get("KEY_HA_MIXMODE_A2DP_LEFT_GAIN");
        int a2dp_right_volume = (int) flowObj.getParameter().get("KEY_HA_MIXMODE_A2DP_RIGHT_GAIN");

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

        // The argument order of HaMixModeParameter (on/off, left DRC, left MFA, left gain, right
        // DRC, right MFA, right gain) matches what the listener uses to decode replies.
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

    /**
     * The reply, decoded in notifyHaTuningModeStatus, packs both tuning and test flags into a
     * single byte.
     */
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

    /**
     * Stores the caller's status object itself. Its getters are not called until the flow runs.
     */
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

    /**
     * The test-mode value is an int passed through unchanged. The reply in notifyHaTestModeSwitch
     * echoes the device's byte.
     */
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

    /**
     * The restore type is passed to the manager without checks. Completion comes through
     * notifyHaRestoreSetting.
     */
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

    /**
     * Unlike setHearingTuningModeStatus, the left and right values are read from the status object
     * when the request is queued, so a null object fails at that point.
     */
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

    /**
     * Sends both mute states in one command. notifyHaMute reports the left and right bytes the
     * device returns.
     */
    final void doSetMuteStatus(FlowObj flowObj) {
        gLogger.d(TAG,"function = doSetMuteStatus-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport()
                && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            updateCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        int left_mute_status = (int) flowObj.getParameter().get("KEY_HA_LEFT_MUTE_STATUS");
        int right_mute_status = (int) flowObj.getParameter().get("KEY_HA_RIGHT_MUTE_STATUS");

        mLorvevelHaMgr.setMuteStatus(left_mute_status, right_mute_status);
        gLogger.d(TAG,"function = doSetMuteStatus-end");
    }

    @Override
    public final void getHowlingDetectionSetting(LorvevelDeviceListener callback){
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

    /**
     * The enable flag and the suppression frame size are stored boxed. The reply packs the frame
     * size into two bytes.
     */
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

    /**
     * Sends the howling settings. notifyHaHowlingDetectionSetting reports the device's enable byte
     * and 16-bit frame size.
     */
    final void doSetHowlingDetectionSetting(FlowObj flowObj) {
        gLogger.d(TAG,"function = doSetHowlingDetectionSetting-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport()
                && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            updateCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        boolean onoff = (boolean) flowObj.getParameter().get("KEY_HA_HOWLING_DETECTION_ONOFF");
        int suppressionFrameSize = (int) flowObj.getParameter().get("KEY_HA_HOWLING_DETECTION_FRAME_SIZE");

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
     * The MPO read completes in notifyHaMpoAdjustment, which unpacks the switch and the value from
     * one byte.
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

    /**
     * Sends the MPO switch and value. The reply carries the value in the seven bits above the
     * switch bit.
     */
    final void doSetMpoAdjustment(FlowObj aFlowObj) {
        gLogger.d(TAG, "function = doSetMpoAdjustment-begin");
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
        FlowObj lFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_INEAR_DETECTION_ONOFF, LorvevelMessageID.HA_INEAR_DETECTION_SWITCH, aListener);
        mLorvevelSDK.addFlow(lFlowObj);
    }

    /**
     * Completes in notifyHaInearDetectionSwitch with the device's byte.
     */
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
        lParameter.put("KEY_HA_INEAR_DETECTION_ONOFF", aValue);
        FlowObj lFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_INEAR_DETECTION_ONOFF, LorvevelMessageID.HA_INEAR_DETECTION_SWITCH, lParameter, aListener);
        mLorvevelSDK.addFlow(lFlowObj);
    }

    /**
     * The on/off value is an int stored by setInearDetectionOnOff and passed through unchanged.
     */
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

    /**
     * Completes in notifyHaMicControlChannel with the device's byte. The device may also push
     * changes to this value through notifyUpdateDeviceData.
     */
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
        lParameter.put("KEY_HA_MIC_CONTROL_CHANNEL", aLatency);
        FlowObj lFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_MIC_CONTROL_CHANNEL, LorvevelMessageID.HA_MIC_CONTROL_CHANNEL, lParameter, aListener);
        mLorvevelSDK.addFlow(lFlowObj);
    }

    /**
     * The value stored by setHaMicControlChannel is sent unchanged.
     */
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
        // Queues a local calculation. doCalHaCompensationInfo talks to no device and completes the
        // flow before it returns.
        HashMap<String, Object> lParameter = new HashMap<String, Object>();
        lParameter.put("KEY_HA_AUDIOGRAM_INFO", aLorvevelHaAudiogramInfo);
        FlowObj lFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.CAL_HA_COMPENSATION, LorvevelMessageID.HA_COMPENSATION_INFO, lParameter, aListener);
        mLorvevelSDK.addFlow(lFlowObj);
    }

    /**
     * Computes compensation for each side from its audiogram levels and fog array. It expands the
     * per-frequency gains to a 50-band user EQ and reports the result right away, as a read,
     * through updateResult.
     */
    final void doCalHaCompensationInfo(FlowObj aFlowObj) {
        gLogger.d(TAG, "function = doCalHaCompensationInfo-begin");
        if (mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() == false && mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport() == false) {
            updateCancelResult(aFlowObj, "Device does not support this API.");
            return;
        }
        //get from flow
        LorvevelHaAudiogramInfo lLorvevelHaAudiogramInfo = (LorvevelHaAudiogramInfo) aFlowObj.getParameter().get("KEY_HA_AUDIOGRAM_INFO");

        // All four arrays must be non-null. An empty audiogram array is accepted and handled
        // separately below.
        if (lLorvevelHaAudiogramInfo.getLeftAudiogram() == null || lLorvevelHaAudiogramInfo.getRightAudiogram() == null
                || lLorvevelHaAudiogramInfo.getLeftFog() == null || lLorvevelHaAudiogramInfo.getRightFog() == null) {
            gLogger.d(TAG, "error = " + "doCalHaCompensationInfo: invalid input.");
            updateCancelResult(mLorvevelSDK.mRunningFlow, "doCalHaCompensationInfo: invalid input.");
            return;
        }

        //Left Run Fitting
        int lLeftIndex = 0;
        // An empty left audiogram skips the fitting and leaves index 0 with no gains.
        double[] lLeftCompensationArray = new double[0];
        int lLeftAudiogramSize = lLorvevelHaAudiogramInfo.getLeftAudiogram().length;
        int[] lLeftAudiogramLevelArray = new int[lLeftAudiogramSize];

        if (lLeftAudiogramSize > 0) {
            for (int i = 0; i < lLeftAudiogramSize; i++) {
                lLeftAudiogramLevelArray[i] = (int) lLorvevelHaAudiogramInfo.getLeftAudiogram()[i].getLevel();
            }
            // The manager returns a two-element Object[]: an Integer index and a double[] of
            // compensation values. The casts rely on that shape.
            Object[] lResult = mLorvevelHaMgr.calHaCompensationInfo(lLorvevelHaAudiogramInfo.getLeftFog(), lLeftAudiogramLevelArray);
            lLeftIndex = (Integer) lResult[0];
            lLeftCompensationArray = (double[]) lResult[1];
        } else {
            lLeftIndex = 0;
            lLeftCompensationArray = new double[0];
        }

        //Right Run Fitting
        int lRightIndex = 0;
        // Handled the same way as the left side: an empty right audiogram leaves index 0 with no
        // gains.
        double[] lRightCompensationArray = new double[0];
        int lRightAudiogramSize = lLorvevelHaAudiogramInfo.getRightAudiogram().length;
        int[] lRightAudiogramLevelArray = new int[lRightAudiogramSize];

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
        // Gains are paired with audiogram frequencies by position, and the doubles are truncated
        // toward zero: 12.7 becomes 12 and -3.9 becomes -3.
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

        // Succeeds only if both sides convert. The EQ is built with both sides switched on and an
        // overall gain of 0.
        if (lMapLeftGain50 != null && lMapRightGain50 != null) {
            //create user eq payload content from the converted gains
            LorvevelHaUserEQPayload lLeftLorvevelHaUserEQPayload = new LorvevelHaUserEQPayload(0, lMapLeftGain50);
            LorvevelHaUserEQPayload lRightLorvevelHaUserEQPayload = new LorvevelHaUserEQPayload(0, lMapRightGain50);
            //set and combine all user eq setting and return as compensation info
            LorvevelHaUserEQSetting lLorvevelHaUserEQSetting = new LorvevelHaUserEQSetting(true, lLeftLorvevelHaUserEQPayload, true, lRightLorvevelHaUserEQPayload);

            //create compensation info msg and return immediate
            LorvevelHaCompensationInfo lLorvevelHaCompensationInfo =
                    new LorvevelHaCompensationInfo(lLorvevelHaAudiogramInfo.getLeftAudiogram(), lLorvevelHaAudiogramInfo.getRightAudiogram(), lLeftIndex, lRightIndex, lLorvevelHaUserEQSetting);
            // The info sent back keeps the caller's audiogram arrays together with the computed
            // indexes, so it can be passed straight to saveHearingAidCompensation.
            LorvevelBaseMsg lLorvevelBaseMsg = new LorvevelBaseMsg();
            lLorvevelBaseMsg.setMessageId(LorvevelMessageID.HA_COMPENSATION_INFO);
            lLorvevelBaseMsg.setMsgContent(lLorvevelHaCompensationInfo);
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
     * Writes audiograms, fitting indexes and user EQ to the device. Completion comes through
     * notifyHaUserEQSwitch, which for this flow echoes the caller's compensation info.
     */
    final void doSaveHaCompensationInfo(FlowObj aFlowObj) {
        gLogger.d(TAG, "function = doSaveHaCompensationInfo-begin");
        if (mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() == false && mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport() == false) {
            updateCancelResult(aFlowObj, "Device does not support this API.");
            return;
        }
        // A missing partner is only logged. The same partner flag is then passed to the manager,
        // which decides what to write.
        if (mLorvevelSDK.isPartnerExisting() == false) {
            gLogger.d(TAG, "doGetHaAudiogramInfo: partner does not exist.");
        }
        LorvevelHaCompensationInfo lLorvevelHaCompensationInfo = (LorvevelHaCompensationInfo) aFlowObj.getParameter().get("KEY_HA_COMPENSATION_INFO");
        //convert audiogram info to request format
        //left
        HashMap<Integer, Integer> lLeftHashMapAudiogram = new HashMap<>();
        // Converts each side's audiogram into a frequency-to-level map, truncating to int. Points
        // that share a frequency keep the last level.
        for (int i = 0; i < lLorvevelHaCompensationInfo.getLeftAudiogram().length; i++) {
            lLeftHashMapAudiogram.put((int) lLorvevelHaCompensationInfo.getLeftAudiogram()[i].getFreq(), (int) lLorvevelHaCompensationInfo.getLeftAudiogram()[i].getLevel());
        }
        //right
        HashMap<Integer, Integer> lRightHashMapAudiogram = new HashMap<>();
        for (int i = 0; i < lLorvevelHaCompensationInfo.getRightAudiogram().length; i++) {
            lRightHashMapAudiogram.put((int) lLorvevelHaCompensationInfo.getRightAudiogram()[i].getFreq(), (int) lLorvevelHaCompensationInfo.getRightAudiogram()[i].getLevel());
        }
        // When the agent is the right-side device, the right audiogram map goes in the first
        // audiogram position and the left map in the second. The EQ arguments keep left-then-right
        // order in both branches.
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
     * Asks for audiograms with the partner flag. notifyHaAudiogram caches the partner's reply and
     * completes the flow on the agent's reply.
     */
    final void doGetHaAudiogramInfo(FlowObj aFlowObj) {
        gLogger.d(TAG, "function = doGetHaAudiogramInfo-begin");
        if (mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() == false && mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport() == false) {
            updateCancelResult(aFlowObj, "Device does not support this API.");
            return;
        }
        if (mLorvevelSDK.isPartnerExisting() == false) {
            gLogger.d(TAG, "doGetHaAudiogramInfo: partner does not exist.");
        }
        mLorvevelHaMgr.getHaAudiogramInfo(mLorvevelSDK.isPartnerExisting());
        gLogger.d(TAG, "function = doGetHaAudiogramInfo-end");
    }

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
     * Like the hear-through switch, this skips the HA/PSAP capability check. The reply is handled
     * in notifyHearThroughMode.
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

    /**
     * The mode int is passed through unchanged. The device's reply byte becomes the result
     * content.
     */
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
        // Vivid PT flows are gated on isVividPtSupport instead of HA/PSAP support.
        FlowObj lFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_VIVID_PT_AFC_SETTING, LorvevelMessageID.VIVID_PT_AFC_SETTING, aListener);
        mLorvevelSDK.addFlow(lFlowObj);
    }

    /**
     * Devices without Vivid PT support are cancelled. Otherwise notifyVividPtAfcSetting completes
     * the flow.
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

    /**
     * Sends the stored int unchanged. The reply echoes the device's byte.
     */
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

    /**
     * Devices without Vivid PT support are cancelled. Otherwise notifyVividPtLdnrSetting completes
     * the flow.
     */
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

    /**
     * Sends the stored int unchanged. The reply echoes the device's byte.
     */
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

    @Override
    public int[][] calculateHlcWithFakePrescription(int[] aAudiogram, double[] aFilters) {
        return mLorvevelHaMgr.calculateHlcWithFakePrescription(aAudiogram, aFilters);
    }

    @Override
    public byte[] transformHlcToNvKeyData(int[] aLeftHlcParas, int[] aRightHlcParas) {
        // Narrows each int from the manager to a byte, keeping its low 8 bits. For example 200
        // becomes -56 and 256 becomes 0.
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
        // The reply arrives in notifyHaHearingTestMode, which sets its own message ID on the
        // result. The ID given here is used on cancel or failure.
        FlowObj lFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HEARING_TEST_MODE, LorvevelMessageID.HA_HEARINGTESTMODE_SWITCH, aListener);
        mLorvevelSDK.addFlow(lFlowObj);
    }

    /**
     * Checked against HA/PSAP support rather than Vivid PT, like the other hearing-aid flows.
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

    /**
     * Sends the stored int unchanged. notifyHaHearingTestMode reports the device's byte.
     */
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
