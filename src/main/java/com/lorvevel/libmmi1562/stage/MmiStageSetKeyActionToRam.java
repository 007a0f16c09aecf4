/*
 * Builds a command carrying the gesture key-action structure, queues it under id 0x0A0A, and
 * handles its response. genRacePackets encodes KeyActionInfo.getToSetGestureSetting() into
 * mNvkeyValue and stores the packet in both the send queue and mCmdPacketMap under TAG.
 * parsePayloadAndCheckCompeted looks the packet up by the same TAG to mark its outcome.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libmmi1562.Utility.KeyActionUtility;
import com.lorvevel.libmmi1562.model.KeyActionInfo;
import com.lorvevel.libutils.Converter;

public class MmiStageSetKeyActionToRam extends MmiStage {

    protected byte[] mNvkeyValue;

    public MmiStageSetKeyActionToRam(LorvevelMmiMgr aLorvevelMmiMgr) {
        super(aLorvevelMmiMgr);
        //agent set key action to ram
        TAG = MmiStageSetKeyActionToRam.class.getSimpleName();
        mRaceId = 0x0A0A;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public final void genRacePackets() {

        // Runs before genKeyStruct so the structure is built with this stage's relay flag and
        // gIsAgentRight.
        KeyActionUtility.setParam(mIsRelay, gIsAgentRight);

        mNvkeyValue = KeyActionUtility.genKeyStruct(KeyActionInfo.getToSetGestureSetting());
        RacePacket racePkt = new RacePacket(RacePacket.TYPE_CMD, 0x0A0A, mNvkeyValue);
        mCmdPacketQueue.offer(racePkt);
        mCmdPacketMap.put(TAG, racePkt);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int aRaceId, byte[] aPayload, byte aStatusCode, int aRaceType) {
        gLogger.d(TAG, "MmiStageSetKeyActionToRam "+(mIsRelay?"Relay":"")+" resp packet: " + Converter.byte2HexStr(aPayload));

        // Responses with any other id are ignored and leave the packet status untouched.
        if (aRaceId != 0x0A0A) return;

        RacePacket racePkt = mCmdPacketMap.get(TAG);
        // The listener gets the status whether or not it is zero, and mIsRelay picks which side's
        // id is reported.
        gLorvevelMmiListenerMgr.notifyReloadNv((mIsRelay?AgentPartnerEnum.PARTNER:AgentPartnerEnum.AGENT).getId(), aStatusCode);

        if(aStatusCode==0){

            racePkt.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
        }else{
            // A nonzero status only marks the packet NotSend; mIsRespSuccess and mStatusCode keep
            // their values.
            racePkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
