/*
 * Does the same exchange as the direct reload stage, but sent through the relay wrapper. The inner
 * command 0xA09 carries mNvkeyId as its payload and is wrapped by createWrappedRelayPacket. The
 * reply is reported to listeners as the PARTNER's status. The queued packet and the one stored
 * under TAG are both the wrapped packet, which parsePayloadAndCheckCompeted later marks.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStageReloadNvRelay extends MmiStage {
    protected short mNvkeyId;

    public MmiStageReloadNvRelay(LorvevelMmiMgr mmiMgr, short nvkeyId) {
        super(mmiMgr);
        TAG = "MmiStageReloadNvRelay";
        mNvkeyId = nvkeyId;
        // mRaceId and its indication type describe the outer wrapped packet, and mRelayRaceId and
        // its response type describe the command inside it.
        mRaceId = 0xD01;
        mRaceRespType = RacePacket.TYPE_INDICATION;
        mRelayRaceId = 0xA09;
        mRelayRaceRespType = RacePacket.TYPE_RESPONSE;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        byte[] payload = Converter.shortToBytes(mNvkeyId);
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD,
                mRelayRaceId, payload);
        packet = createWrappedRelayPacket(packet);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] eventData, byte statusCode, int raceType) {
        // raceId is not checked, so any reply routed to this stage is taken as its result.
        gLogger.d(TAG, "MmiStageReloadNv " + (mIsRelay?"Relay":"") +" resp status: " + statusCode);
        RacePacket packet = mCmdPacketMap.get(TAG);
        gLorvevelMmiListenerMgr.notifyReloadNv(
            (mIsRelay?AgentPartnerEnum.PARTNER: AgentPartnerEnum.AGENT).getId(), statusCode);
        if(statusCode == 0) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
        } else {
            // A nonzero status returns the wrapped packet to NotSend, and mIsRespSuccess keeps its
            // previous value.
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
