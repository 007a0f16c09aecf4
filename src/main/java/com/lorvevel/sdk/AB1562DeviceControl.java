/*
 * Drives one pair of earbuds through an MMI manager and an ANC manager, and adapts them to the
 * SDK's device-control interface. Each public request method packs its arguments into a FlowObj
 * parameter map and queues it with addFlow. When the SDK runs the flow, execFlow sends it to a do*
 * method, which issues one or more commands. Replies come back on the two listener objects, which
 * gather partial data in shared fields and end the flow with updateResult; that call reports on a
 * new thread and then asks the SDK to run the next flow. Unsolicited device notifications instead
 * go through updateGlobalResult, which forwards only a fixed set of message ids. Fields such as
 * mIsPartnerExisting, mIsAgentRight, mSdkAncSettings and the KeyActionInfo gesture lists are
 * shared between requests and callbacks, so the order of commands within a do* method decides
 * which reply completes the flow.
 */
package com.lorvevel.sdk;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libanc.model.EnvironmentDetectionInfo;
import com.lorvevel.libanc.model.FullAdaptiveAncInfo;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi1562.LorvevelMmiListener;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libmmi1562.model.A2dpInfo;
import com.lorvevel.libmmi.model.AntennaInfo;
import com.lorvevel.libmmi1562.model.FieldTrialRelatedNV;
import com.lorvevel.libmmi1562.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelDeviceInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelEnvironmentDetectionInfo;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.message.LorvevelLinkDeviceStatus;
import com.lorvevel.sdk.api.message.LorvevelLinkHistoryInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsMsg;
import com.lorvevel.sdk.api.message.LorvevelNvkeyInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelSealingInfo;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.LorvevelDeviceOperationNotifyType;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.AudioChannel;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holds the agent earbud's device record from the connector and a partner record built locally.
 * Every supported operation is a queued flow that must end through exactly one updateResult call,
 * either directly in its do* method or later from a listener callback.
 */
public class AB1562DeviceControl extends SDKBaseControl implements LorvevelDeviceControl {

    /**
     * Device-side filter indices. queryLorvevelFilterAndSetSetting maps UI filter ordinals to
     * these, and queryCustomFilter maps them back. Indices 5 to 8 have no entry, so
     * queryCustomFilter leaves its result at 0 for them.
     */
    @SuppressWarnings("unused")
    private class AB1562_ANC_INDEX {
        public static final int ANC_FILTER_1 = 1;
        public static final int ANC_FILTER_2 = 2;
        public static final int ANC_FILTER_3 = 3;
        public static final int ANC_FILTER_4 = 4;
        /**
         * Zero marks the off state. doSetAncSettings takes its short off path on it, and
         * generateWriteBackAncData writes its on/off flag byte as 0 only for this index.
         */
        public static final int ANC_OFF = 0;
        public static final int PASSTHRU_FILTER_1 = 9;
        public static final int PASSTHRU_FILTER_2 = 10;
        public static final int PASSTHRU_FILTER_3 = 11;
    }
    /**
     * Besides tagging log lines, this string is the key under which both listeners are registered
     * with the managers in the constructor.
     */
    String TAG = "AB1562DeviceControl";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * Owner of the flow queue: mRunningFlow, addFlow, runNextFlow, the shared lock and several
     * globals this class mirrors state into.
     */
    LorvevelSDK mLorvevelSDK;
    LorvevelConnector mLorvevelConnector;
    LorvevelDevice mLorvevelDevice;
    /**
     * Target address of the agent. It selects the host from the linker and is handed to both
     * managers.
     */
    String mTargetAddr;
    AbstractHost mAbstractHost;
    /**
     * Not supplied by the connector. The constructor creates it with the agent's preferred
     * protocol, and callbacks that carry a non-agent role fill in its battery, name, firmware and
     * channel.
     */
    LorvevelDevice mLorvevelDevicePartner;

    /**
     * Single ANC state object shared by the set and get paths. doSetAncSettings writes the
     * requested values, notify callbacks fill it piece by piece, and this same instance is placed
     * into ANC result messages.
     */
    LorvevelAncSettings mSdkAncSettings;

    // for mmi
    LorvevelMmiMgr mLorvevelMmiMgr;
    // for anc
    LorvevelAncMgr mLorvevelAncMgr;

    /**
     * Last find-me target and behavior. They are written only when a find-me command succeeds, and
     * doGetFindMyBuds reports them without contacting the device; both stay 0 until the first
     * success.
     */
    volatile int mFindMeChannel = 0;
    volatile int mFindMeState = 0;
    /**
     * Written by notifyAgentIsRight. It decides the left/right swap for sealing and
     * environment-detection values and which gesture-id parity belongs to the agent.
     */
    volatile boolean mIsAgentRight = false;
    /**
     * Written by notifyPartnerIsExisting and by TWS_STATUS results in updateGlobalResult. Many
     * commands read it to decide whether to also address the partner and which reply (agent or
     * partner) ends a flow.
     */
    volatile boolean mIsPartnerExisting = false;
    volatile byte mAncIndex;
    volatile short mAncPassThruGain;
    /**
     * Cleared by doSetMultiAiStatus before it sends, and set when the partner reports a successful
     * index write. notifySetVaIndex lets the agent's reply succeed only once this is set, or when
     * no partner exists.
     */
    volatile boolean mIsSetPartnerMultiAi = false;
    /**
     * Index requested by the running set flow. It is echoed back as the result content when the
     * set succeeds.
     */
    volatile int mSetAiIndex = 0;
    /**
     * Index most recently reported by the agent. notifyGetVaIndex requires the partner's reported
     * index to equal it.
     */
    volatile int mGetAiIndex = 0;
    /**
     * Last index reported by the ANC turn-on and pass-through callbacks.
     */
    volatile byte mAncOnOffStatus;
    /**
     * Last share mode reported by the device. doSetShareMode compares against it to skip a no-op
     * and to decide the on/off argument. It starts at 0.
     */
    volatile byte mShareModeState;
    /**
     * Last pairing mode reported by the device. doSetPairingMode compares the requested value
     * against it, and it stays 0 until the device reports.
     */
    volatile byte mPairingModeState;
    /**
     * Stays null until the first link-history reply. notifyLinkDeviceStatus then updates entries
     * in it by address.
     */
    List<LorvevelLinkDeviceStatus> mLinkHistoryList = null;

    // keys of the FlowObj parameters
    private final String KEY_DEVICE_NAME = "DEVICE_NAME";
    /**
     * These keys index the FlowObj parameter map. The public method that queues a flow stores each
     * value, and the do* method or callback reads it back with a cast, so the stored boxed type
     * must match the cast (Integer for channel, behavior, gesture and multi-AI; Boolean for auto
     * pause and save flag).
     */
    private final String KEY_DEVICE_CHANNEL = "DEVICE_CHANNEL";
    private final String KEY_BEHAVIOR = "BEHAVIOR";
    private final String KEY_MULTI_AI = "MULTIAI";
    private final String KEY_GESTURE = "GESTURE";
    private final String KEY_GESTURE_LIST = "GESTURELIST";
    private final String KEY_RESET_GESTURE = "RESET_GESTURE";
    private final String ANC_PASSTHRU_FILTER = "ANC_PASSTHRU_FILTER";
    private final String ANC_PASSTHRU_GAIN = "ANC_PASSTHRU_GAIN";
    private final String ANC_SAVE_OR_NOT = "ANC_SAVE_OR_NOT";
    private final String ANC_FILTER_MODE = "ANC_FILTER_MODE";
    private final String KEY_AUTO_PAUSE_ONOFF = "AUTO_PAUSE_ONOFF";
    private final String SEND_CUSTOM_CMD = "SEND_CUSTOM_CMD";
    private final String RESP_CUSTOM_TYPE = "RESP_CUSTOM_TYPE";
    private final String SMART_SWITCH_STATUS = "SMART_SWITCH_STATUS";
    /**
     * Share mode is stored as a boxed Byte, because setShareMode takes a byte and doSetShareMode
     * casts back to byte.
     */
    protected final String SHARE_MODE_ONOFF = "SHARE_MODE_ONOFF";
    protected final String PAIRING_MODE_ONOFF = "PAIRING_MODE_ONOFF";
    protected final String DEVICE_OPERATION_ADDRESS = "DEVICE_OPERATION_ADDRESS";
    protected final String DEVICE_OPERATION_ACTION = "DEVICE_OPERATION_ACTION";
    private final String KEY_ENVIRONMENT_DETECTION_STATUS = "KEY_ENVIRONMENT_DETECTION_STATUS";

