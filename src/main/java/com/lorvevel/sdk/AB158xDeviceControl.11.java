package com.lorvevel.sdk;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.model.FullAdaptiveAncInfo;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi.model.A2dpInfo;
import com.lorvevel.libmmi.model.AntennaInfo;
import com.lorvevel.libmmi.model.FieldTrialRelatedNV;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi158x.LorvevelMmiListener158x;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelFeatureCapabilities;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncPerformanceInfo;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.message.LorvevelNvkeyInfo;
import com.lorvevel.sdk.api.message.LorvevelWindInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import java.util.Arrays;

/**
 * Handles device notifications for this chip family. Each callback turns a notification into an
 * LorvevelBaseMsg for the flow that is running. Most callbacks drop the notification when no flow is
 * running.
 */
public class AB158xDeviceControl extends SDKBaseControl implements LorvevelDeviceControl, LorvevelMmiListener,
        LorvevelMmiListener1568, LorvevelMmiListener158x, LorvevelAncListener {

/**
 * Filter indexes for the 1568 variant. Value 8 is skipped, so the passthrough filters start at 9.
 */
private class AB1568_ANC_INDEX {
    public static final int ANC_OFF = 0x00;
    public static final int ANC_FILTER_1 = 0x01;
    public static final int ANC_FILTER_2 = 0x02;
    public static final int ANC_FILTER_3 = 0x03;
    public static final int ANC_FILTER_4 = 0x04;
    public static final int HYBRID_PASSTHRU_FILTER_1 = 5;
    public static final int HYBRID_PASSTHRU_FILTER_2 = 6;
    public static final int HYBRID_PASSTHRU_FILTER_3 = 7;
    public static final int PASSTHRU_FILTER_1 = 9;
    public static final int PASSTHRU_FILTER_2 = 0x0A;
    public static final int PASSTHRU_FILTER_3 = 0x0B;
}

/**
 * Same layout as the 1568 table, plus vivid passthrough filters at 0x0C to 0x0E.
 */
private class AB158x_ANC_INDEX {
    public static final int ANC_OFF = 0x00;
    public static final int ANC_FILTER_1 = 0x01;
    public static final int ANC_FILTER_2 = 0x02;
    public static final int ANC_FILTER_3 = 0x03;
    public static final int ANC_FILTER_4 = 0x04;
    public static final int HYBRID_PASSTHRU_FILTER_1 = 5;
    public static final int HYBRID_PASSTHRU_FILTER_2 = 6;
    public static final int HYBRID_PASSTHRU_FILTER_3 = 7;
    public static final int PASSTHRU_FILTER_1 = 9;
    public static final int PASSTHRU_FILTER_2 = 0x0A;
    public static final int PASSTHRU_FILTER_3 = 0x0B;
    public static final int VIVID_PASSTHRU_FILTER_1 = 0x0C;
    public static final int VIVID_PASSTHRU_FILTER_2 = 0x0D;
    public static final int VIVID_PASSTHRU_FILTER_3 = 0x0E;
}

protected String TAG = "AB158xDeviceControl";
LorvevelLogger gLogger = LorvevelLogger.getInstance();
LorvevelSDK mLorvevelSDK;
LorvevelAncMgr mLorvevelAncMgr;

/**
 * Decides which side maps to "right" when agent and partner results are paired. It is volatile
 * because the notification callbacks read it.
 */
volatile boolean mIsAgentRight = false;

/**
 * Buffers that fill across several performance-data notifications, one set per side.
 */
byte[] _agent_iir_ui_data;
/**
 * The FIR buffer must already hold at least 1200 bytes before a status 1 or status 2 packet
 * arrives. System.arraycopy writes into it and does not allocate it.
 */
byte[] _agent_fir_coef_data;
byte[] _partner_iir_ui_data;
byte[] _partner_fir_coef_data;

/**
 * Sent back as the content of the scan-broadcast-source result.
 */
int mScanModeBis;

@Override
public final void notifyFullAdaptiveAncStatus(byte status, FullAdaptiveAncInfo info) {
    gLogger.d(TAG, "notifyFullAdaptiveAncStatus");
    // The status is reported only to a get or set full adaptive ANC flow. Any other flow ignores
    // it.
    if (mLorvevelSDK.mRunningFlow == null) {
        return;
    }

    if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_FULL_ADAPTIVE_ANC_STATUS || mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_FULL_ADAPTIVE_ANC_STATUS) {
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.FULL_ADAPTIVE_ANC_STATUS);
        if (status == 0) {
            byte last_anc_mode = info.getMode();
            // Device modes 0x0A, 0x0B and 0x0C become 1, 2 and 0 before they reach the message.
            // Every other mode passes through unchanged.
            if (last_anc_mode == 0x0A) {
                last_anc_mode = 1;
            } else if (last_anc_mode == 0x0B) {
                last_anc_mode = 2;
            } else if (last_anc_mode == 0x0C) {
                last_anc_mode = 0;
            }
            LorvevelFullAdaptiveAncInfo fullAdaptiveAncInfo = new LorvevelFullAdaptiveAncInfo(last_anc_mode, info.getPowerSavingMode(), info.getActiveRate(), info.getPassiveRate(), info.getFreezeEngineeringMode(), info.getCoefficientUpdateTime());

            baseMsg.setMsgContent(fullAdaptiveAncInfo);
            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else {
            // A non-zero status sends an empty message with FAIL.
            this.updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
        }
    }
}

