package com.lorvevel.sdk;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libanc.model.EnvironmentDetectionInfo;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi158x.LorvevelMmiListener158x;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.message.LorvevelAdaptiveEqInfo;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelCodecConfig;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelEnvironmentDetectionInfo;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioGroup;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroupBisInfo;
import com.lorvevel.sdk.api.message.LorvevelPBPInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class AB158xDeviceControl  extends SDKBaseControl implements LorvevelDeviceControl, LorvevelMmiListener, LorvevelMmiListener1568
        , LorvevelMmiListener158x, LorvevelAncListener{
    protected String TAG = "AB158xDeviceControl";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    LorvevelAncMgr mLorvevelAncMgr;

    LorvevelSDK mLorvevelSDK;




    public final void reverse(byte[] bytes)
    {
        int i = 0;
        int j = bytes.length -1;
        while (i < j )
        {
            byte temp = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = temp;
            i++;
            j--;
        }
    }


    // Parses the advertising data as a list of length-type-value entries
    public final LorvevelPBPInfo getPBPInfo(byte[] data)
    {
        LorvevelPBPInfo pbpInfo = new LorvevelPBPInfo();
        if (data == null || data.length < 2) {
            return pbpInfo;
        }
        byte L = data[0];
        byte T = data[1];
        byte[] V;
        // Each pass handles one entry: L counts the type byte plus the value, so V spans L-1 bytes
        // starting after T. i points at the type byte, which is why it starts at 1 and not 0.
        for (int i =1; i< data.length; ) {
            // L is a signed byte, so lengths of 0x80 and above read as negative and end the parse
            // here, like a zero length.
            if (L <= 0) {
                break;
            }
            // copyOfRange pads with zeros when i+L runs past the end, so a truncated last entry
            // yields a zero-filled tail instead of throwing.
            V = Arrays.copyOfRange(data, i+1, i+ L);

            gLogger.d(TAG, "L= "+L);
            gLogger.d(TAG, "T= "+ Converter.byte2HexStr(T));
            gLogger.d(TAG, "V= "+Converter.byte2HexStr(V));

            switch (T)
            {
                case 0x16:
                    if (V.length < 3) {
                        break;
                    }
                    // Service data with UUID bytes 0x52 0x18 and L == 6 holds a 3-byte id after
                    // the UUID. It is stored in reverse order, so V = {52 18 AA BB CC} gives id =
                    // {CC BB AA}.
                    if (V[0] == 0x52 && V[1] == 0x18 && L == 6) {
                        pbpInfo.id = new byte[]{V[4], V[3], V[2]};
                        gLogger.d(TAG, "pbpInfo.id= " + Converter.byte2HexStr(pbpInfo.id));
                    }
                    else if (V[0] == 0x56 && V[1] == 0x18)
                    {
                        // Only bit 0 of the first byte after this UUID is read as the encrypted
                        // flag.
                        pbpInfo.encrypted = (V[2] & 0x01) != 0;
                        gLogger.d(TAG, "pbpInfo.encrypted= " + pbpInfo.encrypted);
                    }

                    break;
                case 0x30:
                    pbpInfo.name = new String(V, StandardCharsets.UTF_8);
                    break;
                default:
                    break;
            }

            // After this step i is the index of the next entry's length byte. The next block reads
            // L and T and leaves i on T again, keeping the same position rule as the first pass.
            i+= L;

            if (V != null && i < data.length) {
                // Stops when a length byte is the last byte and has no type byte after it.
                if (i + 1 >= data.length) {
                    break;
                }
                L = data[i];
                i++;
                T = data[i];
            }
        }

        return pbpInfo;
    }

    /**
     * Fixed layout: scan status at 6, address type at 7, a 6-byte address at 8..13, SID at 14,
     * RSSI at 15, data length at 16, and advertising data from 17 to the end. Any short input is
     * caught below and gives a partly filled object.
     */
    public final LorvevelLeAudioBroadcastSource genBisBroadcastSource(byte[] data)
    {
        LorvevelLeAudioBroadcastSource bisBroadcastSource = new LorvevelLeAudioBroadcastSource();
        try {

            byte scanStatus = data[6];
            byte addrType = data[7];
            byte[] addr = Arrays.copyOfRange(data, 8, 14);
            // The address comes least significant byte first. It is reversed so addrStr reads most
            // significant byte first, colon separated.
            reverse(addr);

            bisBroadcastSource.scanStatus = scanStatus;
            gLogger.d(TAG, "scanStatus= " + bisBroadcastSource.scanStatus);

            bisBroadcastSource.addrType = addrType;
            gLogger.d(TAG, "addrType= " + bisBroadcastSource.addrType);

            bisBroadcastSource.addr = addr;
            bisBroadcastSource.addrStr = Converter.byte2HexStr(addr, ":");
            gLogger.d(TAG, "addrStr= " + bisBroadcastSource.addrStr);


            bisBroadcastSource.advertisingSid = data[14];
            gLogger.d(TAG, "advertisingSid= " + bisBroadcastSource.advertisingSid);

            bisBroadcastSource.rssi = data[15];
            gLogger.d(TAG, "rssi= " + bisBroadcastSource.rssi);


            byte length = data[16];
            gLogger.d(TAG, "data length= " + length);
            if (length > 0) {
                // The length byte only decides whether data is present. The copy always runs to
                // the end of the array, not length bytes.
                byte[] pbpData = Arrays.copyOfRange(data, 17, data.length);
                gLogger.d(TAG, "data= " + Converter.byte2HexStr(pbpData));

                bisBroadcastSource.pbpInfo = getPBPInfo(pbpData);
            }
            else {
                bisBroadcastSource.pbpInfo = null;
            }
        }
        catch (Exception e)
        {
            gLogger.e(e);
        }
        return bisBroadcastSource;
    }

    /**
     * Sub-groups are read one after another from offset 8, with i as a shared cursor. A bad count
     * or length makes a later read run past the end. That is caught below, leaving the remaining
     * subGroups entries null.
     */
    public final LorvevelLeAudioGroup genBisGroup(byte[] data)
    {
        LorvevelLeAudioGroup bisGroup = new LorvevelLeAudioGroup();
        try {

            bisGroup.syncStatus = data[6];
            byte subGroupCount = data[7];

            int i = 8;
            // A count of 0x80 or more is negative as a signed byte, so the array allocation throws
            // and is caught, leaving subGroups unset.
            bisGroup.subGroups = new LorvevelLeAudioSubGroup[subGroupCount];
            for (int j = 0; j < subGroupCount; j++) {
                LorvevelLeAudioSubGroup subGroup = new LorvevelLeAudioSubGroup();

                subGroup.index = data[i];
                i++;

                // The codec id is always 5 bytes.
                subGroup.codecId = Arrays.copyOfRange(data, i, i + 5);
                i = i + 5;

                byte codecConfigLen = data[i];


                i++;
                if (codecConfigLen > 0) {
                    // A negative length byte skips this block entirely, so its bytes are then read
                    // as the fields that follow.
                    byte codecConfig[] = Arrays.copyOfRange(data, i, i + codecConfigLen);
                    i = i + codecConfigLen;

                    subGroup.codecConfig = genBisCodecConfig(codecConfig);
                }

                byte bisInfoIsPresent = data[i];
                i++;
                if (bisInfoIsPresent > 0) {


                    byte bisCount = data[i];
                    i++;

                    subGroup.bisInfos = new LorvevelLeAudioSubGroupBisInfo[bisCount];
                    for (int k = 0; k < bisCount; k++) {
                        LorvevelLeAudioSubGroupBisInfo subGroupBisInfo = new LorvevelLeAudioSubGroupBisInfo();

                        subGroupBisInfo.index = data[i];
                        i++;

                        byte channelCodecDataLen = data[i];
                        i++;

                        if (channelCodecDataLen > 0) {
                            subGroupBisInfo.channelCodecData = Arrays.copyOfRange(data, i, i + channelCodecDataLen);
                            i = i + channelCodecDataLen;
                        }

                        subGroup.bisInfos[k] = subGroupBisInfo;
                    }
                }

                bisGroup.subGroups[j] = subGroup;
            }
        }
        catch (Exception e)
        {
            gLogger.e(e);
        }

        return bisGroup;
    }

    /**
     * Codec config entries are length-type-value, but only types 1 and 2 (one byte) and 4 (two
     * bytes, low byte first) are read. The value size comes from the type and L is never used, so
     * a wrong L does not shift the cursor.
     */
    public final LorvevelCodecConfig genBisCodecConfig(byte[] data)
    {
        byte[] V = null;

        LorvevelCodecConfig codecConfig = new LorvevelCodecConfig();

        if (data == null || data.length < 2) {
            return codecConfig;
        }

        byte L = data[0];
        byte T = data[1];
        int i;
        // Here i starts at the first value byte, unlike getPBPInfo, because each case moves i past
        // the value and the block below skips L and T.
        for (i =2; i < data.length; ) {
            switch (T)
            {
                case 0x01:
                    V = Arrays.copyOfRange(data, i, i+1);
                    codecConfig.samplingRate = V[0];
                    i++;
                    break;
                case 0x02:
                    V = Arrays.copyOfRange(data, i, i+1);
                    codecConfig.frameDuration = V[0];
                    i++;
                    break;
                case 0x04:
                    V = Arrays.copyOfRange(data, i, i+2);
                    // Low byte first: V = {0x28, 0x00} gives frameSize 40.
                    codecConfig.frameSize = Converter.bytesToU16(V[1], V[0]);
                    i+= 2;
                    break;
                default:
                    // unknown type: stop parsing
                    V = null;
                    // Pushing i past the end, with V null, ends the loop at once.
                    i+= data.length;
                    break;
            }

            if (V != null && i < data.length) {
                // A trailing length byte with no type byte after it ends the parse.
                if (i + 1 >= data.length) {
                    break;
                }
                L = data[i];
                i++;
                T = data[i];
                i++;
            }
        }

        return codecConfig;
    }






    @Override
    public final void notifyAncUserTriggerResult(AncUserTriggerSettings ancUserTriggerSettings) {
        // Results are only reported while the matching flow is running. Otherwise the notification
        // is dropped.
        if (mLorvevelSDK.mRunningFlow != null
                && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.START_ANC_USER_TRIGGER){

            LorvevelAncUserTriggerSettings lorvevelAncUserTriggerSettings = new LorvevelAncUserTriggerSettings();
            lorvevelAncUserTriggerSettings.setStatus(ancUserTriggerSettings.getStatus());
            lorvevelAncUserTriggerSettings.setFilter(ancUserTriggerSettings.getFilter());
            lorvevelAncUserTriggerSettings.setLeftAncOffset(ancUserTriggerSettings.getLeftAncOffset());
            lorvevelAncUserTriggerSettings.setLeftAncData(ancUserTriggerSettings.getLeftAncData());
            lorvevelAncUserTriggerSettings.setRightAncOffset(ancUserTriggerSettings.getRightAncOffset());
            lorvevelAncUserTriggerSettings.setRightAncData(ancUserTriggerSettings.getRightAncData());

            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            lorvevelBaseMsg.setMsgContent(lorvevelAncUserTriggerSettings);

            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);

            // Every input here is a constant, so the environment info sent below never reflects
            // the device.
            double leftAncGain = Converter.bytesToShort((byte) 0, (byte) 0) / 100.0;
            double rightAncGain = Converter.bytesToShort((byte) 0, (byte) 0) / 100.0;
            short leftWindFFEstimation = Converter.bytesToShort((byte) 0, (byte) 0);
            short rightWindFFEstimation = Converter.bytesToShort((byte) 0x20, (byte) 0xAC);

            EnvironmentDetectionInfo environmentDetectionInfo = new EnvironmentDetectionInfo(0, leftAncGain, rightAncGain, leftWindFFEstimation, rightWindFFEstimation);
            gLogger.d(TAG, "notifyUpdateDeviceData: module id = " + 300);
            // Module id 300 is passed straight to the ANC listeners after the user-trigger result
            // has been reported.
            mLorvevelAncMgr.gLorvevelAncListenerMgr.notifyUpdateDeviceData(300, environmentDetectionInfo);
        }
    }

    LorvevelEarCanalCompensationInfo mEarCanalCompensationInfo;


    @Override
    public final void notifyEarCanalCompensationStatus(byte status, byte filterIndex, byte defaultFilterIndex) {
        gLogger.d(TAG, "notifyEarCanalCompensationStatus");
        // In the get flow, the on/off state is derived. It is on only when the stored filter
        // equals the reported filter and the status is 0x01.
        if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS) {

            mEarCanalCompensationInfo.setEarCanalCompensationStatus(status);
            mEarCanalCompensationInfo.setEarCanalCompensationFilter(queryCustomFilter(filterIndex));
            mEarCanalCompensationInfo.setDefaultFilter(queryCustomFilter(defaultFilterIndex));

            if(mEarCanalCompensationInfo.getFilter() == queryCustomFilter(filterIndex) && status == 0x01){
                mEarCanalCompensationInfo.setEarCanalCompensationOnOff(0x01);
            }else{
                mEarCanalCompensationInfo.setEarCanalCompensationOnOff(0x00);
            }


            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
            lorvevelBaseMsg.setMsgContent(mEarCanalCompensationInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
        else if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_EAR_CANAL_COMPENSATION_STATUS) {
            mEarCanalCompensationInfo.setEarCanalCompensationStatus(status);
            mEarCanalCompensationInfo.setEarCanalCompensationFilter(queryCustomFilter(filterIndex));
            mEarCanalCompensationInfo.setDefaultFilter(queryCustomFilter(defaultFilterIndex));

            if (mEarCanalCompensationInfo.getEarCanalCompensationOnOff() == 0x01 && status != 0x01) {

                LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
                lorvevelBaseMsg.setMsgContent("Please do ear canal testing first.");
                updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);

            } else if (mEarCanalCompensationInfo.getEarCanalCompensationOnOff() == 0x01) {
                mLorvevelAncMgr.setAncFilter(filterIndex);
            } else {
                mLorvevelAncMgr.setAncFilter(defaultFilterIndex);
            }
        }
    }

    //EnvironmentDetection
    volatile boolean mIsAgentRight;

    @Override
    public final void notifyEnvironmentDetectionInfo(EnvironmentDetectionInfo environmentDetectionInfo) {
        gLogger.d(TAG, "function = notifyEnvironmentDetectionInfo");
        if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO) {

            LorvevelEnvironmentDetectionInfo lorvevelInfo;

            // The device reports agent and partner noise. These are mapped to the right and left
            // argument order according to which side the agent is.
            if (mIsAgentRight) {
                // agent = right
                lorvevelInfo = new LorvevelEnvironmentDetectionInfo(environmentDetectionInfo.getLevel(), environmentDetectionInfo.getFFGain(), environmentDetectionInfo.getFBGain(), environmentDetectionInfo.getPartnerStationaryNoise(), environmentDetectionInfo.getAgentStationaryNoise());
            } else {
                // agent = left
                lorvevelInfo = new LorvevelEnvironmentDetectionInfo(environmentDetectionInfo.getLevel(), environmentDetectionInfo.getFFGain(), environmentDetectionInfo.getFBGain(), environmentDetectionInfo.getAgentStationaryNoise(), environmentDetectionInfo.getPartnerStationaryNoise());
            }
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            baseMsg.setMsgContent(lorvevelInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }
    }

    @Override
    public final void notifyEnvironmentDetectionStatus(byte errorCode, byte environmentDetectionStatus) {
        if (mLorvevelSDK.mRunningFlow != null &&( mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_STATUS
        || mLorvevelSDK.mRunningFlow.getFlowEnum() ==  LorvevelSDK.FLOW_ENUM.SET_ENVIRONMENT_DETECTION_STATUS)) {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS);
            if (errorCode == 0) {
                baseMsg.setMsgContent((int)environmentDetectionStatus);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            } else {
                baseMsg.setMsgContent(getEDErrorMsg(errorCode));
                updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
            }
        }else if(mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO){
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            if (errorCode != 0) {
                baseMsg.setMsgContent(getEDErrorMsg(errorCode));
                updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
            }
        }
    }

    /**
     * Unlike the others, this reports without checking the running flow, and it uses the
     * environment detection message id.
     */
    @Override
    public final void notifyWindDetectionStatus(byte errorCode, byte windDetectionStatus) {
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS);
        if (errorCode == 0) {
            baseMsg.setMsgContent((int)windDetectionStatus);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else {
            baseMsg.setMsgContent(getEDErrorMsg(errorCode));
            updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
        }
    }

    //AdaptiveEq
    byte _adaptive_eq_status;

    @Override
    public final void notifyAdaptiveEqStatus(byte errorCode, byte adaptiveEqStatus) {
        gLogger.d(TAG, "notifyAdaptiveEqStatus");

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        // A failure is ignored silently: nothing is reported, and the cached status keeps its old
        // value.
        if ((errorCode&0xFF) == (byte)0x00) {
            _adaptive_eq_status = adaptiveEqStatus;

            if(_adaptive_eq_status != (byte)0x01) {
                gLogger.e(TAG, "warning = adaptive EQ status is not on (0x01).");
            }
        }
    }

    @Override
    public final void notifyAdaptiveEqDetectionStatus(byte errorCode, byte adaptiveEqDetectionStatus) {
        gLogger.d(TAG, "notifyAdaptiveEqDetectionStatus");

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_DETECTION_STATUS);
        if (errorCode == 0) {
            baseMsg.setMsgContent((int)adaptiveEqDetectionStatus);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else {
            // The error text is only attached in the set flow. Otherwise the failure is sent with
            // no content.
            if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ADAPTIVE_EQ_DETECTION_STATUS)
                baseMsg.setMsgContent(getAdaptiveEqErrorMsg(errorCode));
            updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
        }
    }

    @Override
    public final void notifyAdaptiveEqDetectionRuntimeStatus(byte errorCode, byte adaptiveEqDetectionRuntimeStatus) {
        gLogger.d(TAG, "notifyAdaptiveEqDetectionRuntimeStatus");

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS);
        if (errorCode == 0) {
            baseMsg.setMsgContent((int)adaptiveEqDetectionRuntimeStatus);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else {
            updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
        }
    }

    /**
     * Holds the agent's index until the partner's arrives, so that both can be reported together.
     */
    int mAgentAdaptiveEqIndex;

    @Override
    public final void notifyAdaptiveEqIndex(AgentPartnerEnum agentPartnerEnum, byte ADIndex) {
        gLogger.d(TAG, "notifyAdaptiveEqIndex");

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        int index = ADIndex;
        // Expects the running flow to carry PARTNER_EXIST. If it is absent, unboxing the null
        // throws.
        boolean isPartnerExist = (Boolean)mLorvevelSDK.mRunningFlow.getParameter().get("PARTNER_EXIST");
        LorvevelAdaptiveEqInfo adaptiveEqInfo;

        if (agentPartnerEnum == AgentPartnerEnum.AGENT) {
            if(!isPartnerExist){
                // With no partner, it reports at once, with -1 on the side that has no earbud.
                adaptiveEqInfo = new LorvevelAdaptiveEqInfo(mIsAgentRight? -1:index,mIsAgentRight? index:-1);
                LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
                baseMsg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_INDEX);
                baseMsg.setMsgContent(adaptiveEqInfo);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            }
            mAgentAdaptiveEqIndex = index;
        } else if (agentPartnerEnum == AgentPartnerEnum.PARTNER) {
            // This assumes the agent's notification came first. Otherwise the value left from an
            // earlier flow, or 0, is used for the agent side.
            adaptiveEqInfo = new LorvevelAdaptiveEqInfo(mIsAgentRight? index:mAgentAdaptiveEqIndex, mIsAgentRight? mAgentAdaptiveEqIndex :index);
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_INDEX);
            baseMsg.setMsgContent(adaptiveEqInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }
    }

    @Override
    public final void notifyAdaptiveEqOutOfEarDetectionStatus(AgentPartnerEnum agentPartnerEnum, byte outOfEarDetectionStatus) {
        gLogger.d(TAG, "notifyAdaptiveEqOutOfEarDetectionStatus");

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS);
        if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS) {
            // In the set flow only the partner's notification completes the request, so the
            // agent's report is ignored.
            if (agentPartnerEnum == AgentPartnerEnum.PARTNER) {
                baseMsg.setMsgContent((int)outOfEarDetectionStatus);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            }
        } else if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS){
            baseMsg.setMsgContent((int)outOfEarDetectionStatus);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }
    }

    @Override
    public final void notifyAdaptiveEqSuspendUpdateStatus(byte errorCode, byte suspendUpdate) {
        gLogger.d(TAG, "notifyAdaptiveEqSuspendUpdateStatus");

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_SUSPENDED_UPDATE_STATUS);
        if (errorCode == 0) {
            baseMsg.setMsgContent((int)suspendUpdate);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else {
            // The null check repeats the early return above and is always true at this point.
            if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS)
                baseMsg.setMsgContent(getAdaptiveEqErrorMsg(errorCode));
            updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
        }
    }
}