    // -----------------------------------------------------
    // MMI callbacks: responses to requests finish the running flow,
    // device broadcasts are passed up as global results
    // -----------------------------------------------------
    public LorvevelMmiListener mLorvevelMmiListener = new LorvevelMmiListener() {
        // Only three stages finish a flow here: find-me, device name and NV write. The name stage
        // that counts depends on mIsPartnerExisting, matching the relay flag that doSetDeviceName
        // passes to setClassicDeviceName. Other stage names are ignored, and their flows end
        // through the dedicated notify callbacks.
        @Override
        public void OnRespSuccess(String stage) {
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            // Takes the channel and behavior from the running flow's parameters, so a later
            // doGetFindMyBuds reports what was last set successfully. Example: setFindMyBuds(1, 3)
            // stores channel 1 and behavior 3 here.
            if (stage.equals("MmiStageFindMe")) { // Find me
                gLogger.d(TAG, "OnRespSuccess - MmiStageFindMe");
                LorvevelMyBudsInfo findMeInfo = new LorvevelMyBudsInfo();
                if (mLorvevelSDK.mRunningFlow != null) {
                    mFindMeChannel = (int) mLorvevelSDK.mRunningFlow
                            .getParameter().get(KEY_DEVICE_CHANNEL);
                    mFindMeState = (int) mLorvevelSDK.mRunningFlow
                            .getParameter().get(KEY_BEHAVIOR);
                    findMeInfo.setTargetDeviceChannel(mFindMeChannel);
                    findMeInfo.setBehavior(mFindMeState);
                }
                LorvevelMyBudsMsg myBudsMsg = new LorvevelMyBudsMsg(findMeInfo);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, myBudsMsg);
            } else if (!mIsPartnerExisting
                    && stage.equals("MmiStageSetClassicDeviceName")) { // Set name
                // Without a partner the plain name stage is the last reply. With a partner the
                // relay stage is awaited instead, so only one of the two ends the flow.
                gLogger.d(TAG, "OnRespSuccess - SetClassicDeviceName");
                LorvevelBaseMsg deviceStatus = new LorvevelBaseMsg();
                deviceStatus.setMessageId(LorvevelMessageID.DEVICE_NAME);
                if (mLorvevelSDK.mRunningFlow != null) {
                    deviceStatus.setMsgContent((String) mLorvevelSDK.mRunningFlow
                            .getParameter().get(KEY_DEVICE_NAME));
                }
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, deviceStatus);
            } else if (mIsPartnerExisting
                    && stage.equals("MmiStageSetClassicDeviceNameRelay")) { // Set name
                gLogger.d(TAG, "OnRespSuccess - SetClassicDeviceNameRelay");
                LorvevelBaseMsg deviceStatus = new LorvevelBaseMsg();
                deviceStatus.setMessageId(LorvevelMessageID.DEVICE_NAME);
                if (mLorvevelSDK.mRunningFlow != null) {
                    deviceStatus.setMsgContent((String) mLorvevelSDK.mRunningFlow
                            .getParameter().get(KEY_DEVICE_NAME));
                }
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, deviceStatus);
            } else if (stage.equals("MmiStage_WriteNV")) {
                gLogger.d(TAG, "OnRespSuccess - MmiStage_WriteNV");
                if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ANC_SETTINGS) {
                    List<LorvevelAncSettings> ancSettings = new LinkedList<LorvevelAncSettings>();
                    ancSettings.add(mSdkAncSettings);
                    LorvevelAncStatusMsg ancStatusMsg = new LorvevelAncStatusMsg(ancSettings);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, ancStatusMsg);
                }
            }
        }

        // A command that gets no reply ends the running flow with STATUS_TIMEOUT. The message
        // keeps the flow's message id and the text "TIMEOUT: " plus the flow enum name, so the
        // caller can tell which request expired.
        @Override
        public void onResponseTimeout() {
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            LorvevelBaseMsg deviceStatus = null;
            if (mLorvevelSDK.mRunningFlow != null) {
                gLogger.d(TAG,
                        "onResponseTimeout: "
                                + mLorvevelSDK.mRunningFlow.getFlowEnum());
                deviceStatus = new LorvevelBaseMsg();
                deviceStatus.setMessageId(mLorvevelSDK.mRunningFlow.getMsgID());
                deviceStatus.setMsgContent("TIMEOUT: "
                        + mLorvevelSDK.mRunningFlow.getFlowEnum());
            }
            updateResult(LorvevelStatusCode.STATUS_TIMEOUT, deviceStatus);
        }

        // Both managers are set to stop on failure in the constructor. This callback is how such a
        // stop turns into STATUS_FAIL for the running flow, with the manager's error text after
        // "FAIL: ".
        @Override
        public void onStopped(String errorMsg) {
            gLogger.d(TAG, "onStopped: " + errorMsg);
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            LorvevelBaseMsg deviceStatus = null;
            if (mLorvevelSDK.mRunningFlow != null) {
                gLogger.d(TAG,
                        "onStopped: " + mLorvevelSDK.mRunningFlow.getFlowEnum());
                deviceStatus = new LorvevelBaseMsg();
                deviceStatus.setMessageId(mLorvevelSDK.mRunningFlow.getMsgID());
                deviceStatus.setMsgContent("FAIL: " + errorMsg);
            }
            updateResult(LorvevelStatusCode.STATUS_FAIL, deviceStatus);
        }

        // Maps the boolean to the smart-switch encoding used elsewhere: on becomes 2 and off
        // becomes 1, the same values doSetSmartSwitchStatus accepts.
        @Override
        public void OnGameModeStateChanged(boolean isOn) {
            gLogger.d(TAG, "onGameModeStateChanged");
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            LorvevelBaseMsg smartSwitchMsg = new LorvevelBaseMsg();
            smartSwitchMsg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
            smartSwitchMsg.setMsgContent(isOn ? 2 : 1);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, smartSwitchMsg);
        }

        // doGetBatteryInfo asks the agent first and then the partner when one exists. The flow
        // therefore ends on the agent reply only when there is no partner; otherwise it ends on
        // the partner reply. Example with a partner: agent 80 is stored silently, then partner 70
        // reports master 80 and slave 70.
        @Override
        public void OnBattery(byte role, byte bat100_vol) {
            gLogger.d(TAG,
                    "function = OnBattery, variable = role: " + role + "; level: " + bat100_vol);
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            boolean isUpdateBatteryInfo = false;
            if (role == AgentPartnerEnum.AGENT.getId() && !mIsPartnerExisting) {
                isUpdateBatteryInfo = true;
            } else if (role == AgentPartnerEnum.PARTNER.getId()) {
                isUpdateBatteryInfo = true;
            }

            // Each level is stored before the completion check, so the reply that ends the flow
            // can report both sides from the device records.
            if (role == AgentPartnerEnum.AGENT.getId()) {
                mLorvevelDevice.setBatteryInfo(bat100_vol);
            } else {
                mLorvevelDevicePartner.setBatteryInfo(bat100_vol);
            }

            if (isUpdateBatteryInfo
                    && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_BATTERY_INFO) {
                LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
                batteryInfo.setMasterLevel(mLorvevelDevice.getBatteryInfo());
                batteryInfo.setSlaveLevel(mLorvevelDevicePartner.getBatteryInfo());
                final LorvevelBaseMsg batteryMsg = new LorvevelBaseMsg();
                batteryMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
                batteryMsg.setMsgContent(batteryInfo);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, batteryMsg);
            }
        }

        @Override
        public void notifyIrOnOff(byte statusGet) {
            LorvevelBaseMsg status = new LorvevelBaseMsg();
            status.setMessageId(LorvevelMessageID.AUTO_PAUSE);

            if (statusGet == (byte) 0xFF) {
                updateResult(LorvevelStatusCode.STATUS_FAIL, status);
            } else {

                status.setMsgContent((statusGet != 0x00));
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, status);
            }

        }

        @Override
        public void notifyCustomResp(byte[] response) {
            LorvevelBaseMsg customResponse = new LorvevelBaseMsg();
            customResponse.setMessageId(LorvevelMessageID.SEND_CUSTOM_CMD);
            customResponse.setMsgContent(response);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, customResponse);
        }

        // Records only. A SET_ANC_SETTINGS flow ends later, on the gain reply or the NV write
        // reply.
        @Override
        public void OnAncTurnOn(byte ancIndex) {
            mAncOnOffStatus = ancIndex;
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
        }

        // Records the pass-through index in the same field as OnAncTurnOn; no result is produced.
        @Override
        public void OnPassThrough(byte ancIndex) {
            mAncOnOffStatus = ancIndex;
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
        }

        @Override
        public void OnAncTurnOff(byte ancIndex) {
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            // An off set ends on the zero-gain reply that follows (notifySetAncPassThruGain).
        }

        // A nonzero result fails the flow. Only role 0 is decoded. A payload of exactly 3 bytes
        // starting with 0x01 carries two sealing values; any other payload produces no result
        // here.
        @Override
        public void notifyLeakageDetectionStatus(byte role, byte result, byte[] rfu_data, AgentPartnerEnum agentPartnerEnum) {
            gLogger.d(TAG, "function = notifyLeakageDetectionStatus");
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            if (result != 0) {
                String errorMsg = "Status is wrong: " + result;
                gLogger.d(TAG, "notifyLeakageDetectionStatus: " + errorMsg);
                updateFailResult(mLorvevelSDK.mRunningFlow, errorMsg);
                return;
            }

            if (role == 0) {
                if (rfu_data == null) {
                    gLogger.d(TAG, "notifyLeakageDetectionStatus: " + "Responsed data is invaid.");
                    updateFailResult(mLorvevelSDK.mRunningFlow, "Responsed data is invaid.");
                    return;
                }

                // The first value belongs to the agent side and the second to the partner side, so
                // they are placed left or right by mIsAgentRight. Example: a right agent with
                // payload {0x01, 80, 75} gives right 80 and left 75.
                if (rfu_data[0] == (byte) 0x01 && rfu_data.length == 3) {
                    LorvevelSealingInfo sealingInfo = new LorvevelSealingInfo();
                    if (mIsAgentRight) {
                        sealingInfo.setRightSealing((rfu_data[1] == 0 ? 0 : rfu_data[1]));
                        sealingInfo.setLeftSealing((rfu_data[2] == 0 ? 0 : rfu_data[2]));
                    } else {
                        sealingInfo.setLeftSealing((rfu_data[1] == 0 ? 0 : rfu_data[1]));
                        sealingInfo.setRightSealing((rfu_data[2] == 0 ? 0 : rfu_data[2]));
                    }
                    LorvevelBaseMsg sealingMsg = new LorvevelBaseMsg();
                    sealingMsg.setMessageId(LorvevelMessageID.SEALING_STATUS);
                    sealingMsg.setMsgContent(sealingInfo);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, sealingMsg);
                }
            }
        }

        // The side is recorded, and mirrored into the SDK global, even when no flow is running.
        // The channel assignment below happens only during a flow, and this reply never ends a
        // flow.
        @Override
        public void notifyAgentIsRight(boolean rightDeviceAsAgent) {
            gLogger.d(TAG,
                    "function = notifyAgentIsRight: " + rightDeviceAsAgent);
            mIsAgentRight = rightDeviceAsAgent;
            mLorvevelSDK.gIsAgentRightSideDevice = rightDeviceAsAgent;
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            // Agent and partner always get opposite stereo channels. Example: a right agent makes
            // the partner STEREO_LEFT.
            if (rightDeviceAsAgent) {
                mLorvevelDevice.setChannel(AudioChannel.STEREO_RIGHT);
                mLorvevelDevicePartner.setChannel(AudioChannel.STEREO_LEFT);
            } else {
                mLorvevelDevice.setChannel(AudioChannel.STEREO_LEFT);
                mLorvevelDevicePartner.setChannel(AudioChannel.STEREO_RIGHT);
            }
        }

        // Also mirrored into the SDK global. doGetTwsConnectStatus sends the side check first and
        // the existence check second, so this reply is the one that ends GET_TWS_CONNECT_STATUS,
        // with the Boolean as content.
        @Override
        public void notifyPartnerIsExisting(boolean existence) {
            gLogger.d(TAG, "function = notifyPartnerIsExisting");
            mIsPartnerExisting = existence;
            mLorvevelSDK.gIsPartnerExisting = mIsPartnerExisting;

            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            if (mLorvevelSDK.mRunningFlow != null
                    && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_TWS_CONNECT_STATUS) {
                LorvevelBaseMsg twsMsg = new LorvevelBaseMsg();
                twsMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
                twsMsg.setMsgContent(mIsPartnerExisting);

                updateResult(LorvevelStatusCode.STATUS_SUCCESS, twsMsg);
            }
        }

        // The device reports gain in hundredths, so 150 becomes 1.5. This reply only fills
        // mSdkAncSettings; doGetAncSettings follows it with getPassThruGain, whose reply ends the
        // flow.
        @Override
        public void notifyAncStatus(byte ancIndex, short gain) {
            gLogger.d(TAG, "function = notifyAncStatus");
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            mSdkAncSettings.setAncGain(gain / 100.0);
            mSdkAncSettings.setAncPassthruFilter(ancIndex);
        }

        // Shifts the device state by one into the smart-switch encoding: device 0 becomes 1 and
        // device 1 becomes 2.
        @Override
        public void notifyGameModeState(byte state) {
            gLogger.d(TAG, "function = notifyGameModeState");
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            LorvevelBaseMsg smartSwitchMsg = new LorvevelBaseMsg();
            smartSwitchMsg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
            smartSwitchMsg.setMsgContent(state + 1);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, smartSwitchMsg);
        }

        // This is the second reply of doGetAncSettings and ends GET_ANC_SETTINGS. The pass-through
        // gain is scaled from hundredths, for example 250 to 2.5. The device filter index from
        // notifyAncStatus is translated to a UI filter, and queryGain picks the gain matching that
        // filter.
        @Override
        public void notifyGetPassThruGain(short gain) {
            gLogger.d(TAG, "function = notifyGetPassThruGain");
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            mSdkAncSettings.setPassthruGain(gain / 100.0);
            int customFilter = queryCustomFilter();
            double customGain = mSdkAncSettings.queryGain(customFilter);
            mSdkAncSettings.setFilter(customFilter);
            mSdkAncSettings.setGain(customGain);
            List<LorvevelAncSettings> ancSettings = new LinkedList<LorvevelAncSettings>();
            ancSettings.add(mSdkAncSettings);
            LorvevelAncStatusMsg ancStatusMsg = new LorvevelAncStatusMsg(ancSettings);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, ancStatusMsg);
        }

        @Override
        public void notifySetAncPassThruGain(short gain) {
            gLogger.d(TAG, "function = notifySetAncPassThruGain");
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            // A save-to-NV set ends on the NV write reply instead, so completing here as well
            // would report twice; an off set saves nothing and ends here, on its last reply.
            if (!mSdkAncSettings.getSaveOrNot() || mSdkAncSettings.getAncPassthruFilter() == AB1562_ANC_INDEX.ANC_OFF) {
                List<LorvevelAncSettings> ancSettings = new LinkedList<LorvevelAncSettings>();
                ancSettings.add(mSdkAncSettings);
                LorvevelAncStatusMsg ancStatusMsg = new LorvevelAncStatusMsg(ancSettings);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, ancStatusMsg);
            }
        }

        // Keeps the NV bytes requested by getAncData. That read is sent only when a set asks for
        // saving.
        @Override
        public void notifyReadAncNv(byte[] rfuBuf) {
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            mSdkAncSettings.setAncData(rfuBuf);
        }

        // The agent's index is always remembered. Without a partner it also ends the flow. With a
        // partner, the partner's reply decides: a matching index succeeds and a mismatch or
        // missing setting fails. Example: agent 2 then partner 2 gives success 2, while agent 2
        // then partner 1 fails.
        @Override
        public void notifyGetVaIndex(byte role, boolean exist, byte index) {
            gLogger.d(TAG, "function = notifyGetVaIndex");
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            if (role == AgentPartnerEnum.AGENT.getId()) {
                if (exist) {
                    if (!mIsPartnerExisting) {
                        LorvevelBaseMsg multiAiMsg = new LorvevelBaseMsg();
                        multiAiMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                        multiAiMsg.setMsgContent((int) index);
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, multiAiMsg);
                    }
                    mGetAiIndex = index;
                } else {
                    gLogger.d(TAG, "notifyGetVaIndex: Agent doesn't exist AI setting.");
                };
            } else if (role == AgentPartnerEnum.PARTNER.getId()) {
                if (exist) {
                    if (index == mGetAiIndex) {
                        LorvevelBaseMsg multiAiMsg = new LorvevelBaseMsg();
                        multiAiMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                        multiAiMsg.setMsgContent((int) index);
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, multiAiMsg);
                    } else {
                        String errorMsg = "Agent and Partner have the different AI setting.";
                        gLogger.d(TAG, "notifyGetVaIndex: " + errorMsg);
                        updateFailResult(mLorvevelSDK.mRunningFlow, errorMsg);
                    }
                } else {
                    String errorMsg = "Partner doesn't exist AI setting.";
                    gLogger.d(TAG, "notifyGetVaIndex: " + errorMsg);
                    updateFailResult(mLorvevelSDK.mRunningFlow, errorMsg);
                };
            }
        }

        @Override
        public void notifySetVaIndex(byte role, boolean exist) {
            gLogger.d(TAG, "function = notifySetVaIndex");
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            // As the other chips do on the reload: the partner's write is recorded, the agent's ends the set.
            if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_MULTI_AI_STATUS) {
                if (role == AgentPartnerEnum.PARTNER.getId() && exist) {
                    mIsSetPartnerMultiAi = true;
                } else if (role == AgentPartnerEnum.AGENT.getId() && exist && (!mIsPartnerExisting || mIsSetPartnerMultiAi)) {
                    LorvevelBaseMsg multiAiMsg = new LorvevelBaseMsg();
                    multiAiMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                    multiAiMsg.setMsgContent(mSetAiIndex);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, multiAiMsg);
                } else {
                    // Reached when either reply reports that the setting does not exist. It is
                    // also reached when the agent replies while a partner exists before the
                    // partner's successful write set mIsSetPartnerMultiAi.
                    updateFailResult(mLorvevelSDK.mRunningFlow, "Set AI setting failed.");
                }
            }
        }

        @Override
        public void notifyGetKeyMap(byte role, boolean status, List<LorvevelGestureInfo> info_list) {
            gLogger.d(TAG, "function = notifyGetKeyMap");
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            if (mLorvevelSDK.mRunningFlow != null
                    && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS) {
                boolean isUpdateGestureInfo = false;
                if (role == AgentPartnerEnum.AGENT.getId() && !mIsPartnerExisting) {
                    isUpdateGestureInfo = true;
                } else if (role == AgentPartnerEnum.PARTNER.getId()) {
                    isUpdateGestureInfo = true;
                }
                if (isUpdateGestureInfo && !status) {
                    String errorMsg = "GetGestureInfo has wrong status = " + status;
                    gLogger.d(TAG, "notifyGetGestureInfo: " + errorMsg);
                    updateFailResult(mLorvevelSDK.mRunningFlow, errorMsg);
                    return;
                }

                // The requested id selects the answer. 0xFF returns the whole list. 0xFE returns
                // even gesture ids and 0xFD odd ones. Any other value is looked up as a single id.
                int reqGesture = (Integer) mLorvevelSDK.mRunningFlow
                        .getParameter().get(KEY_GESTURE);

                List<LorvevelGestureInfo> gestureInfo = new ArrayList<LorvevelGestureInfo>();
                if (reqGesture == 0xFF) { // Get all gesture
                    if (isUpdateGestureInfo) {
                        gLogger.d(TAG, "GetGestureInfo: return all gesture info = " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));
                        final LorvevelGestureMsg gestureStatusMsg = new LorvevelGestureMsg(ConvertToGestureSettings(KeyActionInfo.getGotGestureSetting()));
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, gestureStatusMsg);
                    }
                } else if (reqGesture == 0xFE || reqGesture == 0xFD) { // Get Agent or Partner
                    if (isUpdateGestureInfo) {
                        // Example: with a got-list of ids 0, 1, 2, 3, a request of 0xFE keeps 0
                        // and 2, and 0xFD keeps 1 and 3. An empty selection fails the flow.
                        int remainder = (reqGesture == 0xFE) ? 0 : 1;
                        for (LorvevelGestureInfo item : KeyActionInfo.getGotGestureSetting()) {
                            if (item.getGestureId() % 2 == remainder) {
                                LorvevelGestureInfo newItem = new LorvevelGestureInfo();
                                newItem.setGestureId(item.getGestureId());
                                newItem.setActionId(item.getActionId());
                                gestureInfo.add(newItem);
                            }
                        }
                        if (gestureInfo.size() > 0) {
                            gLogger.d(TAG, "GetGestureInfo: total gesture info = " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));
                            gLogger.d(TAG, "GetGestureInfo: returned gesture info = " + getGestureInfoListString(gestureInfo));
                            final LorvevelGestureMsg gestureStatusMsg = new LorvevelGestureMsg(ConvertToGestureSettings(gestureInfo));
                            updateResult(LorvevelStatusCode.STATUS_SUCCESS, gestureStatusMsg);
                        } else {
                            String errorMsg = "It can't get corresponding gesture action id.";
                            gLogger.d(TAG, "notifyGetGestureInfo: " + errorMsg);
                            updateFailResult(mLorvevelSDK.mRunningFlow, errorMsg);
                        }
                    }
                } else { // Get single gesture
                    if (isUpdateGestureInfo) {
                        // The first entry with the requested id is reported and ends the flow. If
                        // the loop finds none, the code after it fails the flow.
                        for (LorvevelGestureInfo item : KeyActionInfo.getGotGestureSetting()) {
                            if (item.getGestureId() == reqGesture) {
                                LorvevelGestureInfo newItem = new LorvevelGestureInfo();
                                newItem.setGestureId(item.getGestureId());
                                newItem.setActionId(item.getActionId());
                                gestureInfo.add(newItem);
                                gLogger.d(TAG, "GetGestureInfo: total gesture info = " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));
                                gLogger.d(TAG, "GetGestureInfo: returned gesture info = " + getGestureInfoListString(gestureInfo));
                                final LorvevelGestureMsg gestureStatusMsg = new LorvevelGestureMsg(ConvertToGestureSettings(gestureInfo));
                                updateResult(LorvevelStatusCode.STATUS_SUCCESS, gestureStatusMsg);
                                return;
                            }
                        }
                        String errorMsg = "It can't get corresponding gesture action id.";
                        gLogger.d(TAG, "notifyGetGestureInfo: " + errorMsg);
                        updateFailResult(mLorvevelSDK.mRunningFlow, errorMsg);
                    }
                }
            }
        }

        @Override
        public void notifySetKeyMap(byte role, boolean status) {
            gLogger.d(TAG, "function = notifySetKeyMap");
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
        }

        @Override
        public void notifyReloadNv(byte role, boolean status) {
            gLogger.d(TAG, "function = notifyReloadNv");
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            if (mLorvevelSDK.mRunningFlow != null &&
                    (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS
                    || mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS)) {
                gLogger.d(TAG, "notifyReloadNv: SetGestureInfo status= " + status + ", role= " + Converter.byte2HexStr(role));
                boolean isUpdateGestureInfo = false;
                if (role == AgentPartnerEnum.AGENT.getId() && !mIsPartnerExisting) {
                    isUpdateGestureInfo = true;
                } else if (role == AgentPartnerEnum.PARTNER.getId()) {
                    isUpdateGestureInfo = true;
                }
                if (isUpdateGestureInfo) {
                    if (!status) {
                        String errorMsg = "SetGestureInfo has wrong status =" + status;
                        gLogger.d(TAG, "notifySetGestureInfo: " + errorMsg);
                        updateFailResult(mLorvevelSDK.mRunningFlow, errorMsg);
                        return;
                    } else {
                        KeyActionInfo.setGotGestureSetting(KeyActionInfo.getToSetGestureSetting());
                        final LorvevelGestureMsg gestureStatusMsg = new LorvevelGestureMsg(ConvertToGestureSettings(KeyActionInfo.getToSetGestureSetting()));
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, gestureStatusMsg);
                    }
                }
            }
        }

        @Override
        public void notifyFwInfo(byte role, String VID, String PID) {
            gLogger.d(TAG, "function = notifyFwInfo, variable = role: " + role);
            if (role == AgentPartnerEnum.AGENT.getId()) {
                mLorvevelDevice.setDeviceVid(VID);
                mLorvevelDevice.setDevicePid(PID);
                mLorvevelDevice.setDeviceMid(PID);
                if (!mIsPartnerExisting) {
                    List<LorvevelDevice> newItems = new LinkedList<LorvevelDevice>();
                    newItems.add(mLorvevelDevice);
                    final LorvevelDeviceInfoMsg deviceInfoMsg = new LorvevelDeviceInfoMsg(newItems);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, deviceInfoMsg);
                }
            } else {
                mLorvevelDevicePartner.setDeviceVid(VID);
                mLorvevelDevicePartner.setDevicePid(PID);
                mLorvevelDevicePartner.setDeviceMid(PID);

                List<LorvevelDevice> newItems = new LinkedList<LorvevelDevice>();
                newItems.add(mLorvevelDevice);
                newItems.add(mLorvevelDevicePartner);
                final LorvevelDeviceInfoMsg deviceInfoMsg = new LorvevelDeviceInfoMsg(newItems);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, deviceInfoMsg);
            }
        }

        @Override
        public void notifyFwVersion(byte role, String fwVer) {
            gLogger.d(TAG, "function = notifyFwInfo, variable = role: " + role);
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            if (role == AgentPartnerEnum.AGENT.getId()) {
                mLorvevelDevice.setFirmwareVer(fwVer);
            } else {
                mLorvevelDevicePartner.setFirmwareVer(fwVer);
            }
        }

        @Override
        public void notifyDeviceName(byte role, boolean status, boolean isDefault, String name) {
            gLogger.d(TAG, "function = notifyDeviceName, variable = role: " + role + "; deviceName: " + name + "; isDefault: " + isDefault);
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            if (name.length() == 0 && !isDefault) {
                return;
            }
            if (role == AgentPartnerEnum.AGENT.getId()) {
                mLorvevelDevice.setDeviceName(name);
            } else {
                mLorvevelDevicePartner.setDeviceName(name);
            }
        }

        @Override
        public void notifySetDeviceName(byte role, boolean status) {
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
        }

        @Override
        public void notifyUpdateDeviceStatus(int type, int status) {
            gLogger.d(TAG, "function = notifyUpdateDeviceStatus");
            if (type == LorvevelNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
                mSdkAncSettings.setAncPassthruFilter(status);
                int customFilter = queryCustomFilter();
                List<LorvevelAncSettings> ancSettings = new LinkedList<LorvevelAncSettings>();
                LorvevelAncSettings ancSetting = new LorvevelAncSettings();
                ancSetting.setFilter(customFilter);
                if (customFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()
                        || customFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal()
                        || customFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal()
                        || customFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
                    ancSetting.setGain(mSdkAncSettings.getAncGain());
                } else if (customFilter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal()
                        || customFilter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal()
                        || customFilter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal()) {
                    ancSetting.setGain(mSdkAncSettings.getPassthruGain());
                } else {
                    ancSetting.setGain(0);
                }
                ancSettings.add(ancSetting);
                final LorvevelAncStatusMsg ancStatusMsg = new LorvevelAncStatusMsg(ancSettings);
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, ancStatusMsg);
            } else if (type == LorvevelNotifyModuleId.NOTIFY_AGENT_BATTERY.getValue()) {
                LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
                batteryInfo.setMasterLevel(status);
                batteryInfo.setSlaveLevel(-1);
                batteryInfo.setBoxLevel(-1);
                LorvevelBaseMsg batteryMsg = new LorvevelBaseMsg();
                batteryMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
                batteryMsg.setMsgContent(batteryInfo);
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, batteryMsg);
            } else if (type == LorvevelNotifyModuleId.NOTIFY_PARTNER_BATTERY.getValue()) {
                LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
                batteryInfo.setMasterLevel(-1);
                batteryInfo.setSlaveLevel(status);
                batteryInfo.setBoxLevel(-1);
                LorvevelBaseMsg batteryMsg = new LorvevelBaseMsg();
                batteryMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
                batteryMsg.setMsgContent(batteryInfo);
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, batteryMsg);
            } else if (type == LorvevelNotifyModuleId.NOTIFY_BOX_BATTERY.getValue()) {
                LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
                batteryInfo.setMasterLevel(-1);
                batteryInfo.setSlaveLevel(-1);
                batteryInfo.setBoxLevel(status);
                LorvevelBaseMsg batteryMsg = new LorvevelBaseMsg();
                batteryMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
                batteryMsg.setMsgContent(batteryInfo);
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, batteryMsg);
            } else if (type == LorvevelNotifyModuleId.NOTIFY_AWS_STATE.getValue()) {
                LorvevelBaseMsg twsMsg = new LorvevelBaseMsg();
                twsMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
                twsMsg.setMsgContent(status != 0);
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, twsMsg);
                getTwsConnectStatus(null);
                if (status == 1) {
                    mLorvevelSDK.getLorvevelDeviceConnector().checkDeviceRole();
                }
            } else if (type == LorvevelNotifyModuleId.NOTIFY_TOUCH_STATE.getValue()) {
                LorvevelBaseMsg touchMsg = new LorvevelBaseMsg();
                touchMsg.setMessageId(LorvevelMessageID.TOUCH_STATUS);
                touchMsg.setMsgContent(status);
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, touchMsg);
            }
        }

        @Override
        public void notifyUpdateDeviceData(int type, Object status) {
            gLogger.d(TAG, "function = notifyUpdateDeviceData");
            try {
                byte[] dataByteArray = (byte[]) status;
                if (type == LorvevelDeviceOperationNotifyType.NOTIFY_PAIRING_MODE_STATE.getValue()) {
                    notifyPairingModeState(dataByteArray[0]);
                } else if (type == LorvevelDeviceOperationNotifyType.NOTIFY_DEVICE_LINK_STATUS.getValue()) {
                    notifyLinkDeviceStatus(dataByteArray[0], dataByteArray[1], Arrays.copyOfRange(dataByteArray, 2, 8)
                            , Arrays.copyOfRange(dataByteArray, 8, 38));
                }
            } catch (Exception e) {
                gLogger.e(e);
            }
        }

        @Override
        public void notifyA2dpInfo(A2dpInfo a2dpInfo) {

        }

        @Override
        public void notifySetShareModeStatus(byte status) {
            gLogger.d(TAG, "function = notifySetShareModeStatus: " + Converter.byte2HexStr(status));
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            if (status != 0x00) {
                updateFailResult(mLorvevelSDK.mRunningFlow, "Failed to set share mode: status= " + Converter.byte2HexStr(status));
            } else {
                LorvevelShareModeInfo shareModeInfo = new LorvevelShareModeInfo(LorvevelShareModeInfo.ShareModeState.STATE_SET_SUCCESS);
                LorvevelBaseMsg shareModeMsg = new LorvevelBaseMsg();
                shareModeMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
                shareModeMsg.setMsgContent(shareModeInfo);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, shareModeMsg);
            }
        }

        @Override
        public void notifyShareModeState(byte mode) {
            gLogger.d(TAG, "function = notifyShareModeState: state: " + Converter.byte2HexStr(mode));
            mShareModeState = mode;
            LorvevelShareModeInfo shareModeInfo = new LorvevelShareModeInfo(mode);
            LorvevelBaseMsg shareModeMsg = new LorvevelBaseMsg();
            shareModeMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
            shareModeMsg.setMsgContent(shareModeInfo);
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, shareModeMsg);
            } else {
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, shareModeMsg);
            }
        }

        @Override
        public void notifyGetAntennaInfo(byte sppRole, AntennaInfo antennaInfo) {

        }

        @Override
        public void notifyPairingModeState(byte mode) {
            gLogger.d(TAG, "function = notifyPairingModeState: state: " + Converter.byte2HexStr(mode));
            mPairingModeState = mode;
            LorvevelBaseMsg pairingMsg = new LorvevelBaseMsg();
            pairingMsg.setMessageId(LorvevelMessageID.PAIRING_MODE_STATE);
            pairingMsg.setMsgContent(mPairingModeState);
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, pairingMsg);
            } else {
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, pairingMsg);
            }
        }

        @Override
        public void notifyLinkHistory(int count, List<byte[]> linkDeviceStatus) {
            gLogger.d(TAG, "function = notifyLinkHistory: count: " + count);
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            mLinkHistoryList = new ArrayList<LorvevelLinkDeviceStatus>();
            for (byte[] statusBytes : linkDeviceStatus) {
                byte status = statusBytes[0];
                byte[] address = Arrays.copyOfRange(statusBytes, 1, 7);
                byte[] name = Arrays.copyOfRange(statusBytes, 7, 37);
                LorvevelLinkDeviceStatus deviceStatus = new LorvevelLinkDeviceStatus(status, status, address, name);
                mLinkHistoryList.add(deviceStatus);
            }
            LorvevelLinkHistoryInfo linkHistoryInfo = new LorvevelLinkHistoryInfo(mLinkHistoryList);
            LorvevelBaseMsg linkHistoryMsg = new LorvevelBaseMsg();
            linkHistoryMsg.setMessageId(LorvevelMessageID.LINK_HISTORY);
            linkHistoryMsg.setMsgContent(linkHistoryInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, linkHistoryMsg);
        }

        @Override
        public void notifyLinkDeviceStatus(byte oldStatus, byte newStatus, byte[] address, byte[] name) {
            gLogger.d(TAG, "function = notifyLinkDeviceStatus: oldStatus: " + Converter.byte2HexStr(oldStatus) + "; newStatus: " + Converter.byte2HexStr(newStatus));
            LorvevelLinkDeviceStatus newLinkDeviceStatus = null;
            if (mLinkHistoryList != null) {
                for (int i = 0; i < mLinkHistoryList.size(); i++) {
                    LorvevelLinkDeviceStatus linkDeviceStatus = mLinkHistoryList.get(i);
                    if (Arrays.equals(linkDeviceStatus.getAddress(), address)) {
                        if (name == null) {
                            newLinkDeviceStatus = new LorvevelLinkDeviceStatus(oldStatus, newStatus, address, mLinkHistoryList.get(i).getName());
                        }
                        linkDeviceStatus.setOldStatus(oldStatus);
                        linkDeviceStatus.setNewStatus(newStatus);
                        break;
                    }
                }
            }
            if (newLinkDeviceStatus == null) {
                newLinkDeviceStatus = new LorvevelLinkDeviceStatus(oldStatus, newStatus, address, name);
                if (mLinkHistoryList != null) {
                    mLinkHistoryList.add(new LorvevelLinkDeviceStatus(oldStatus, newStatus, address, name));
                }
            }
            LorvevelBaseMsg deviceStatusMsg = new LorvevelBaseMsg();
            deviceStatusMsg.setMessageId(LorvevelMessageID.LINK_DEVICE_STATUS);
            deviceStatusMsg.setMsgContent(newLinkDeviceStatus);
            // Reports to the running flow when one exists, for example SET_DEVICE_LINK, and
            // otherwise pushes globally.
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, deviceStatusMsg);
            } else {
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, deviceStatusMsg);
            }
        }

        @Override
        public void notifyDeviceType(boolean isAwsModel) {

        }

        @Override
        public void notifyFieldTrialRelatedNV(byte role, FieldTrialRelatedNV fieldTrialRelatedNV) {

        }
    };

    /**
     * The ANC manager is used only for environment detection. The timeout and stop callbacks end
     * flows exactly like the MMI ones, and most other callbacks have empty bodies.
     */
    public LorvevelAncListener mLorvevelAncListener = new LorvevelAncListener() {
        @Override
        public void OnRespSuccess(String stage) {
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
        }

        @Override
        public void onResponseTimeout() {
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            LorvevelBaseMsg deviceStatus = null;
            if (mLorvevelSDK.mRunningFlow != null) {
                gLogger.d(TAG,
                        "onResponseTimeout: "
                                + mLorvevelSDK.mRunningFlow.getFlowEnum());
                deviceStatus = new LorvevelBaseMsg();
                deviceStatus.setMessageId(mLorvevelSDK.mRunningFlow.getMsgID());
                deviceStatus.setMsgContent("TIMEOUT: "
                        + mLorvevelSDK.mRunningFlow.getFlowEnum());
            }
            updateResult(LorvevelStatusCode.STATUS_TIMEOUT, deviceStatus);
        }

        @Override
        public void onStopped(String errorMsg) {
            gLogger.d(TAG, "onStopped: " + errorMsg);
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            LorvevelBaseMsg deviceStatus = null;
            if (mLorvevelSDK.mRunningFlow != null) {
                gLogger.d(TAG,
                        "onStopped: " + mLorvevelSDK.mRunningFlow.getFlowEnum());
                deviceStatus = new LorvevelBaseMsg();
                deviceStatus.setMessageId(mLorvevelSDK.mRunningFlow.getMsgID());
                deviceStatus.setMsgContent("FAIL: " + errorMsg);
            }
            updateResult(LorvevelStatusCode.STATUS_FAIL, deviceStatus);
        }

        @Override
        public void OnAncTurnOn(byte ancIndex) {

        }

        @Override
        public void notifyUpdateDeviceStatus(int type, int status) {

        }

        @Override
        public void notifyUpdateDeviceData(int type, Object status) {
            if (type == LorvevelNotifyModuleId.NOTIFY_ENVIRONMENT_DETECTION_INFO.getValue()) {
                LorvevelBaseMsg edInfoMsg = new LorvevelBaseMsg();
                edInfoMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
                EnvironmentDetectionInfo edInfo = (EnvironmentDetectionInfo) status;
                LorvevelEnvironmentDetectionInfo lorvevelEDInfo;
                if (mIsAgentRight) {
                    lorvevelEDInfo = new LorvevelEnvironmentDetectionInfo(edInfo.getLevel(), edInfo.getFFGain(), edInfo.getFBGain()
                            , edInfo.getPartnerStationaryNoise(), edInfo.getAgentStationaryNoise());
                } else {
                    lorvevelEDInfo = new LorvevelEnvironmentDetectionInfo(edInfo.getLevel(), edInfo.getFFGain(), edInfo.getFBGain()
                            , edInfo.getAgentStationaryNoise(), edInfo.getPartnerStationaryNoise());
                }
                edInfoMsg.setMsgContent(lorvevelEDInfo);
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, edInfoMsg);
            }
        }

        @Override
        public void notifyAncStatus(byte ancIndex, short ancGain) {

        }

        @Override
        public void notifyEnvironmentDetectionInfo(EnvironmentDetectionInfo info) {
            gLogger.d(TAG, "function = notifyEnvironmentDetectionInfo");
            if (mLorvevelSDK.mRunningFlow != null
                    && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO ) {
                LorvevelBaseMsg edInfoMsg = new LorvevelBaseMsg();
                edInfoMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
                LorvevelEnvironmentDetectionInfo edInfo;
                if (mIsAgentRight) {
                    edInfo = new LorvevelEnvironmentDetectionInfo(info.getLevel(), info.getFFGain(), info.getFBGain()
                            , info.getPartnerStationaryNoise(), info.getAgentStationaryNoise());
                } else {
                    edInfo = new LorvevelEnvironmentDetectionInfo(info.getLevel(), info.getFFGain(), info.getFBGain()
                            , info.getAgentStationaryNoise(), info.getPartnerStationaryNoise());
                }
                edInfoMsg.setMsgContent(edInfo);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, edInfoMsg);
            }
        }

        @Override
        public void notifyEnvironmentDetectionStatus(byte errorCode, byte status) {
            if (mLorvevelSDK.mRunningFlow != null &&
                    (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_STATUS
                     ||mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ENVIRONMENT_DETECTION_STATUS)) {
                LorvevelBaseMsg edStatusMsg = new LorvevelBaseMsg();
                edStatusMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS);
                if (errorCode == 0) {
                    edStatusMsg.setMsgContent((int) status);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, edStatusMsg);
                } else {
                    edStatusMsg.setMsgContent(getEDErrorMsg(errorCode));
                    updateResult(LorvevelStatusCode.STATUS_FAIL, edStatusMsg);
                }
            } else if (mLorvevelSDK.mRunningFlow != null &&
                    mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO) {
                LorvevelBaseMsg edStatusMsg = new LorvevelBaseMsg();
                edStatusMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
                if (errorCode != 0) {
                    edStatusMsg.setMsgContent(getEDErrorMsg(errorCode));
                    updateResult(LorvevelStatusCode.STATUS_FAIL, edStatusMsg);
                }
            }
        }

        @Override
        public void notifyAdaptiveEqDetectionStatus(byte status, byte enable) {

        }

        @Override
        public void notifyAdaptiveEqDetectionRuntimeStatus(byte status, byte enable) {

        }

        @Override
        public void notifyAdaptiveEqOutOfEarDetectionStatus(AgentPartnerEnum agentPartnerEnum, byte status) {

        }

        @Override
        public void notifyWindInfo(byte status, byte[] enable) {

        }

        @Override
        public void notifyWindDetectionStatus(byte status, byte enable) {

        }

        @Override
        public void notifyAdaptiveEqStatus(byte status, byte enable) {

        }

        @Override
        public void notifySetAncPassThruGain(short ancIndex) {

        }

        @Override
        public void notifyEarCanalCompensationStatus(byte status, byte result, byte enable) {

        }

        @Override
        public void notifyAncUserTriggerState(String state) {

        }

        @Override
        public void notifyAdaptiveEqIndex(AgentPartnerEnum agentPartnerEnum, byte mode) {

        }

        @Override
        public void notifyAncUserTriggerResult(AncUserTriggerSettings ancUserTriggerSettings) {

        }

        @Override
        public void notifyAdaptiveEqSuspendUpdateStatus(byte status, byte enable) {

        }

        @Override
        public void notifyFullAdaptiveAncStatus(byte status, FullAdaptiveAncInfo info) {

        }

        @Override
        public void notifyFullAdaptiveAncPerformanceData(AgentPartnerEnum agentPartnerEnum, byte status, byte[] data) {

        }

        @Override
        public void notifyFullAdaptiveAncReport(byte status, byte[] report) {

        }
    };

    /**
     * Setup order matters. The device comes from the connector, then the host is looked up by its
     * target address, then both managers are built on that host with the same link parameters and
     * get the two listeners. Both stop on the first failure, which reaches the flow through
     * onStopped.
     */
    public AB1562DeviceControl(LorvevelSDK lorvevelSDK, LorvevelConnector lorvevelConnector) {
        this.mLorvevelSDK = lorvevelSDK;
        this.mLorvevelConnector = lorvevelConnector;
        mLorvevelDevice = mLorvevelConnector.getDevice();
        mTargetAddr = mLorvevelDevice.getTargetAddr();
        mAbstractHost = this.mLorvevelConnector.getLorvevelLinker().getHost(mTargetAddr);
        mLorvevelDevicePartner = new LorvevelDevice();
        mLorvevelDevicePartner.setPreferredProtocol(mLorvevelDevice.getPreferredProtocol());
        mSdkAncSettings = new LorvevelAncSettings();
        // BLE and LE Audio devices are linked over GATT, the others over SPP
        LinkParam linkParam;
        // Example: a device preferring BLE or LE Audio gets a GattLinkParam with the related MAC
        // set, and any other protocol gets an SppLinkParam for the target address.
        if (mLorvevelDevice.getPreferredProtocol() != ConnectionProtocol.PROTOCOL_BLE
                && mLorvevelDevice.getPreferredProtocol() != ConnectionProtocol.PROTOCOL_LEA) {
            linkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr());
        } else {
            linkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr());
            linkParam.setRelatedAddress(mLorvevelDevice.getRelatedDeviceMAC());
        }
        mLorvevelMmiMgr = new LorvevelMmiMgr(mTargetAddr, mAbstractHost, linkParam);
        mLorvevelMmiMgr.addListener(TAG, mLorvevelMmiListener);
        mLorvevelMmiMgr.setMgrStopWhenFail(true);
        mLorvevelAncMgr = new LorvevelAncMgr(mTargetAddr, mAbstractHost, linkParam);
        mLorvevelAncMgr.addListener(TAG, mLorvevelAncListener);
        mLorvevelAncMgr.setMgrStopWhenFail(true);
    }

    public final LorvevelDevice getDevice() {
        return mLorvevelDevice;
    }

    /***************************************************************
     * global broadcast: only the messages allowed for the upper layer are passed
     **************************************************************/
    private void updateGlobalResult(LorvevelStatusCode status, LorvevelBaseMsg deviceStatus) {
        gLogger.d(TAG, "function = updateGlobalResult");
        // Message ids not listed below are dropped without a callback. TWS_STATUS also refreshes
        // the partner flag from its Boolean content before falling through to the shared push.
        switch (deviceStatus.getMsgID()) {
            case TWS_STATUS:
                mIsPartnerExisting = ((boolean) deviceStatus.getMsgContent());
                mLorvevelSDK.gIsPartnerExisting = mIsPartnerExisting;
                gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
                // fall through
            case ANC_STATUS:
            case BATTERY_STATUS:
            case SHARE_MODE_STATE:
            case LINK_DEVICE_STATUS:
            case PAIRING_MODE_STATE:
            case ENVIRONMENT_DETECTION_INFO:
                gLogger.d(TAG, "result = " + new Gson().toJson(deviceStatus));
                // Marks the message as a push rather than the answer to a request before it is
                // passed on.
                deviceStatus.setPush(true);
                onGlobalChanged(status, deviceStatus);
                break;
        }
    }

    /***************************************************************
     * flow callback with thread
     **************************************************************/
    private void doCallbackByThread(final FlowObj resultFlowObj,
                                    final LorvevelStatusCode status, final LorvevelBaseMsg deviceStatus) {
        // Each result starts its own thread, so listener calls for consecutive flows can overlap
        // and are not ordered against runNextFlow. Read flows notify onGlobalRead then the flow's
        // onRead, set flows notify onGlobalChanged then onChanged, and flow types not listed get
        // no callback. Exceptions are only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    switch (resultFlowObj.getFlowEnum()) {
                        case GET_DEVICE_INFO:
                        case GET_ANC_SETTINGS:
                        case GET_AUTO_PLAY_PAUSE_STATUS:
                        case GET_MULTI_AI_STATUS:
                        case GET_FIND_MY_BUDS:
                        case GET_GESTURE_STATUS:
                        case GET_RUNNING_OTA_INFO:
                        case GET_TWS_CONNECT_STATUS:
                        case GET_SEALING_STATUS:
                        case GET_BATTERY_INFO:
                        case GET_SMART_SWITCH_STATUS:
                        case GET_SHARE_MODE_STATE:
                        case GET_PAIRING_MODE_STATE:
                        case GET_LINK_HISTORY:
                        case SEND_CUSTOM_CMD:
                        case GET_ENVIRONMENT_DETECTION_INFO:
                        case GET_ENVIRONMENT_DETECTION_STATUS:
                            onGlobalRead(status, deviceStatus);
                            if (resultFlowObj.getListener() != null) {
                                gLogger.d(TAG, "state = updateOnRead: "
                                        + resultFlowObj.getFlowEnum());
                                resultFlowObj.getListener().onRead(status,
                                        deviceStatus);
                            }
                            break;
                        case SET_DEVICE_NAME:
                        case SET_ANC_SETTINGS:
                        case SET_AUTO_PLAY_PAUSE_STATUS:
                        case SET_MULTI_AI_STATUS:
                        case SET_FIND_MY_BUDS:
                        case SET_GESTURE_STATUS:
                        case SET_SMART_SWITCH_STATUS:
                        case RESET_GESTURE_STATUS:
                        case SYNC_CRC_WITH_DEVICE:
                        case SET_SHARE_MODE:
                        case SET_PAIRING_MODE_STATE:
                        case SET_DEVICE_LINK:
                        case SET_ENVIRONMENT_DETECTION_STATUS:
                            onGlobalChanged(status, deviceStatus);
                            if (resultFlowObj.getListener() != null) {
                                gLogger.d(TAG, "state = updateOnChanged: "
                                        + resultFlowObj.getFlowEnum());
                                resultFlowObj.getListener().onChanged(status,
                                        deviceStatus);
                            }
                            break;
                    }
                } catch (Exception e) {
                    gLogger.e(e);
                }
            }
        }).start();
    }

    /***************************************************************
     * update result
     **************************************************************/
    final void updateResult(LorvevelStatusCode status, LorvevelBaseMsg deviceStatus) {
        // Every completion path funnels through here. The running flow is read only while the
        // SDK's shared lock is held, trying at once and then waiting up to 3000 ms. It is captured
        // before runNextFlow, so the callback thread reports to the flow that just finished.
        // runNextFlow is called even when the lock could not be taken, so each flow should reach
        // this once.
        gLogger.d(TAG, "function = updateResult");
        gLogger.d(TAG, "result = " + new Gson().toJson(deviceStatus));
        try {
            if (mLorvevelSDK.gFairLocker.tryLock() || mLorvevelSDK.gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {
                if (mLorvevelSDK.mRunningFlow != null) {
                    doCallbackByThread(mLorvevelSDK.mRunningFlow, status, deviceStatus);
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            // The lock is released only by the thread that holds it. When both tries fail, nothing
            // is unlocked and the callback is skipped.
            if (mLorvevelSDK.gFairLocker.isHeldByCurrentThread()) mLorvevelSDK.gFairLocker.unlock();
        }
        mLorvevelSDK.runNextFlow();
    }

    /***************************************************************
     * get TWS connection status
     **************************************************************/
    @Override
    public final void getTwsConnectStatus(LorvevelDeviceListener listener) {
        // A null listener is allowed, as the AWS-state push shows; the result then goes only to
        // the global read callback.
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_TWS_CONNECT_STATUS,
                LorvevelMessageID.TWS_STATUS, listener);
        this.mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetTwsConnectStatus(FlowObj flowObj) {
        // Sends two queries. notifyAgentIsRight stores the agent side, and notifyPartnerIsExisting
        // ends the flow.
        gLogger.d(TAG, "function = doGetTwsConnectStatus-begin");
        mLorvevelMmiMgr.checkAgentChannel();
        mLorvevelMmiMgr.checkPartnerExistence();
        gLogger.d(TAG, "function = doGetTwsConnectStatus-end");
    }

    /***************************************************************
     * get device info
     **************************************************************/
    @Override
    public final void getDeviceInfo(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_DEVICE_INFO,
                LorvevelMessageID.DEVICE_INFO, listener);
        this.mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetDeviceInfo(FlowObj flowObj) {
        // Roles and partner fields depend on mIsPartnerExisting as known before the flow starts,
        // so an earlier TWS check decides whether partner queries are sent. Firmware info is
        // requested last for each side because notifyFwInfo is what ends the flow. The partner's
        // MAC is set to the agent's target address.
        gLogger.d(TAG, "function = doGetDeviceInfo-begin");
        mLorvevelMmiMgr.checkAgentChannel();
        mLorvevelMmiMgr.getClassicDeviceName(AgentPartnerEnum.AGENT);
        mLorvevelDevice.setDeviceMAC(mLorvevelDevice.getTargetAddr());
        mLorvevelMmiMgr.getFwVersion(AgentPartnerEnum.AGENT);
        mLorvevelMmiMgr.getFwInfo(AgentPartnerEnum.AGENT);
        if (mIsPartnerExisting) {
            mLorvevelMmiMgr.getClassicDeviceName(AgentPartnerEnum.PARTNER);
            mLorvevelMmiMgr.getFwVersion(AgentPartnerEnum.PARTNER);
            mLorvevelMmiMgr.getFwInfo(AgentPartnerEnum.PARTNER);
            mLorvevelDevice.setRole(DeviceRole.TWS_MASTER);
            mLorvevelDevice.setConnectable(true);
            mLorvevelDevicePartner.setDeviceMAC(mLorvevelDevice.getTargetAddr());
            mLorvevelDevicePartner.setRole(DeviceRole.TWS_SLAVE);
            mLorvevelDevicePartner.setConnectable(false);
        } else {
            mLorvevelDevice.setRole(DeviceRole.MASTER);
            mLorvevelDevice.setConnectable(true);
        }
        gLogger.d(TAG, "function = doGetDeviceInfo-end");
    }

    /***************************************************************
     * (MMI CMD) Set name
     **************************************************************/
    @Override
    public final void setDeviceName(String deviceName, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(KEY_DEVICE_NAME, deviceName);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_DEVICE_NAME,
                LorvevelMessageID.DEVICE_NAME, parameter, listener);
        this.mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetDeviceName(FlowObj flowObj) {
        // Earbuds with no partner are cancelled at once. Otherwise the partner flag is passed as
        // the relay argument, which decides the OnRespSuccess stage that ends the flow.
        gLogger.d(TAG, "function = setDeviceName-begin");
        if (mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS
                && !mIsPartnerExisting) {
            updateCancelResult(flowObj, "Partner is not found.");
            gLogger.e(TAG, "error = setDeviceName: " + "Partner is not found.");
        } else {
            String name = (String) flowObj.getParameter().get(KEY_DEVICE_NAME);
            mLorvevelMmiMgr.setClassicDeviceName(name, mIsPartnerExisting);
        }
        gLogger.d(TAG, "function = setDeviceName-end");
    }

    /***************************************************************
     * (MMI CMD) get FindMe info
     **************************************************************/
    @Override
    public void getFindMyBuds(LorvevelDeviceListener listener) {
        this.mLorvevelSDK.addFlow(new FlowObj(LorvevelSDK.FLOW_ENUM.GET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, listener));
    }

    // reports the last find-me state kept locally
    public final void doGetFindMyBuds(FlowObj flowObj) {
        // Sends no command. The result comes from the last successful find-me set, or channel 0
        // and behavior 0 if there was none.
        gLogger.d(TAG, "function = doGetFindMyBuds-begin");
        LorvevelMyBudsInfo resultInfo = new LorvevelMyBudsInfo();
        resultInfo.setTargetDeviceChannel(mFindMeChannel);
        resultInfo.setBehavior(mFindMeState);
        LorvevelMyBudsMsg myBudsMsg = new LorvevelMyBudsMsg(resultInfo);
        myBudsMsg.setMsgContent(resultInfo);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, myBudsMsg);
        gLogger.d(TAG, "function = doGetFindMyBuds-end");
    }

    /***************************************************************
     * (MMI CMD) Set FindMe
     **************************************************************/
    @Override
    public void setFindMyBuds(int channel, int behavior, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(KEY_DEVICE_CHANNEL, channel);
        parameter.put(KEY_BEHAVIOR, behavior);
        this.mLorvevelSDK.addFlow(new FlowObj(LorvevelSDK.FLOW_ENUM.SET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, parameter, lorvevelDeviceListener));
    }

    public final void doSetFindMyBuds(FlowObj flowObj) {
        // Example of the mapping: channel 1 with behavior 3 calls findMe(0x1, 0x1, 0x01). Channels
        // 0 and 3 both become 0x02, and channel 2 or any unlisted value becomes 0x00.
        gLogger.d(TAG, "function = doSetFindMyBuds-begin");
        int channel = (int) flowObj.getParameter().get(KEY_DEVICE_CHANNEL);
        int iBehavir = (int) flowObj.getParameter().get(KEY_BEHAVIOR);
        byte bChannel;
        byte bBehavir = 0;
        byte bOnOff = 0;
        switch (channel) {
            case 0:
                bChannel = 0x02;
                break;
            case 1:
                bChannel = 0x01;
                break;
            case 2:
                bChannel = 0x00;
                break;
            case 3:
                bChannel = 0x02;
                break;
            default:
                bChannel = 0x00;
                break;
        }

        // Behavior 1 sets only the on/off byte, 2 only the behavior byte, and 3 both. Any other
        // value leaves both at 0.
        switch (iBehavir) {
            case 1:
                bOnOff = 0x1;
                break;
            case 2:
                bBehavir = 0x1;
                break;
            case 3:
                bBehavir = 0x1;
                bOnOff = 0x1;
                break;
        }
        mLorvevelMmiMgr.findMe(bBehavir, bOnOff, bChannel);
        gLogger.d(TAG, "function = doSetFindMyBuds-end");
    }

    /***************************************************************
     * (Gesture CMD) Get gesture info.
     **************************************************************/
    @Override
    public final void getGestureStatus(int gestureId, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(KEY_GESTURE, gestureId);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS,
                LorvevelMessageID.GESTURE_STATUS, parameter, listener);
        this.mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetGestureStatus(FlowObj flowObj) {
        // The reply handler reports from the got-list, so it is cleared before the query;
        // otherwise entries from an earlier read could be mixed into this one.
        gLogger.d(TAG, "function = doGetGestureStatus-begin");
        KeyActionInfo.clearGotGestureSetting(); // Avoid the old data to distort the new data
        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
        mLorvevelMmiMgr.getKeyMap(true, mIsPartnerExisting);
        gLogger.d(TAG, "function = doGetGestureStatus-end");
    }

    /**
     * The flow's own message id is kept with content "CANCEL: " plus the reason. Going through
     * updateResult ends the flow and advances the queue.
     */
    final void updateCancelResult(FlowObj flowObj, String result) {
        LorvevelBaseMsg deviceStatus;
        deviceStatus = new LorvevelBaseMsg();
        deviceStatus.setMessageId(flowObj.getMsgID());
        deviceStatus.setMsgContent("CANCEL: " + result);
        updateResult(LorvevelStatusCode.STATUS_CANCEL, deviceStatus);
    }

    /**
     * Same shape as a cancel but with STATUS_FAIL and a "FAIL: " prefix. The callbacks use it when
     * a reply carries a bad status.
     */
    final void updateFailResult(FlowObj flowObj, String errorMsg) {
        LorvevelBaseMsg deviceStatus;
        deviceStatus = new LorvevelBaseMsg();
        deviceStatus.setMessageId(flowObj.getMsgID());
        deviceStatus.setMsgContent("FAIL: " + errorMsg);
        updateResult(LorvevelStatusCode.STATUS_FAIL, deviceStatus);
    }

    /***************************************************************
     * (Gesture CMD) Set gesture Mmi
     **************************************************************/
    @Override
    public final void setGestureStatus(List<LorvevelGestureSettings> gestureSettings, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(KEY_GESTURE_LIST, gestureSettings);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS,
                LorvevelMessageID.GESTURE_STATUS, parameter, listener);
        this.mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetGestureStatus(FlowObj flowObj) {
        // The device is written with a full key map, not only the changed gestures. The requested
        // entries form the to-set list, and every previously read entry whose id the request does
        // not mention is appended. Example: got {(0,a),(1,b)} and a request {(1,c)} gives to-set
        // {(1,c),(0,a)}. With nothing read before, only the request is sent.
        gLogger.d(TAG, "function = doSetGestureStatus-begin");
        List<LorvevelGestureSettings> gestureSettings = (List<LorvevelGestureSettings>) flowObj.getParameter().get(KEY_GESTURE_LIST);
        gLogger.d(TAG, "variable = From API: gesture info: " + getGestureInfoListString(ConvertToGestureInfo(gestureSettings)));
        gLogger.d(TAG, "variable = Got Before: gesture info: " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));
        KeyActionInfo.setToSetGestureSetting(ConvertToGestureInfo(gestureSettings));
        // With a partner any request proceeds. Without one, every requested id must be on the
        // agent's side, or the flow is cancelled before anything is sent.
        if (mIsPartnerExisting || IsSetGestureToExistChannel(KeyActionInfo.getToSetGestureSetting())) {
            boolean isOldGestureSettingExisting;
            // Combine The API input and Got Before gesture info; set both the gesture info to fw
            for (int i = 0; i < KeyActionInfo.getGotGestureSetting().size(); i++) {
                isOldGestureSettingExisting = true;
                for (int j = 0; j < gestureSettings.size(); j++) {
                    if (gestureSettings.get(j).getGestureId() == KeyActionInfo.getGotGestureSetting().get(i).getGestureId()) {
                        isOldGestureSettingExisting = false;
                        break;
                    }
                }
                if (isOldGestureSettingExisting) {
                    KeyActionInfo.addToSetGestureSetting(KeyActionInfo.getGotGestureSetting().get(i));
                }
            }
            gLogger.d(TAG, "state = To set after Combined: gesture info: " + getGestureInfoListString(KeyActionInfo.getToSetGestureSetting()));

            gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
            mLorvevelMmiMgr.setKeyMap(true, mIsPartnerExisting);
        } else {
            gLogger.d(TAG, "error = SetGestureStatus: " + "SetGestureInfo to partner; but partner does not exist.");
            updateCancelResult(flowObj, "SetGestureInfo to partner; but partner does not exist.");
            return;
        }
        gLogger.d(TAG, "function = doSetGestureStatus-end");
    }

    /**
     * Builds a log string such as "<GestureID,ActionID> <0,3> <1,4> " and returns "null" for a
     * null or empty list.
     */
    private String getGestureInfoListString(List<LorvevelGestureInfo> gestureInfos) {
        if (gestureInfos == null || gestureInfos.size() == 0) {
            return "null";
        }
        String gestureString = "";
        gestureString += "<GestureID,ActionID> ";
        for (LorvevelGestureInfo item: gestureInfos) {
            gestureString += ("<" + item.getGestureId() + "," + item.getActionId() + "> ");
        }
        return gestureString;
    }

    // Check whether gesture settings exist corresponding earbud when only gesture to single channel
    private boolean IsSetGestureToExistChannel(List<LorvevelGestureInfo> settings) {
        // Gesture-id parity marks the side. With a right agent the agent owns even ids, and with a
        // left agent it owns odd ids. Example: a right agent with a request containing id 3
        // returns false. An empty list returns true.
        if (mIsAgentRight) {
            for (int i = 0; i < settings.size(); i++) {
                if (settings.get(i).getGestureId() % 2 == 1) {
                    return false;
                }
            }
        } else {
            for (int i = 0; i < settings.size(); i++) {
                if (settings.get(i).getGestureId() % 2 == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /***************************************************************
     * (Gesture CMD) Reset gesture status with MMI
     **************************************************************/
    @Override
    public final void resetGestureStatus(int gestureId, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(KEY_RESET_GESTURE, gestureId);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS,
                LorvevelMessageID.GESTURE_STATUS, parameter, listener);
        this.mLorvevelSDK.addFlow(flowObj);
    }

    public final void doResetGestureStatus(FlowObj flowObj) {
        // For 0xFF the to-set list is emptied and an empty map is written. Any other id keeps only
        // the got entries of the other parity: 0xFE drops even ids, and every other value drops
        // odd ids. Example: got ids 0, 1, 2 with 0xFD writes 0 and 2.
        gLogger.d(TAG, "function = doResetGestureStatus-begin");
        int gestureId = (int) flowObj.getParameter().get(KEY_RESET_GESTURE);
        if (gestureId == 0xFF) {
            KeyActionInfo.clearToSetGestureSetting();
        } else {
            gLogger.d(TAG, "variable = mIsAgentRight: " + mIsAgentRight);
            // A reset aimed at the partner's parity is cancelled when no partner exists. Which of
            // 0xFE or 0xFD is the partner's depends on which side is the agent.
            if (!mIsPartnerExisting && ((mIsAgentRight && gestureId == 0xFD) || (!mIsAgentRight && gestureId == 0xFE))) {
                gLogger.d(TAG, "error = flowObj: " + "ResetGestureInfo to partner; but partner does not exist.");
                updateCancelResult(flowObj, "ResetGestureInfo to partner; but partner does not exist.");
                return;
            }
            boolean isGesturesToSet;
            int remainder = (gestureId == 0xFE) ? 0 : 1;
            gLogger.d(TAG, "variable = Reset gesture ID: " + gestureId);
            gLogger.d(TAG, "variable = Got Before: gesture info: " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));
            List<LorvevelGestureInfo> settings = new ArrayList<LorvevelGestureInfo>();
            // Combine the gesture info to set
            for (int i = 0; i < KeyActionInfo.getGotGestureSetting().size(); i++) {
                isGesturesToSet = false;
                if (KeyActionInfo.getGotGestureSetting().get(i).getGestureId() % 2 == remainder){
                    isGesturesToSet = true;
                }
                if (!isGesturesToSet) {
                    settings.add(KeyActionInfo.getGotGestureSetting().get(i));
                }
            }
            KeyActionInfo.setToSetGestureSetting(settings);
        }

        gLogger.d(TAG, "variable = To set after Combined: gesture info: " + getGestureInfoListString(KeyActionInfo.getToSetGestureSetting()));
        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
        mLorvevelMmiMgr.setKeyMap(true, mIsPartnerExisting);

        gLogger.d(TAG, "function = doResetGestureStatus-end");
    }

    /***************************************************************
     * (Multi-AI CMD) get Ai index
     **************************************************************/
    @Override
    public void getMultiAIStatus(LorvevelDeviceListener listener) {
        this.mLorvevelSDK.addFlow(new FlowObj(LorvevelSDK.FLOW_ENUM.GET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, listener));
    }

    public final void doGetMultiAiStatus(FlowObj flowObj) {
        // Without a partner this is cancelled. Otherwise the index is read from both sides, and
        // notifyGetVaIndex compares the two replies.
        gLogger.d(TAG, "function = doGetMultiAiStatus-begin");
        if (!mIsPartnerExisting) {
            updateCancelResult(flowObj, "Partner is not found.");
            gLogger.d(TAG, "error = doGetMultiAiStatus: " + "Partner is not found.");
            gLogger.d(TAG, "function = doGetMultiAiStatus-end");
            return;
        }
        mLorvevelMmiMgr.getVaIndex(true, true);
        gLogger.d(TAG, "function = doGetMultiAiStatus-end");
    }

    /***************************************************************
     * (Multi-AI CMD) set Ai index
     **************************************************************/
    @Override
    public void setMultiAIStatus(int index, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(KEY_MULTI_AI, index);
        this.mLorvevelSDK.addFlow(new FlowObj(LorvevelSDK.FLOW_ENUM.SET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, parameter, listener));
    }

    public final void doSetMultiAiStatus(FlowObj flowObj) {
        // The requested index is stored before the partner check, and the partner flag is cleared
        // just before sending. This way a partner write from an earlier set cannot let the agent
        // reply succeed. The int is narrowed to a byte for the command.
        gLogger.d(TAG, "function = doSetMultiAiStatus-begin");
        mSetAiIndex = (int) flowObj.getParameter().get(KEY_MULTI_AI);
        gLogger.d(TAG, "variable = doSetMultiAiStatus: Ai index: " + mSetAiIndex);

        if (!mIsPartnerExisting) {
            updateCancelResult(flowObj, "Partner is not found.");
            gLogger.d(TAG, "error = doSetMultiAiStatus: " + "Partner is not found.");
            gLogger.d(TAG, "function = doSetMultiAiStatus-end");
            return;
        }
        mIsSetPartnerMultiAi = false;
        mLorvevelMmiMgr.setVaIndex((byte) mSetAiIndex, true);
        gLogger.d(TAG, "function = doSetMultiAiStatus-end");
    }

    /***************************************************************
     * (FOTA/START OTA CMD) get OTA info,
     **************************************************************/
    @Override
    public final void getRunningOTAInfo(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_RUNNING_OTA_INFO,
                LorvevelMessageID.FOTA_STATUS, listener);
        this.mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetRunningOTAInfo(FlowObj flowObj) {
        // Sends no command. It reports the SDK's current FOTA status at once, except for earbuds
        // without a partner, which are cancelled.
        gLogger.d(TAG, "function = doGetRunningOTAInfo-begin");
        if (mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS
                && !mIsPartnerExisting) {
            updateCancelResult(flowObj, "Partner is not found.");
            gLogger.d(TAG, "error = doGetRunningOTAInfo: " + "Partner is not found.");
            gLogger.d(TAG, "function = doGetRunningOTAInfo-end");
            return;
        }
        LorvevelOTAInfo fotaInfo = new LorvevelOTAInfo();
        fotaInfo.setFotaStatus(mLorvevelSDK.gFotaStatus);
        LorvevelOTAInfoMsg fotaMsg = new LorvevelOTAInfoMsg(fotaInfo);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, fotaMsg);
        gLogger.d(TAG, "function = doGetRunningOTAInfo-end");
    }

    /***************************************************************
     * (ANC CMD) set pure ANC gain
     **************************************************************/
    @Override
    public final void setPureAncGain(double gain, LorvevelDeviceListener listener) {
        // Only logs. No flow is queued, so the listener is never called.
        gLogger.e(TAG, "Not Support");
    }

    /***************************************************************
     * (ANC CMD) get ANC settings
     **************************************************************/
    @Override
    public final void getAncSetting(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getAncSetting-begin");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ANC_SETTINGS,
                LorvevelMessageID.ANC_STATUS, listener);
        this.mLorvevelSDK.addFlow(flowObj);
        gLogger.d(TAG, "function = getAncSetting-end");
    }

    public final void doGetAncSettings(FlowObj flowObj) {
        // Two queries in this order. notifyAncStatus stores the filter and ANC gain, and
        // notifyGetPassThruGain completes the settings and ends the flow.
        gLogger.d(TAG, "function = doGetAncSettings-begin");
        mLorvevelMmiMgr.getAncStatus();
        mLorvevelMmiMgr.getPassThruGain();
        gLogger.d(TAG, "function = doGetAncSettings-end");
    }

    /***************************************************************
     * (ANC CMD) set ANC settings
     **************************************************************/
    @Override
    public final void setAncSetting(LorvevelAncSettings ancSettings, boolean updateNvram,
                                    LorvevelDeviceListener listener) {
        // The filter stored here is a UI_ANC_FILTER ordinal, not a device index; doSetAncSettings
        // converts it.
        gLogger.d(TAG, "function = setAncSetting-begin");
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(ANC_PASSTHRU_FILTER, ancSettings.getFilter());
        parameter.put(ANC_PASSTHRU_GAIN, ancSettings.getGain());
        parameter.put(ANC_SAVE_OR_NOT, updateNvram);
        parameter.put(ANC_FILTER_MODE, ancSettings.getAncMode());
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, parameter, listener);
        this.mLorvevelSDK.addFlow(flowObj);
        gLogger.d(TAG, "function = setAncSetting-end");
    }

    public final void doSetAncSettings(FlowObj flowObj) {
        // With saving, the NV data is read first, then the filter is turned on and the gain set,
        // then the NV write is built and sent, and its reply ends the flow. Without saving, the
        // gain reply ends it. Pass-through filters are turned on with mode 4 in place of the
        // requested mode.
        gLogger.d(TAG, "function = doSetAncSettings-begin");
        int filterIndex = (int) flowObj.getParameter().get(ANC_PASSTHRU_FILTER);
        double gain = (double) flowObj.getParameter().get(ANC_PASSTHRU_GAIN);
        boolean isUpdateNvram = (boolean) flowObj.getParameter().get(ANC_SAVE_OR_NOT);
        int filterMode = (int) flowObj.getParameter().get(ANC_FILTER_MODE);
        mSdkAncSettings.setSaveOrNot(isUpdateNvram);
        mSdkAncSettings.setAncMode(filterMode);
        int filter = queryLorvevelFilterAndSetSetting(filterIndex, gain);
        // The off path sends turn-off plus a zero gain and returns early. No NV data is read or
        // saved, and the zero-gain reply finishes the flow.
        if (filter == AB1562_ANC_INDEX.ANC_OFF) {
            mLorvevelMmiMgr.turnAncOff();
            mLorvevelMmiMgr.setAncPassThruGain((short) 0);
            return;
        } else {
            if (isUpdateNvram) {
                mLorvevelMmiMgr.getAncData();
            }

            switch (filter) {
                case AB1562_ANC_INDEX.PASSTHRU_FILTER_1:
                case AB1562_ANC_INDEX.PASSTHRU_FILTER_2:
                case AB1562_ANC_INDEX.PASSTHRU_FILTER_3:
                    mLorvevelMmiMgr.turnAncOn((byte) filter, (byte) 4);
                    break;
                default:
                    mLorvevelMmiMgr.turnAncOn((byte) filter, (byte) filterMode);
                    break;
            }

            // The gain is scaled to hundredths and truncated: 1.257 becomes 125.
            short passThruGain = (short) (100 * gain);
            mLorvevelMmiMgr.setAncPassThruGain(passThruGain);

            if (isUpdateNvram) {
                saveAncSettingToNv();
            }
        }
        gLogger.d(TAG, "function = doSetAncSettings-end");
    }

    final void saveAncSettingToNv() {
        // The 12-byte record comes only from mSdkAncSettings as updated by this set. The partner
        // flag is passed so the write can also cover the partner.
        gLogger.d(TAG, "function = saveAncSettingToNv");
        byte[] writeBackNv = generateWriteBackAncData();
        mLorvevelMmiMgr.saveAncData(writeBackNv, mIsPartnerExisting);
    }

    /***************************************************************
     * (TEST CMD) get sealing status
     **************************************************************/
    public final void doGetSealingStatus(FlowObj flowObj) {
        // The result arrives through notifyLeakageDetectionStatus, which decodes the two sealing
        // values.
        gLogger.d(TAG, "function = doGetSealingStatus-begin");
        mLorvevelMmiMgr.doLeakageDetection(true);
        gLogger.d(TAG, "function = doGetSealingStatus-end");
    }

    @Override
    public final void getSealingStatus(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SEALING_STATUS,
                LorvevelMessageID.SEALING_STATUS, listener);
        this.mLorvevelSDK.addFlow(flowObj);
    }

    @Override
    public final void getSealingStatusWithMusic(String musicUrl, LorvevelDeviceListener lorvevelDeviceListener) {
        // Logs only; no flow is queued and the listener is not called.
        gLogger.e(TAG, "error = Not support");
    }

    @Override
    public final void getBatteryInfo(LorvevelDeviceListener listener) {
        // Ended by OnBattery once the last expected side has replied.
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_BATTERY_INFO,
                LorvevelMessageID.BATTERY_STATUS, listener);
        this.mLorvevelSDK.addFlow(flowObj);
    }

    @Override
    public final void getSmartSwitchStatus(LorvevelDeviceListener listener) {
        // Answered through notifyGameModeState, which shifts the device state into the 1/2
        // encoding.
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SMART_SWITCH_STATUS,
                LorvevelMessageID.SMART_SWITCH_STATUS, listener);
        this.mLorvevelSDK.addFlow(flowObj);
    }

    @Override
    public final void setSmartSwitchStatus(int status, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(SMART_SWITCH_STATUS, status);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SMART_SWITCH_STATUS,
                LorvevelMessageID.SMART_SWITCH_STATUS, parameter, listener);
        this.mLorvevelSDK.addFlow(flowObj);
    }

    @Override
    public final void getTouchStatus(LorvevelDeviceListener listener) {
        // Logs only. The touch flows that execFlow handles are cancelled by doGetTouchStatus and
        // doSetTouchStatus.
        gLogger.e(TAG, "error = Not support");
    }

    @Override
    public final void setTouchStatus(int status, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not support");
    }

    @Override
    public final void getShareModeState(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SHARE_MODE_STATE,
                LorvevelMessageID.SHARE_MODE_STATE, listener);
        this.mLorvevelSDK.addFlow(flowObj);
    }

    @Override
    public final void setShareMode(byte mode, LorvevelDeviceListener listener) {
        // A listener-less get is queued ahead of the set, so mShareModeState holds the device's
        // current mode by the time doSetShareMode compares against it.
        FlowObj getFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SHARE_MODE_STATE, LorvevelMessageID.SHARE_MODE_STATE, null);
        this.mLorvevelSDK.addFlow(getFlowObj);
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(SHARE_MODE_ONOFF, mode);
        FlowObj setFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SHARE_MODE, LorvevelMessageID.SHARE_MODE_STATE, parameter, listener);
        this.mLorvevelSDK.addFlow(setFlowObj);
    }

    @Override
    public final void getSidetoneState(LorvevelDeviceListener lorvevelDeviceListener) {
        // Logs only; no flow is queued and the listener is not called.
        gLogger.e(TAG, "error = Not support");
    }

    @Override
    public final void setSidetoneState(LorvevelSidetoneInfo lorvevelSidetoneInfo, LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "error = Not support");
    }

    @Override
    public void getGameChatMixRatio(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not support");
    }

    @Override
    public void setGameChatMixRatio(int ratio, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not support");
    }

    @Override
    public void getGameMicVolume(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not support");
    }

    @Override
    public void setGameMicVolume(int volume, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not support");
    }

    @Override
    public final void getPairingModeState(LorvevelDeviceListener listener) {
        // Answered through notifyPairingModeState, which also stores the mode for later set
        // comparisons.
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_PAIRING_MODE_STATE,
                LorvevelMessageID.PAIRING_MODE_STATE, listener);
        this.mLorvevelSDK.addFlow(flowObj);
    }

    @Override
    public final void setPairingModeState(int status, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        // The status is stored as an Integer, and doSetPairingMode compares it with the last
        // reported byte.
        parameter.put(PAIRING_MODE_ONOFF, status);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_PAIRING_MODE_STATE,
                LorvevelMessageID.PAIRING_MODE_STATE, parameter, listener);
        this.mLorvevelSDK.addFlow(flowObj);
    }

    @Override
    public final void getLinkHistory(LorvevelDeviceListener listener) {
        // Answered by notifyLinkHistory, which also builds the list that later link-status updates
        // modify.
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_LINK_HISTORY,
                LorvevelMessageID.LINK_HISTORY, listener);
        this.mLorvevelSDK.addFlow(flowObj);
    }

    @Override
    public final void setDeviceLink(byte[] address, int action, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        // Address bytes and action are read back by doSetDeviceLink, where the action is narrowed
        // to a byte.
        parameter.put(DEVICE_OPERATION_ADDRESS, address);
        parameter.put(DEVICE_OPERATION_ACTION, action);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_DEVICE_LINK,
                LorvevelMessageID.LINK_DEVICE_STATUS, parameter, listener);
        this.mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetShareModeState(FlowObj flowObj) {
        // The reply comes through notifyShareModeState, which both records the mode and answers
        // this flow.
        gLogger.d(TAG, "function = doGetShareModeState-begin");
        mLorvevelMmiMgr.getShareModeState();
        gLogger.d(TAG, "function = doGetShareModeState-end");
    }

    @Override
    public final void getAdvancedPassthroughStatus(LorvevelDeviceListener listener) {
        // Logs only; no flow is queued.
        gLogger.e(TAG, "error = Not support");
    }

    @Override
    public final void setAdvancedPassthroughStatus(int status, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not support");
    }

    public final void doSetShareMode(FlowObj flowObj) {
        // If the request equals the last reported mode, the flow is cancelled with that mode and
        // nothing is sent. Otherwise the argument is on when 0x02 is requested, or when 0x00 is
        // requested while the current mode is 0x02. Example: current 0x02 and request 0x00 give
        // true; current 0x01 and request 0x00 give false.
        gLogger.d(TAG, "function = doSetShareMode-begin");
        byte status = (byte) flowObj.getParameter().get(SHARE_MODE_ONOFF);
        if (status == mShareModeState) {
            LorvevelShareModeInfo shareModeInfo = new LorvevelShareModeInfo(mShareModeState);
            LorvevelBaseMsg shareModeMsg = new LorvevelBaseMsg();
            shareModeMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
            shareModeMsg.setMsgContent(shareModeInfo);
            updateResult(LorvevelStatusCode.STATUS_CANCEL, shareModeMsg);
            return;
        }
        boolean isOn = ((status == 0x02) || ((status == 0x00) && (mShareModeState == 0x02)));
        mLorvevelMmiMgr.setShareMode(isOn);
        gLogger.d(TAG, "function = doSetShareMode-end");
    }

    public final void doGetPairingModeState(FlowObj flowObj) {
        // The reply updates mPairingModeState, which doSetPairingMode compares against.
        gLogger.d(TAG, "function = doGetPairingModeState-begin");
        mLorvevelMmiMgr.getPairingModeState();
        gLogger.d(TAG, "function = doGetPairingModeState-end");
    }

    public final void doSetPairingMode(FlowObj flowObj) {
        // No fresh get is queued before this set, so the comparison uses the last reported mode,
        // or 0 if none was reported. Example: requesting 0 before any report cancels the flow. A
        // different value sends on for any nonzero request.
        gLogger.d(TAG, "function = doSetPairingMode-begin");
        int status = (int) flowObj.getParameter().get(PAIRING_MODE_ONOFF);
        if (status == mPairingModeState) {
            LorvevelShareModeInfo pairingModeInfo = new LorvevelShareModeInfo(mPairingModeState);
            LorvevelBaseMsg pairingModeMsg = new LorvevelBaseMsg();
            pairingModeMsg.setMessageId(LorvevelMessageID.PAIRING_MODE_STATE);
            pairingModeMsg.setMsgContent(pairingModeInfo);
            updateResult(LorvevelStatusCode.STATUS_CANCEL, pairingModeMsg);
            return;
        }
        mLorvevelMmiMgr.setPairingModeState(status != 0);
        gLogger.d(TAG, "function = doSetPairingMode-end");
    }

    public final void doGetLinkHistory(FlowObj flowObj) {
        // The reply arrives as notifyLinkHistory.
        gLogger.d(TAG, "function = doGetLinkHistory-begin");
        mLorvevelMmiMgr.getLinkHistory();
        gLogger.d(TAG, "function = doGetLinkHistory-end");
    }

    public final void doSetDeviceLink(FlowObj flowObj) {
        // The result comes from notifyLinkDeviceStatus, which reports to this flow while it is
        // running.
        gLogger.d(TAG, "function = doSetDeviceLink-begin");
        byte[] deviceAddress = (byte[]) flowObj.getParameter().get(DEVICE_OPERATION_ADDRESS);
        int action = (int) flowObj.getParameter().get(DEVICE_OPERATION_ACTION);
        mLorvevelMmiMgr.setDeviceLink((byte) action, deviceAddress);
        gLogger.d(TAG, "function = doSetDeviceLink-end");
    }

    @Override
    public final void sendCustomCommand(LorvevelCmdSettings commandSettings, LorvevelDeviceListener listener) {
        // An untyped map is used. doSendCustomCommand casts the response type to byte, so the
        // stored value must be a boxed Byte.
        HashMap parameter = new HashMap();
        parameter.put(SEND_CUSTOM_CMD, commandSettings.getCommand());
        parameter.put(RESP_CUSTOM_TYPE, commandSettings.getRespType());
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SEND_CUSTOM_CMD,
                LorvevelMessageID.SEND_CUSTOM_CMD, parameter, listener);
        this.mLorvevelSDK.addFlow(flowObj);
    }

    @Override
    public final void startAncUserTrigger(LorvevelAncUserTriggerSettings ttrSettings, LorvevelDeviceListener listener) {
        // Logs only; no flow is queued and the listener is never called.
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void stopAncUserTrigger(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void restoreAncUserTriggerCoef(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings coefSettings, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getEarCanalCompensationStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        // Logs only; no flow is queued.
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo lorvevelEarCanalCompensationInfo, LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getEnvironmentDetectionInfo(LorvevelDeviceListener listener) {
        // Ended by notifyEnvironmentDetectionInfo, or early by an error in
        // notifyEnvironmentDetectionStatus.
        gLogger.d(TAG, "function = getEnvironmentDetectionInfo");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO,
                LorvevelMessageID.ENVIRONMENT_DETECTION_INFO, listener);
        this.mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetEnvironmentDetectionInfo(FlowObj flowObj) {
        // The status query goes first so a feature error can end the flow before the info arrives.
        // A successful status reply is ignored in this flow.
        gLogger.d(TAG, "function = doGetEnvironmentDetectionInfo-begin");
        mLorvevelAncMgr.getEnvironmentDetectionStatus();
        mLorvevelAncMgr.getEnvironmentDetectionInfo1562();
        gLogger.d(TAG, "function = doGetEnvironmentDetectionInfo-end");
    }

    @Override
    public final void getEnvironmentDetectionStatus(LorvevelDeviceListener listener) {
        // Ended by notifyEnvironmentDetectionStatus with the status as an int, or with an error
        // text.
        gLogger.d(TAG, "function = getEnvironmentDetectionStatus");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_STATUS,
                LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, listener);
        this.mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetEnvironmentDetectionStatus(FlowObj flowObj) {
        // Sent through the ANC manager, so timeouts and stops come back on mLorvevelAncListener.
        gLogger.d(TAG, "function = doGetEnvironmentDetectionStatus-begin");
        mLorvevelAncMgr.getEnvironmentDetectionStatus();
        gLogger.d(TAG, "function = doGetEnvironmentDetectionStatus-end");
    }

    @Override
    public final void setEnvironmentDetectionStatus(int status, LorvevelDeviceListener lorvevelDeviceListener) {
        // The status is stored as an Integer, read back by doSetEnvironmentDetectionStatus.
        gLogger.d(TAG, "function = setEnvironmentDetectionStatus");
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(KEY_ENVIRONMENT_DETECTION_STATUS, status);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ENVIRONMENT_DETECTION_STATUS,
                LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, parameter, lorvevelDeviceListener);
        this.mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetEnvironmentDetectionStatus(FlowObj flowObj) {
        // The command's reply is handled by notifyEnvironmentDetectionStatus, which accepts
        // SET_ENVIRONMENT_DETECTION_STATUS as well as the get flow.
        gLogger.d(TAG, "function = doSetEnvironmentDetectionStatus-begin");
        int status = (int) flowObj.getParameter().get(KEY_ENVIRONMENT_DETECTION_STATUS);
        // Only 0 and 1 send a command; other values cancel the flow.
        if (status == 0) { // Turn off
            mLorvevelAncMgr.setEnvironmentDetectionStatus(false);
        } else if (status == 1) { // Turn on
            mLorvevelAncMgr.setEnvironmentDetectionStatus(true);
        } else {
            updateCancelResult(flowObj, "Unsupported environment detection status: " + status);
        }
        gLogger.d(TAG, "function = doSetEnvironmentDetectionStatus-end");
    }

    @Override
    public void getWindDetectionStatus(LorvevelDeviceListener listener) {
        // Logs only; no flow is queued.
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public void setWindDetectionStatus(int status, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getWindInfo(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getAdaptiveEqDetectionStatus(LorvevelDeviceListener listener) {
        // Logs only; no flow is queued and the listener is not called.
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getAdaptiveEqDetectionRuntimeStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void setAdaptiveEqDetectionStatus(int status, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getAdaptiveEqInfo(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getAdaptiveEqOutOfEarDetectionStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void setAdaptiveEqOutOfEarDetectionStatus(int status, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getAdaptiveEqSuspendUpdateStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void setAdaptiveEqSuspendedUpdateStatus(int status, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getFullAdaptiveAncStatus(LorvevelDeviceListener listener) {
        // Logs only; no flow is queued.
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void setFullAdaptiveAncStatus(int status, LorvevelFullAdaptiveAncInfo info, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getFullAdaptiveAncPerformance(int gain, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void scanLeAudioBroadcastSource(int station, LorvevelDeviceListener listener) {
        // Logs only; no flow is queued and the listener is not called.
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void selectLeAudioBroadcastSource(LorvevelLeAudioBroadcastSource source, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void playLeAudioBisSubGroup(LorvevelLeAudioSubGroup subGroup, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void stopLeAudioBis(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void resetLeAudioBis(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public void getLeAudioBisState(LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void setLeAudioBroadcastCode(byte[] code, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getAudioFeatureCapability(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public void setNvkeyInfo(LorvevelNvkeyInfo lorvevelNvkeyInfo, LorvevelDeviceListener listener) {
        // Logs only; no flow is queued.
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public void getNvkeyInfo(boolean isById, short keyValue, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public void suspendDsp(boolean isFromBox, LorvevelDeviceListener listener) {
        // Logs only; no flow is queued.
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public void resumeDsp(boolean isFromBox, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }


    public final void doGetBatteryInfo(FlowObj flowObj) {
        // The agent is asked first and the partner second only when one exists. That order is what
        // lets OnBattery end the flow on the last reply.
        gLogger.d(TAG, "function = doGetBatteryInfo-begin");
        mLorvevelMmiMgr.getBattery(AgentPartnerEnum.AGENT.getId());

        if (mIsPartnerExisting) {
            mLorvevelMmiMgr.getBattery(AgentPartnerEnum.PARTNER.getId());
        }
        gLogger.d(TAG, "function = doGetBatteryInfo-end");
    }

    @Override
    public final void getAutoPlayPauseStatus(LorvevelDeviceListener listener) {
        // Ended by notifyIrOnOff, which reports the state as a Boolean or fails on 0xFF.
        gLogger.d(TAG, "function = getAutoPlayPauseStatus");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_AUTO_PLAY_PAUSE_STATUS,
                LorvevelMessageID.AUTO_PAUSE, listener);
        this.mLorvevelSDK.addFlow(flowObj);
    }

    @Override
    public final void setAutoPlayPauseStatus(boolean onOff, LorvevelDeviceListener listener) {
        // The Boolean is read back by doSetAutoPlayPauseStatus.
        gLogger.d(TAG, "function = setAutoPlayPauseStatus: enableOrNot:" + onOff);
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(KEY_AUTO_PAUSE_ONOFF, onOff);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_AUTO_PLAY_PAUSE_STATUS,
                LorvevelMessageID.AUTO_PAUSE, parameter, listener);
        this.mLorvevelSDK.addFlow(flowObj);
    }

    @Override
    public final void getAutoPowerOffStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        // Logs only; no flow is queued.
        gLogger.e(TAG, "error = Not support");
    }

    @Override
    public final void setAutoPowerOffStatus(int status, LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "error = Not support");
    }

    public final void doGetAutoPlayPauseStatus(FlowObj flowObj) {
        // The reply arrives as notifyIrOnOff.
        gLogger.d(TAG, "function = doGetAutoPlayPauseStatus-begin");
        mLorvevelMmiMgr.getAutoPlayPauseStatus();
        gLogger.d(TAG, "function = doGetAutoPlayPauseStatus-end");
    }

    public final void doSetAutoPlayPauseStatus(FlowObj flowObj) {
        // The reply also arrives as notifyIrOnOff, which reports the resulting state.
        gLogger.d(TAG, "function = doSetAutoPlayPauseStatus-begin");
        boolean onOff = (boolean) flowObj.getParameter().get(KEY_AUTO_PAUSE_ONOFF);
        mLorvevelMmiMgr.setAutoPlayPauseStatus(onOff);
        gLogger.d(TAG, "function = doSetAutoPlayPauseStatus-end");
    }

    public final void doGetSmartSwitchStatus(FlowObj flowObj) {
        // Answered through notifyGameModeState.
        gLogger.d(TAG, "function = doGetSmartSwitchStatus-begin");
        mLorvevelMmiMgr.getGameModeState();
        gLogger.d(TAG, "function = doGetSmartSwitchStatus-end");
    }

    public final void doSetSmartSwitchStatus(FlowObj flowObj) {
        // A sent command is answered through OnGameModeStateChanged or notifyGameModeState, both
        // of which report in the 1/2 encoding.
        gLogger.d(TAG, "function = doSetSmartSwitchStatus-begin");
        int status = (int) flowObj.getParameter().get(SMART_SWITCH_STATUS);
        // Only 1 (off) and 2 (on) send a command. Other values cancel the flow.
        if (status == 1) {
            mLorvevelMmiMgr.setGameModeState(false);
        } else if (status == 2) {
            mLorvevelMmiMgr.setGameModeState(true);
        } else {
            updateCancelResult(flowObj, "Unsupported smart switch status: " + status);
        }
        gLogger.d(TAG, "function = doSetSmartSwitchStatus-end");
    }

    public final void doSendCustomCommand(FlowObj flowObj) {
        // The command is stored as an Object and cast to a byte array here. The reply comes back
        // through notifyCustomResp.
        Object command = flowObj.getParameter().get(SEND_CUSTOM_CMD);
        byte type = (byte) flowObj.getParameter().get(RESP_CUSTOM_TYPE);
        mLorvevelMmiMgr.sendCustomCommand((byte[]) command, type);
    }

    @Override
    public final LorvevelMmiMgr getLorvevelMmiMgr() {
        return mLorvevelMmiMgr;
    }

    public final LorvevelAncMgr getLorvevelAncMgr() {
        return mLorvevelAncMgr;
    }

    /**
     * Translates the device index held in mSdkAncSettings to a UI_ANC_FILTER ordinal. Example:
     * device index 10 gives the PassThrough2 ordinal, and an unlisted index gives 0.
     */
    private int queryCustomFilter() {
        int result = 0;
        int filterIndex = mSdkAncSettings.getAncPassthruFilter();
        switch (filterIndex) {
            case AB1562_ANC_INDEX.ANC_OFF:
                result = LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
                break;
            case AB1562_ANC_INDEX.ANC_FILTER_1:
                result = LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
                break;
            case AB1562_ANC_INDEX.ANC_FILTER_2:
                result = LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
                break;
            case AB1562_ANC_INDEX.ANC_FILTER_3:
                result = LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
                break;
            case AB1562_ANC_INDEX.ANC_FILTER_4:
                result = LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
                break;
            case AB1562_ANC_INDEX.PASSTHRU_FILTER_1:
                result = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
                break;
            case AB1562_ANC_INDEX.PASSTHRU_FILTER_2:
                result = LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
                break;
            case AB1562_ANC_INDEX.PASSTHRU_FILTER_3:
                result = LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
                break;
        }
        return result;
    }

    /**
     * The index is a UI_ANC_FILTER ordinal, and values()[index] throws for an out-of-range index.
     * Only the gain of the chosen filter class is replaced; the other class keeps its last value
     * for the NV record. Filters not listed return 0, the off index. Example: PassThrough2 with
     * gain 1.5 returns 10 and sets pass-through gain 1.5 while keeping the ANC gain.
     */
    private int queryLorvevelFilterAndSetSetting(int index, double gain) {
        int result = 0;
        double lorvevelAncGain = mSdkAncSettings.getAncGain();
        double lorvevelPassthruGain = mSdkAncSettings.getPassthruGain();
        LorvevelAncSettings.UI_ANC_FILTER ui_filter = LorvevelAncSettings.UI_ANC_FILTER.values()[index];

        switch (ui_filter) {
            case ANC1:
                result = AB1562_ANC_INDEX.ANC_FILTER_1;
                lorvevelAncGain = gain;
                break;
            case ANC2:
                result = AB1562_ANC_INDEX.ANC_FILTER_2;
                lorvevelAncGain = gain;
                break;
            case ANC3:
                result = AB1562_ANC_INDEX.ANC_FILTER_3;
                lorvevelAncGain = gain;
                break;
            case ANC4:
                result = AB1562_ANC_INDEX.ANC_FILTER_4;
                lorvevelAncGain = gain;
                break;
            case PassThrough1:
                result = AB1562_ANC_INDEX.PASSTHRU_FILTER_1;
                lorvevelPassthruGain = gain;
                break;
            case PassThrough2:
                result = AB1562_ANC_INDEX.PASSTHRU_FILTER_2;
                lorvevelPassthruGain = gain;
                break;
            case PassThrough3:
                result = AB1562_ANC_INDEX.PASSTHRU_FILTER_3;
                lorvevelPassthruGain = gain;
                break;
        }
        mSdkAncSettings.setAncGain(lorvevelAncGain);
        mSdkAncSettings.setPassthruGain(lorvevelPassthruGain);
        mSdkAncSettings.setAncPassthruFilter(result);
        mSdkAncSettings.setGain(gain);
        mSdkAncSettings.setFilter(index);
        return result;
    }

    /**
     * Record layout: byte 0 is 1 when the filter index is nonzero, byte 1 is the index, bytes 2
     * and 3 stay 0, bytes 4 and 5 hold ANC gain in hundredths, bytes 6 and 7 hold pass-through
     * gain in hundredths, and bytes 8 to 11 hold the mode. Byte order follows Converter. Example:
     * ANC gain 1.25 is stored as the short 125.
     */
    private byte[] generateWriteBackAncData() {
        byte[] ancNv = new byte[12];
        int ancIndex = mSdkAncSettings.getAncPassthruFilter();
        double ancGain = mSdkAncSettings.getAncGain();
        double passthruGain = mSdkAncSettings.getPassthruGain();
        int ancMode = mSdkAncSettings.getAncMode();
        if (ancIndex != 0) {
            ancNv[0] = 0x01; // anc flag on
        } else {
            ancNv[0] = 0x00; // anc flag off
        }
        ancNv[1] = (byte) ancIndex; // anc filter index

        // anc gain
        byte[] ancGainBytes = Converter.shortToBytes((short) (ancGain * 100));
        ancNv[4] = ancGainBytes[0];
        ancNv[5] = ancGainBytes[1];

        // ambient gain
        byte[] ambientGainBytes = Converter.shortToBytes((short) (passthruGain * 100));
        ancNv[6] = ambientGainBytes[0];
        ancNv[7] = ambientGainBytes[1];

        // anc mode
        byte[] ancModeBytes = Converter.intToByteArray(ancMode);
        ancNv[8] = ancModeBytes[0];
        ancNv[9] = ancModeBytes[1];
        ancNv[10] = ancModeBytes[2];
        ancNv[11] = ancModeBytes[3];

        return ancNv;
    }

    @Override
    protected final boolean execFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = execFlow");
        gLogger.d(TAG, "variable = " + new Gson().toJson(flowObj));
        switch (flowObj.getFlowEnum()) {
            case GET_TWS_CONNECT_STATUS:
                this.doGetTwsConnectStatus(flowObj);
                return true;
            case SET_DEVICE_NAME:
                this.doSetDeviceName(flowObj);
                return true;
            case GET_DEVICE_INFO:
                this.doGetDeviceInfo(flowObj);
                return true;
            case SET_ANC_SETTINGS:
                this.doSetAncSettings(flowObj);
                return true;
            case GET_ANC_SETTINGS:
                this.doGetAncSettings(flowObj);
                return true;
            case SET_AUTO_PLAY_PAUSE_STATUS:
                this.doSetAutoPlayPauseStatus(flowObj);
                return true;
            case GET_AUTO_PLAY_PAUSE_STATUS:
                this.doGetAutoPlayPauseStatus(flowObj);
                return true;
            case SET_MULTI_AI_STATUS:
                this.doSetMultiAiStatus(flowObj);
                return true;
            case GET_MULTI_AI_STATUS:
                this.doGetMultiAiStatus(flowObj);
                return true;
            case SET_FIND_MY_BUDS:
                this.doSetFindMyBuds(flowObj);
                return true;
            case GET_FIND_MY_BUDS:
                this.doGetFindMyBuds(flowObj);
                return true;
            case SET_GESTURE_STATUS:
                this.doSetGestureStatus(flowObj);
                return true;
            case GET_GESTURE_STATUS:
                this.doGetGestureStatus(flowObj);
                return true;
            case RESET_GESTURE_STATUS:
                this.doResetGestureStatus(flowObj);
                return true;
            case GET_RUNNING_OTA_INFO:
                this.doGetRunningOTAInfo(flowObj);
                return true;
            case GET_BATTERY_INFO:
                this.doGetBatteryInfo(flowObj);
                return true;
            case GET_SEALING_STATUS:
                this.doGetSealingStatus(flowObj);
                return true;
            case SET_SMART_SWITCH_STATUS:
                this.doSetSmartSwitchStatus(flowObj);
                return true;
            case GET_SMART_SWITCH_STATUS:
                this.doGetSmartSwitchStatus(flowObj);
                return true;
            case SET_SHARE_MODE:
                this.doSetShareMode(flowObj);
                return true;
            case GET_SHARE_MODE_STATE:
                this.doGetShareModeState(flowObj);
                return true;
            case SET_PAIRING_MODE_STATE:
                this.doSetPairingMode(flowObj);
                return true;
            case GET_PAIRING_MODE_STATE:
                this.doGetPairingModeState(flowObj);
                return true;
            case GET_LINK_HISTORY:
                this.doGetLinkHistory(flowObj);
                return true;
            case SET_DEVICE_LINK:
                this.doSetDeviceLink(flowObj);
                return true;
            case SEND_CUSTOM_CMD:
                this.doSendCustomCommand(flowObj);
                return true;
            case GET_ENVIRONMENT_DETECTION_INFO:
                this.doGetEnvironmentDetectionInfo(flowObj);
                return true;
            case GET_ENVIRONMENT_DETECTION_STATUS:
                this.doGetEnvironmentDetectionStatus(flowObj);
                return true;
            case SET_ENVIRONMENT_DETECTION_STATUS:
                this.doSetEnvironmentDetectionStatus(flowObj);
                return true;
            case GET_TOUCH_STATUS:
                this.doGetTouchStatus(flowObj);
                return true;
            case SET_TOUCH_STATUS:
                this.doSetTouchStatus(flowObj);
                return true;
        }
        return false;
    }

    /**
     * Convert the type of List<LorvevelGestureInfo> to List<LorvevelGestureSettings>
     */
    private List<LorvevelGestureSettings> ConvertToGestureSettings(List<LorvevelGestureInfo> serviceList) {
        // Copies only gesture and action ids into new objects. The result can be changed without
        // touching the KeyActionInfo lists it came from.
        List<LorvevelGestureSettings> ownList = new ArrayList<LorvevelGestureSettings>();
        for (int i = 0; i < serviceList.size(); i++) {
            ownList.add(new LorvevelGestureSettings(serviceList.get(i).getGestureId(), serviceList.get(i).getActionId()));
        }
        return ownList;
    }

    /**
     * Convert the type of List<LorvevelGestureSettings> to List<LorvevelGestureInfo>
     */
    private List<LorvevelGestureInfo> ConvertToGestureInfo(List<LorvevelGestureSettings> ownList) {
        // The inverse copy. doSetGestureStatus uses it to turn the caller's settings into the list
        // stored as the to-set list.
        List<LorvevelGestureInfo> serviceList = new ArrayList<LorvevelGestureInfo>();
        for (int i = 0; i < ownList.size(); i++) {
            serviceList.add(new LorvevelGestureInfo(ownList.get(i).getGestureId(), ownList.get(i).getActionId()));
        }
        return serviceList;
    }

    /**
     * Error codes 1 to 4 map to fixed hints, and any other code gives "unknown error". These texts
     * become the content of failed environment-detection results.
     */
    private String getEDErrorMsg(byte error) {
        String errorMsg;
        switch (error) {
            case 0x01:
                errorMsg = "Please turn on ANC.";
                break;
            case 0x02:
                errorMsg = "Please check partner status.";
                break;
            case 0x03:
                errorMsg = "Please check feature enable status.";
                break;
            case 0x04:
                errorMsg = "Please turn off PassThrough.";
                break;
            default:
                errorMsg = "unknown error";
                break;
        }
        return errorMsg;
    }

    public void doGetTouchStatus(FlowObj flowObj) {
        // Cancels at once so the queue moves on without sending a command.
        updateCancelResult(flowObj, "Not support");
    }

    public void doSetTouchStatus(FlowObj flowObj) {
        updateCancelResult(flowObj, "Not support");
    }

}