@Override
public final void notifyFullAdaptiveAncPerformanceData(com.lorvevel.libbase.constant.AgentPartnerEnum paSide, byte status, byte[] data) {
    gLogger.d(TAG, "notifyFullAdaptiveAncPerformanceData");

    int offset = 3 + 4; //firstOffset = 3
    int ui_index = (int) mLorvevelSDK.mRunningFlow.getParameter().get("KEY_FULL_ADAPTIVE_ANC_INDEX");
    boolean isSinle = (Boolean) mLorvevelSDK.mRunningFlow.getParameter().get("PARTNER_EXIST");
    // Turns a UI filter ordinal into a slot from 0 to 3. Any other ordinal keeps its raw value.
    if (ui_index == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()) {
        ui_index = 0;
    } else if (ui_index == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal()) {
        ui_index = 1;
    } else if (ui_index == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal()) {
        ui_index = 2;
    } else if (ui_index == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
        ui_index = 3;
    }
    // Each slot is 100 data bytes plus 3, and the first starts at byte 7. For example, ANC2 gives
    // slot 1, so 1*103+7 = 110 and bytes 110 to 209 are taken.
    ui_index = ui_index * (100 + 3) + offset;

    boolean isFinish = false;
    if (paSide == AgentPartnerEnum.AGENT) {
        if (status == 0) {
            _agent_iir_ui_data = Arrays.copyOfRange(data, ui_index, ui_index + 100);
        } else if (status == 1) {
            // The FIR payload starts after a 4-byte header.
            System.arraycopy(Arrays.copyOfRange(data, 4, 640 + 4), 0, _agent_fir_coef_data, 0, 640);
        } else if (status == 2) {
            // The second part fills bytes 640 to 1199, so the full buffer holds 1200 bytes, which
            // is 300 coefficients of 4 bytes each.
            System.arraycopy(Arrays.copyOfRange(data, 4, 560 + 4 + 80), 0, _agent_fir_coef_data, 640, 560);
            // When PARTNER_EXIST is true, the agent does not finish the exchange, and the result
            // waits for the partner's status 2 packet.
            isFinish = !isSinle;
        }
    } else if (paSide == AgentPartnerEnum.PARTNER) {
        if (status == 0) {
            _partner_iir_ui_data = Arrays.copyOfRange(data, ui_index, ui_index + 100);
        } else if (status == 1) {
            System.arraycopy(Arrays.copyOfRange(data, 4, 640 + 4), 0, _partner_fir_coef_data, 0, 640);
        } else if (status == 2) {
            System.arraycopy(Arrays.copyOfRange(data, 4, 560 + 4 + 80), 0, _partner_fir_coef_data, 640, 560);
            // The partner's last packet always completes the exchange.
            isFinish = true;
        }
    }

    byte[] tmpIIR = null;
    double a[] = new double[300];
    if (isFinish) {
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.FULL_ADAPTIVE_ANC_PERFORMANCE);

        //agent
        tmpIIR = _agent_iir_ui_data;
        // Each coefficient is stored little-endian. The bytes are fed in reverse to the big-endian
        // converter, so bytes 01 00 00 00 give 1.
        for (int i = 0; i < 300; i++) {
            a[i] = Converter.bytesToInt32BE(_agent_fir_coef_data[i * 4 + 3], _agent_fir_coef_data[i * 4 + 2], _agent_fir_coef_data[i * 4 + 1], _agent_fir_coef_data[i * 4]);
        }
        // The agent result is computed before the shared array a is refilled with partner
        // coefficients.
        Object[] agent = mLorvevelAncMgr.calculateFullAdaptiveAncPerformance(tmpIIR, a);

        if (isSinle) {
            //partner
            tmpIIR = _partner_iir_ui_data;
            // This reuses a, so the agent values are overwritten here.
            for (int i = 0; i < 300; i++) {
                a[i] = Converter.bytesToInt32BE(_partner_fir_coef_data[i * 4 + 3], _partner_fir_coef_data[i * 4 + 2], _partner_fir_coef_data[i * 4 + 1], _partner_fir_coef_data[i * 4]);
            }
            Object[] partner = mLorvevelAncMgr.calculateFullAdaptiveAncPerformance(tmpIIR, a);
            LorvevelFullAdaptiveAncPerformanceInfo rtnInfo = null;
            // The three right-side arrays go first and the three left-side arrays second. When the
            // agent is right, the partner's arrays take the first three places. Within each side
            // the order is element 2, then 1, then 0.
            if (mIsAgentRight) {
                rtnInfo = new LorvevelFullAdaptiveAncPerformanceInfo(isSinle,
                        (double[]) partner[2],
                        (double[]) partner[1],
                        (double[]) partner[0],
                        (double[]) agent[2],
                        (double[]) agent[1],
                        (double[]) agent[0]);
            } else {
                rtnInfo = new LorvevelFullAdaptiveAncPerformanceInfo(isSinle,
                        (double[]) agent[2],
                        (double[]) agent[1],
                        (double[]) agent[0],
                        (double[]) partner[2],
                        (double[]) partner[1],
                        (double[]) partner[0]);
            }
            baseMsg.setMsgContent(rtnInfo);
        } else {
            LorvevelFullAdaptiveAncPerformanceInfo rtnInfo = null;
            // With no partner data, the empty side gets nulls, and the agent's arrays go to the
            // side given by mIsAgentRight.
            if (mIsAgentRight) {
                rtnInfo = new LorvevelFullAdaptiveAncPerformanceInfo(isSinle,
                        null,
                        null,
                        null,
                        (double[]) agent[2],
                        (double[]) agent[1],
                        (double[]) agent[0]);
            } else {
                rtnInfo = new LorvevelFullAdaptiveAncPerformanceInfo(isSinle,
                        (double[]) agent[2],
                        (double[]) agent[1],
                        (double[]) agent[0],
                        null,
                        null,
                        null);
            }
            baseMsg.setMsgContent(rtnInfo);
        }
        this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }
}

