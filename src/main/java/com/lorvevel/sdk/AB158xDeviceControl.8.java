package com.lorvevel.sdk;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi158x.LorvevelMmiListener158x;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libmmi158x.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelDeviceInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AB158xDeviceControl extends SDKBaseControl
        implements LorvevelDeviceControl, LorvevelMmiListener, LorvevelMmiListener1568, LorvevelMmiListener158x, LorvevelAncListener {

    protected String TAG = "AB158xDeviceControl";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    volatile boolean mIsPartnerExisting;
    volatile int mGetAiIndex;
    LorvevelAncSettings mSdkAncSettings;
    LorvevelEarCanalCompensationInfo mEarCanalCompensationInfo;

    LorvevelSDK mLorvevelSDK;
    LorvevelDevice mLorvevelDevice;
    LorvevelDevice mLorvevelDevicePartner;
    LorvevelMmiMgr158x mLorvevelMmiMgr158x;

    @Override
    public final void notifyPartnerIsExisting(boolean existing) {
        gLogger.d(TAG, "function = notifyPartnerIsExisting");

        // The flag is mirrored into the SDK so that later agent and partner replies know whether
        // to wait for the partner. It is updated even when no flow is running.
        mIsPartnerExisting = existing;
        mLorvevelSDK.gIsPartnerExisting = mIsPartnerExisting;

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        if (mLorvevelSDK.mRunningFlow != null) {
            if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_TWS_CONNECT_STATUS) {
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.TWS_STATUS);
                msg.setMsgContent(mIsPartnerExisting);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        }
    }

    @Override
    public final void notifyQueryVpLanguage(List<String> languageList) {
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
    }

    @Override
    public final void notifyGetVpIndex(byte vpIndex) {
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

    }

    @Override
    public final void notifySetVpIndex(boolean isSuccess) {
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

    }

    @Override
    public final void notifyAncStatus(byte filter, short gain) {
        gLogger.d(TAG, "notifyAncStatus");
        // During an ear-canal compensation query, only the filter is recorded, mapped through
        // queryCustomFilter. Gain and mode are left untouched, and no running-flow check is needed
        // because the flow is known to be non-null.
        if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS) {
            mEarCanalCompensationInfo.setFilter(queryCustomFilter(filter));
        } else {
            gLogger.d(TAG, "function = notifyAncStatus");
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            // The device reports gain scaled by 100, so 150 becomes 1.5.
            mSdkAncSettings.setAncGain(((double) gain) / 100);
            mSdkAncSettings.setAncPassthruFilter(filter);
        }
    }

    @Override
    public void notifyAncStatus(byte onOff, short onOffGain, byte ancMode) {
        gLogger.d(TAG, "notifyAncStatus, status = " + onOff + ", gain = " + onOffGain + ", mode = " + ancMode);
        if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS) {
            mEarCanalCompensationInfo.setFilter(queryCustomFilter(onOff));
        } else {
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            mSdkAncSettings.setAncGain(((double) onOffGain) / 100);
            mSdkAncSettings.setAncPassthruFilter(onOff);
            mSdkAncSettings.setAncMode(ancMode);
        }
    }

    @Override
    public final void notifyGameModeState(byte gameModeState) {
        gLogger.d(TAG, "function = notifyGameModeState");

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);

        // The device state is shifted up by one to match the SDK's values, so 0 becomes 1 and 1
        // becomes 2. This agrees with onGameModeStateChanged, which sends 1 for off and 2 for on.
        int gameModeStateInt = gameModeState + 1;

        msg.setMsgContent(gameModeStateInt);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public final void notifyGetPassThruGain(short passThruGain) {
        gLogger.d(TAG, "function = notifyGetPassThruGain");

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        // The pass-through gain arrives scaled by 100, so 250 becomes 2.5. The settings object is
        // filled in and then reported as a one-element list.
        mSdkAncSettings.setPassthruGain(((double) passThruGain / 100));
        int filter = 0;
        filter = queryCustomFilter();
        double queryGain = mSdkAncSettings.queryGain(filter);
        mSdkAncSettings.setFilter(filter);
        mSdkAncSettings.setGain(queryGain);

        LinkedList<LorvevelAncSettings> passThruList = new LinkedList<>();
        passThruList.add(mSdkAncSettings);
        LorvevelAncStatusMsg msg = new LorvevelAncStatusMsg(passThruList);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public void notifySetAncPassThruPureGainOnly(short passThruGain) {
        gLogger.d(TAG, "function = notifySetAncPassThruPureGainOnly");

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.PURE_ANC_GAIN);
        msg.setMsgContent(passThruGain);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public final void notifySetAncPassThruGain(short status) {
        gLogger.d(TAG, "function = notifySetAncPassThruGain");

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        // A result is reported only when the settings are not being saved; a save leaves the flow
        // waiting for another reply.
        if (!mSdkAncSettings.getSaveOrNot()) {
            LinkedList<LorvevelAncSettings> ancOnOffFlagList = new LinkedList<>();
            ancOnOffFlagList.add(mSdkAncSettings);
            LorvevelAncStatusMsg msg = new LorvevelAncStatusMsg(ancOnOffFlagList);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    @Override
    public final void notifyReadAncNv(byte[] AncNV) {
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        mSdkAncSettings.setAncData(AncNV);
    }

    @Override
    public final void notifyIrOnOff(byte irOnOff) {
        LorvevelBaseMsg msgContent = new LorvevelBaseMsg();
        msgContent.setMessageId(LorvevelMessageID.AUTO_PAUSE);

        // 0xFF marks a failed read and is reported as a failure. Any other value is treated as a
        // flag where 0x00 means disabled and anything else means enabled.
        if (irOnOff == (byte) 0xFF) {
            updateResult(LorvevelStatusCode.STATUS_FAIL, msgContent);

        } else {
            boolean isEnabled = true;
            if (irOnOff == 0x00) {
                isEnabled = false;
            }

            msgContent.setMsgContent(isEnabled);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msgContent);
        }
    }

    /**
     * The raw payload is passed through without any running-flow check.
     */
    @Override
    public final void notifyCustomResp(byte[] ackPayload) {
        LorvevelBaseMsg msgContent = new LorvevelBaseMsg();
        msgContent.setMessageId(LorvevelMessageID.SEND_CUSTOM_CMD);

        msgContent.setMsgContent(ackPayload);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msgContent);
    }

    @Override
    public final void notifyGetVaIndex(byte aiRoleEnum, boolean isValid, byte vaIndex) {
        gLogger.d(TAG, "function = notifyGetVaIndex");

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        int aiIndex;

        // Agent and partner each report their voice-assistant index. With no partner, the agent's
        // value is the result. With a partner, the agent's value is stored in mGetAiIndex, and the
        // partner's reply is compared against it. The agent must therefore reply before the
        // partner, or the comparison uses a stale index.
        if (aiRoleEnum == AgentPartnerEnum.AGENT.getId()) {
            if (!isValid) {
                gLogger.d(TAG, "error = notifyGetVaIndex: " + "Agent doesn't exist AI setting.");
                // An invalid agent setting fails the flow only when there is no partner. Otherwise
                // the agent's vaIndex is still stored, and the partner's reply decides the
                // outcome.
                if (!mIsPartnerExisting) {
                    updateFailResult(mLorvevelSDK.mRunningFlow, "Agent doesn't exist AI setting.");
                    return;
                }
            }

            if (!mIsPartnerExisting) {
                msg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                aiIndex = vaIndex;
                msg.setMsgContent(aiIndex);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }

            mGetAiIndex = vaIndex;
        } else if (aiRoleEnum == AgentPartnerEnum.PARTNER.getId()) {
            if (!isValid) {
                gLogger.d(TAG, "error = notifyGetVaIndex: " + "Partner doesn't exist AI setting.");
                updateFailResult(mLorvevelSDK.mRunningFlow, "Partner doesn't exist AI setting.");
                return;
            }

            // Success needs both earbuds to report the same index. A mismatch fails the flow
            // instead of reporting either value.
            if (vaIndex == mGetAiIndex) {
                msg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                aiIndex = vaIndex;
                msg.setMsgContent(aiIndex);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            } else {
                gLogger.d(TAG, "error = notifyGetVaIndex: " + "Agent and Partner have the different AI setting.");
                updateFailResult(mLorvevelSDK.mRunningFlow, "Agent and Partner have the different AI setting.");
            }
        }
    }

    @Override
    public final void notifySetVaIndex(byte aiRoleEnum, boolean isSuccess) {
        gLogger.d(TAG, "function = notifySetVaIndex");

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
        }
    }

    @Override
    public final void onGameModeStateChanged(boolean isEnabled) {
        gLogger.d(TAG, "function = onGameModeStateChanged");
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);

        int msgContent = isEnabled ? 2 : 1;
        msg.setMsgContent(msgContent);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public final void notifyFwInfo(byte aiRoleEnum, String vid, String pid) {
        gLogger.d(TAG, "function = notifyFwInfo: role: " + aiRoleEnum);

        LorvevelBaseMsg msg;

        if (aiRoleEnum == AgentPartnerEnum.AGENT.getId()) {
            mLorvevelDevice.setDeviceVid(vid);
            mLorvevelDevice.setDevicePid(pid);
            // The MID is set from the pid value as well, so both fields carry the same string.
            mLorvevelDevice.setDeviceMid(pid);

            // With a partner present, the agent's info is only cached. The single result listing
            // both devices is sent when the partner's info arrives.
            if (!mIsPartnerExisting) {
                LinkedList<LorvevelDevice> deviceInfo = new LinkedList<>();
                deviceInfo.add(mLorvevelDevice);
                msg = new LorvevelDeviceInfoMsg(deviceInfo);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        } else {
            mLorvevelDevicePartner.setDeviceVid(vid);
            mLorvevelDevicePartner.setDevicePid(pid);
            mLorvevelDevicePartner.setDeviceMid(pid);

            LinkedList<LorvevelDevice> deviceInfo = new LinkedList<>();
            deviceInfo.add(mLorvevelDevice);
            deviceInfo.add(mLorvevelDevicePartner);
            msg = new LorvevelDeviceInfoMsg(deviceInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    @Override
    public final void notifyFwVersion(byte aiRoleEnum, String fwVersion) {
        gLogger.d(TAG, "function = notifyFwVersion: role: " + aiRoleEnum + "; version: " + fwVersion);

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        // Version and info queries are chained. With no partner, the agent's version triggers the
        // agent info request. With a partner, the partner's version triggers both requests, so the
        // combined device info is reported only after the partner reply.
        if (aiRoleEnum == AgentPartnerEnum.AGENT.getId()) {
            mLorvevelDevice.setFirmwareVer(fwVersion);

            if (!mIsPartnerExisting) {
                mLorvevelMmiMgr158x.getFwInfo(AgentPartnerEnum.AGENT);
            }
        } else {
            mLorvevelDevicePartner.setFirmwareVer(fwVersion);

            if (mIsPartnerExisting) {
                mLorvevelMmiMgr158x.getFwInfo(AgentPartnerEnum.AGENT);
                mLorvevelMmiMgr158x.getFwInfo(AgentPartnerEnum.PARTNER);
            }
        }
    }

    @Override
    public final void notifySdkVersion(String sdkVersion) {
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg deviceInfoMsg = new LorvevelBaseMsg();
        deviceInfoMsg.setMessageId(LorvevelMessageID.SDK_INFO);
        deviceInfoMsg.setMsgContent(sdkVersion);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, deviceInfoMsg);
    }

    @Override
    public final void notifyDeviceName(byte aiRoleEnum, boolean isValid, boolean isDefaultData, String deviceName) {
        gLogger.d(TAG, "function = notifyDeviceName: role: " + aiRoleEnum + "; deviceName: " + deviceName + "; isDefault: " + isDefaultData);

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        // An empty name is ignored unless the reply says it is default data, so an empty default
        // name still overwrites the stored one.
        if (deviceName.length() == 0 && !isDefaultData) {
            return;
        }

        if (aiRoleEnum == AgentPartnerEnum.AGENT.getId()) {
            mLorvevelDevice.setDeviceName(deviceName);
        } else {
            mLorvevelDevicePartner.setDeviceName(deviceName);
        }
    }

    @Override
    public final void notifySetDeviceName(byte aiRoleEnum, boolean isSuccess) {
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
        }
    }

    @Override
    public final void notifyDeviceAddr(byte aiRoleEnum, boolean isValid, String deviceAddr) {
        gLogger.d(TAG, "function = notifyDeviceAddr: role: " + aiRoleEnum + "; deviceAddr:" + deviceAddr);

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
    }

    @Override
    public final void notifySetShareModeStatus(byte status) {
        gLogger.d(TAG, "function = notifySetShareModeStatus: " + Converter.byte2HexStr(status));

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "error = mRunningFlow is null");
            return;
        }

        // Any nonzero status is a failure, and its hex value is included in the message.
        if (status != (byte) 0x00) {
            updateFailResult(mLorvevelSDK.mRunningFlow, "Failed to set share mode: status= " + Converter.byte2HexStr(status));

        } else {
            LorvevelShareModeInfo shareModeInfo = new LorvevelShareModeInfo(LorvevelShareModeInfo.ShareModeState.STATE_SET_SUCCESS);
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
            msg.setMsgContent(shareModeInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    @Override
    public final void notifyShareModeState(byte shareModeStateInt) {
        gLogger.d(TAG, "function = notifyShareModeState: " + Converter.byte2HexStr(shareModeStateInt));

        // State changes may arrive without a request. With no running flow, they are sent as a
        // global result rather than dropped.
        LorvevelShareModeInfo shareModeInfo = new LorvevelShareModeInfo(shareModeStateInt);
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
        msg.setMsgContent(shareModeInfo);

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "error = mRunningFlow is null");
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            return;
        }

        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public final void notifyGetKeyMap(byte aiRoleEnum, boolean isSuccess, List<LorvevelGestureInfo> gestureInfoList) {
        gLogger.d(TAG, "function = notifyGetKeyMap");

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS) {
            boolean isStatusOK = false;

            // With a partner connected, the agent's reply alone does not complete the query, and
            // only the partner's reply produces a result. Without a partner, the agent's reply is
            // final. A reply from any other role leaves isStatusOK false, so nothing is sent.
            if (aiRoleEnum == AgentPartnerEnum.AGENT.getId() && !mIsPartnerExisting) {
                isStatusOK = true;
            } else if (aiRoleEnum == AgentPartnerEnum.PARTNER.getId()) {
                isStatusOK = true;
            }

            // The failure result is sent only for the reply that completes the query. A failed
            // agent reply while a partner exists falls into the else branch, and that branch sends
            // nothing because isStatusOK is false.
            if (isStatusOK && !isSuccess) {
                String msg = "GetGestureInfo has wrong status: " + isSuccess;
                gLogger.d(TAG, "error = notifyGetGestureInfo: " + msg);
                updateFailResult(mLorvevelSDK.mRunningFlow, msg);

            } else {
                // The requested gesture selector comes from the running flow's "GESTURE"
                // parameter. It is cast straight to int, so a missing or non-integer entry throws
                // here.
                int gestureInfo = (int) mLorvevelSDK.mRunningFlow.getParameter().get("GESTURE");

                List<LorvevelGestureInfo> returnActionInfoList = new ArrayList<>();

                // 0xFF returns every gesture; 0xFE and 0xFD select gestures by even or odd id
                if (gestureInfo == 0xFF) {
                    if (isStatusOK) {
                        gLogger.d(TAG, "state = GetGestureInfo: return all gesture info: "
                                + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));

                        LorvevelGestureMsg msg = new LorvevelGestureMsg(ConvertToGestureSettings(KeyActionInfo.getGotGestureSetting()));
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                    }

                } else if (gestureInfo == 0xFE || gestureInfo == 0xFD) {
                    if (isStatusOK) {
                        // A gesture is selected when its id modulo 2 equals comResult. 0xFE keeps
                        // even ids (for example 2 and 4) and 0xFD keeps odd ids (for example 1 and
                        // 3). An empty selection is reported as a failure.
                        int comResult = 1;

                        if (gestureInfo == 0xFE) {
                            comResult = 0;
                        }

                        for (LorvevelGestureInfo gestureInfo2 : KeyActionInfo.getGotGestureSetting()) {
                            if ((gestureInfo2.getGestureId() % 2) == comResult) {
                                LorvevelGestureInfo returnActionInfo = new LorvevelGestureInfo();
                                returnActionInfo.setGestureId(gestureInfo2.getGestureId());
                                returnActionInfo.setActionId(gestureInfo2.getActionId());
                                returnActionInfoList.add(returnActionInfo);
                            }
                        }

                        if (returnActionInfoList.size() > 0) {
                            gLogger.d(TAG, "state = GetGestureInfo: total gesture info: " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));
                            gLogger.d(TAG, "state = GetGestureInfo: returned gesture info: " + getGestureInfoListString(returnActionInfoList));

                            LorvevelGestureMsg msg = new LorvevelGestureMsg(ConvertToGestureSettings(returnActionInfoList));
                            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);

                        } else {
                            String msg = "It can't get corresponding gesture action id.";
                            gLogger.d(TAG, "error = notifyGetGestureInfo: " + msg);
                            updateFailResult(mLorvevelSDK.mRunningFlow, msg);
                        }
                    }

                } else {
                    if (isStatusOK) {
                        for (LorvevelGestureInfo gestureInfo2 : KeyActionInfo.getGotGestureSetting()) {
                            if (gestureInfo2.getGestureId() == gestureInfo) {
                                LorvevelGestureInfo returnActionInfo = new LorvevelGestureInfo();
                                returnActionInfo.setGestureId(gestureInfo2.getGestureId());
                                returnActionInfo.setActionId(gestureInfo2.getActionId());
                                returnActionInfoList.add(returnActionInfo);

                                gLogger.d(TAG, "state = GetGestureInfo: total gesture info: "
                                        + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));
                                // Only the first gesture whose id equals the requested value is
                                // reported, and the method returns at once. When no gesture in the
                                // list matches, the failure result is sent instead.
                                gLogger.d(TAG, "state = GetGestureInfo: returned gesture info: "
                                        + getGestureInfoListString(returnActionInfoList));

                                LorvevelGestureMsg msg = new LorvevelGestureMsg(ConvertToGestureSettings(returnActionInfoList));
                                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                                return;
                            }
                        }

                        {
                            String msg = "It can't get corresponding gesture action id.";
                            gLogger.d(TAG, "error = notifyGetGestureInfo: " + msg);
                            updateFailResult(mLorvevelSDK.mRunningFlow, msg);
                        }
                    }
                }
            }
        }
    }

    /**
     * This converts each gesture id/action id pair into the SDK settings type, keeping the input
     * order. An empty input gives an empty list.
     */
    final List<LorvevelGestureSettings> ConvertToGestureSettings(List<LorvevelGestureInfo> gestureInfoList) {
        List<LorvevelGestureSettings> settings = new ArrayList<>();

        for (int i = 0; i < gestureInfoList.size(); i++) {
            settings.add(new LorvevelGestureSettings(gestureInfoList.get(i).getGestureId(), gestureInfoList.get(i).getActionId()));
        }

        return settings;
    }

}
