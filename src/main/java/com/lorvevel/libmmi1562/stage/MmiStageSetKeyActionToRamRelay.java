/*
 * Performs the same key-action write as the non-relay stage, but createWrappedRelayPacket wraps
 * the 0x0A0A command before it is queued. mIsRelay is true, so listener callbacks report the
 * PARTNER id. The constructor records 0x0D01 indication as the outer response and 0x0A0A response
 * as the relayed one. The wrapper is the packet that is queued and mapped, so the status updates
 * in parsePayloadAndCheckCompeted apply to it.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libmmi1562.Utility.KeyActionUtility;
import com.lorvevel.libmmi1562.model.KeyActionInfo;
import com.lorvevel.libutils.Converter;

public class MmiStageSetKeyActionToRamRelay extends MmiStage {

    protected byte[] mNvkeyValue;

    public MmiStageSetKeyActionToRamRelay(LorvevelMmiMgr aLorvevelMmiMgr) {
        super(aLorvevelMmiMgr);
        //partner set key action to ram
        TAG = MmiStageSetKeyActionToRamRelay.class.getSimpleName();
        mRaceId = 0x0D01;
        mRaceRespType = RacePacket.TYPE_INDICATION;
        mRelayRaceId = 0x0A0A;
        mRelayRaceRespType = RacePacket.TYPE_RESPONSE;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {

        KeyActionUtility.setParam(mIsRelay, gIsAgentRight);

        mNvkeyValue = KeyActionUtility.genKeyStruct(KeyActionInfo.getToSetGestureSetting());
        // The inner command's payload is mNvkeyValue, and only the wrapped packet goes into the
        // queue and the map under TAG.
        RacePacket racePkt = createWrappedRelayPacket(new RacePacket(RacePacket.TYPE_CMD, 0x0A0A, mNvkeyValue));
        mCmdPacketQueue.offer(racePkt);
        mCmdPacketMap.put(TAG, racePkt);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int aRaceId, byte[] aPayload, byte aStatusCode, int aRaceType) {
        gLogger.d(TAG, "MmiStageSetKeyActionToRam "+(mIsRelay?"Relay":"")+" resp packet: " + Converter.byte2HexStr(aPayload));

        // Compares against the relayed id 0x0A0A, not mRaceId 0x0D01, so only responses passed in
        // with the inner command's id are handled.
        if (aRaceId != 0x0A0A) return;

        RacePacket racePkt = mCmdPacketMap.get(TAG);
        gLorvevelMmiListenerMgr.notifyReloadNv((mIsRelay?AgentPartnerEnum.PARTNER:AgentPartnerEnum.AGENT).getId(), aStatusCode);

        if(aStatusCode==0){

            racePkt.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
        }else{
            racePkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