@Override
public void notifyFullAdaptiveAncReport(byte type, byte[] info) {

}

@Override
public final void notifyWindInfo(byte status, byte[] data) {
    gLogger.d(TAG, "notifyWindInfo");
    if (mLorvevelSDK.mRunningFlow == null) {
        gLogger.d(TAG, "state = mRunningFlow is null");
        return;
    }

    LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
    baseMsg.setMessageId(LorvevelMessageID.WIND_INFO);
    if (status == 0) {
        // The level is a little-endian 16-bit value in hundredths. For example, 2C 01 gives 300,
        // which becomes 3.0.
        double windLevel = ((double) Converter.bytesToShort(data[1], data[0])) / 100f;
        byte mWindEventId = data[2];
        LorvevelWindInfo windInfo = new LorvevelWindInfo(windLevel, mWindEventId);
        baseMsg.setMsgContent(windInfo);
        this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    } else {
        // Failure codes for this message follow getEDErrorMsg.
        baseMsg.setMsgContent(getEDErrorMsg(status));
        this.updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
    }
}

@Override
public void onAudioPathChanged(byte audioPath) {
}

@Override
public final void notifyScanBroadcastSourceBIS(AgentPartnerEnum paSide, byte status) {
    if (mLorvevelSDK.mRunningFlow == null) {
        gLogger.d(TAG, "state = mRunningFlow is null");
        return;
    }

    LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
    baseMsg.setMessageId(LorvevelMessageID.LEAUDIO_SCAN_BROADCAST_SOURCE);
    baseMsg.setMsgContent(mScanModeBis);
    // The scan mode is returned whatever the status, with SUCCESS only when status is 0.
    updateResult(status == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, baseMsg);
}

@Override
public final void notifySelectLeAudioBroadcastSource(AgentPartnerEnum paSide, byte status) {
    if (mLorvevelSDK.mRunningFlow == null) {
        gLogger.d(TAG, "state = mRunningFlow is null");
        return;
    }

    // Only the agent's success completes the flow. A partner success is ignored, but a failure
    // from either side is reported at once.
    if (status == 0 && paSide != AgentPartnerEnum.AGENT) {
        return;
    } else {
        // The result echoes the source the flow was started with, not data from the device.
        LorvevelLeAudioBroadcastSource leAudioBroadcastSource = (LorvevelLeAudioBroadcastSource) mLorvevelSDK.mRunningFlow.getParameter().get("KEY_BIS_BROADCAST_SOURCE");
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.LEAUDIO_SELECT_BROADCAST_SOURCE);
        baseMsg.setMsgContent(leAudioBroadcastSource);
        this.updateResult(status == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, baseMsg);
    }
}

@Override
public final void notifyPlayLeAudioBisSubGroup(AgentPartnerEnum paSide, byte status) {
    if (mLorvevelSDK.mRunningFlow == null) {
        gLogger.d(TAG, "state = mRunningFlow is null");
        return;
    }

    if (status == 0 && paSide != AgentPartnerEnum.AGENT) {
        return;
    } else {
        // Echoes the subgroup stored in the flow under KEY_BIS_PLAY_SBUGROUP.
        LorvevelLeAudioSubGroup bisSubgroup = (LorvevelLeAudioSubGroup) mLorvevelSDK.mRunningFlow.getParameter().get("KEY_BIS_PLAY_SBUGROUP");
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.LEAUDIO_PLAY_BIS);
        baseMsg.setMsgContent(bisSubgroup);
        this.updateResult(status == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, baseMsg);
    }
}

@Override
public final void notifyStopLeAudioBis(AgentPartnerEnum paSide, byte status) {
    if (mLorvevelSDK.mRunningFlow == null) {
        gLogger.d(TAG, "state = mRunningFlow is null");
        return;
    }

    if (status == 0 && paSide != AgentPartnerEnum.AGENT) {
        return;
    } else {
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.LEAUDIO_STOP_BIS);
        // The content is true only on success, matching the status code.
        baseMsg.setMsgContent(status == 0);
        this.updateResult(status == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, baseMsg);
    }
}

@Override
public final void notifyResetLeAudioBis(AgentPartnerEnum paSide, byte status) {
    if (mLorvevelSDK.mRunningFlow == null) {
        gLogger.d(TAG, "state = mRunningFlow is null");
        return;
    }

    if (status == 0 && paSide != AgentPartnerEnum.AGENT) {
        return;
    } else {
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.LEAUDIO_BIS_RESET);
        baseMsg.setMsgContent(status == 0);
        this.updateResult(status == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, baseMsg);
    }
}

@Override
public void notifyGetLeAudioBisState(AgentPartnerEnum paSide, byte status, byte leAudioState) {
    if (mLorvevelSDK.mRunningFlow == null) {
        gLogger.d(TAG, "state = mRunningFlow is null");
        return;
    }

    if (status == 0 && paSide != AgentPartnerEnum.AGENT) {
        return;
    } else {
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.LEAUDIO_GET_BIS_STATE);
        baseMsg.setMsgContent((int) leAudioState);
        this.updateResult(status == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, baseMsg);
    }
}

@Override
public final void notifySetLeAudioBroadcastCode(AgentPartnerEnum paSide, byte status) {
    if (mLorvevelSDK.mRunningFlow == null) {
        gLogger.d(TAG, "state = mRunningFlow is null");
        return;
    }

    if (status == 0 && paSide != AgentPartnerEnum.AGENT) {
        return;
    } else {
        // Returns the code the flow sent, not a code read back from the device.
        byte[] broadcastCode = (byte[]) mLorvevelSDK.mRunningFlow.getParameter().get("KEY_BROADCAST_CODE");
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.LEAUDIO_SET_BROADCAST_CODE);
        baseMsg.setMsgContent(broadcastCode);
        this.updateResult(status == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, baseMsg);
    }
}

@Override
public final void notifyAudioFeatureCapability(byte[] capablility) {
    if (mLorvevelSDK.mRunningFlow == null) {
        gLogger.d(TAG, "state = mRunningFlow is null");
        return;
    }
    LorvevelFeatureCapabilities featureCapabilities = new LorvevelFeatureCapabilities(capablility);
    // The capabilities are stored on the SDK before the result is sent, so later callers can read
    // them.
    mLorvevelSDK.gFeatureCapabilities = featureCapabilities;

    LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
    baseMsg.setMessageId(LorvevelMessageID.LORVEVEL_FEATURE_CAPABILITIES);
    baseMsg.setMsgContent(featureCapabilities);
    this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
}

@Override
public void notifyNvkeyInfo(byte pa, byte result, short nvkey, byte[] data) {
    if (mLorvevelSDK.mRunningFlow == null) {
        gLogger.d(TAG, "state = mRunningFlow is null");
        return;
    }

    LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
    baseMsg.setMessageId(LorvevelMessageID.NVKEY_RESP_NVID);
    //check is partner
    boolean isAgent = pa == AgentPartnerEnum.AGENT.getId();
    // This is true when an agent reply comes while the agent is not right, or when a partner reply
    // comes while the agent is right.
    boolean isPartner = isAgent ? !mIsAgentRight : mIsAgentRight;
    LorvevelNvkeyInfo lorvevelNvkeyInfo = new LorvevelNvkeyInfo(isPartner, nvkey, data);
    baseMsg.setMsgContent(lorvevelNvkeyInfo);
    this.updateResult(result == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, baseMsg);
}

@Override
public void notifySuspendDsp(byte pa, byte result) {
    if (mLorvevelSDK.mRunningFlow == null) {
        gLogger.d(TAG, "state = mRunningFlow is null");
        return;
    }

    LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
    baseMsg.setMessageId(LorvevelMessageID.DSP_SUSPEND);
    boolean isAgent = pa == AgentPartnerEnum.AGENT.getId();
    // Uses the same side mapping as notifyNvkeyInfo.
    boolean isPartner = isAgent ? !mIsAgentRight : mIsAgentRight;
    baseMsg.setMsgContent(isPartner);
    this.updateResult(result == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, baseMsg);
}

@Override
public void notifyResumeDsp(byte pa, byte result) {
    if (mLorvevelSDK.mRunningFlow == null) {
        gLogger.d(TAG, "state = mRunningFlow is null");
        return;
    }

    LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
    baseMsg.setMessageId(LorvevelMessageID.DSP_RESUME);
    boolean isAgent = pa == AgentPartnerEnum.AGENT.getId();
    // Uses the same side mapping as notifyNvkeyInfo.
    boolean isPartner = isAgent ? !mIsAgentRight : mIsAgentRight;
    baseMsg.setMsgContent(isPartner);
    this.updateResult(result == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, baseMsg);
}

@Override
public final void getPairingModeState(LorvevelDeviceListener listener) {
    // This only logs. The listener is never called.
    gLogger.e(TAG, "error = Not Support");
}

@Override
public final void setPairingModeState(int state, LorvevelDeviceListener listener) {
    gLogger.e(TAG, "error = Not Support");
}

@Override
public final void getLinkHistory(LorvevelDeviceListener listener) {
    gLogger.e(TAG, "error = Not Support");
}

@Override
public final void setDeviceLink(byte[] address, int source, LorvevelDeviceListener listener) {
    gLogger.e(TAG, "error = Not Support");
}

/**
 * Maps adaptive EQ status codes 1 to 4 to user hints. Any other code gives "unknown error".
 */
private String getAdaptiveEqErrorMsg(byte status) {
    if (status == 1) {
        return "Please turn on Adaptive EQ.";
    } else if (status == 2) {
        return "Please turn off ANC.";
    } else if (status == 3) {
        return "Please check partner status.";
    } else if (status == 4) {
        return "Please check feature enable status.";
    }

    return "unknown error";
}

/**
 * Maps status codes 1 to 4 to user hints, as used by the wind info result. Any other code,
 * including 0, gives "unknown error".
 */
protected final String getEDErrorMsg(byte status) {
    if (status == 1) {
        return "Please turn on ANC.";
    } else if (status == 2) {
        return "Please check partner status.";
    } else if (status == 3) {
        return "Please check feature enable status.";
    } else if (status == 4) {
        return "Please turn off PassThrough.";
    }

    return "unknown error";
}

@Override
public void notifyAncUserTriggerState(String stateMsg) {

}

@Override
public void notifySetAudioPath(byte state) {

}

@Override
public void notifyA2dpInfo(A2dpInfo a2dpInfo) {
    // do nothing
}

@Override
public void notifyA2dpCodecInfo(byte[] result) {
    // do nothing
}

@Override
public void notifyLeAudioState(byte leAudioState) {
    // do nothing
}

@Override
public void notifyGetAntennaInfo(byte status, AntennaInfo antennaInfo) {
    // do nothing
}

@Override
public void notifyRhoDone(boolean isDone, int dataSize) {
    // do nothing
}

@Override
public void notifyFieldTrialRelatedNV(byte status, FieldTrialRelatedNV fieldTrialRelatedNV) {

}

@Override
public void notifyFieldTrialRelatedNV(byte status, com.lorvevel.libmmi158x.model.FieldTrialRelatedNV fieldTrialRelatedNV) {
    // do nothing
}
}
