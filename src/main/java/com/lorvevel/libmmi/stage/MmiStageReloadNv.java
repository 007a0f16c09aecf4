/*
 * Sends one command carrying an NV key id and passes the reply's status code to listeners as the
 * AGENT's result. genRacePackets queues the packet and registers it under TAG.
 * parsePayloadAndCheckCompeted reads it back from there, so genRacePackets must run first.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStageReloadNv extends MmiStage {
    protected short mNvkeyId;

    public MmiStageReloadNv(LorvevelMmiMgr mmiMgr, short nvkeyId) {
        super(mmiMgr);
        TAG = "MmiStageReloadNv";
        mNvkeyId = nvkeyId;
        mRaceId = 0x0A09;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        // The whole payload is the two bytes of mNvkeyId, and the caller chooses which key.
        byte[] payload = Converter.shortToBytes(mNvkeyId);
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD,
            mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] eventData, byte statusCode, int raceType) {
        gLogger.d(TAG, "MmiStageReloadNv " + (mIsRelay?"Relay":"") +" resp status: " + statusCode);
        RacePacket packet = mCmdPacketMap.get(TAG);
        // Listeners hear the status before it is checked, so they are told about failures as well
        // as successes.
        gLorvevelMmiListenerMgr.notifyReloadNv(
            (mIsRelay?AgentPartnerEnum.PARTNER: AgentPartnerEnum.AGENT).getId(), statusCode);
        if(statusCode == 0) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
        } else {
            // A nonzero status sets the packet back to NotSend and leaves mIsRespSuccess and
            // mStatusCode unchanged.
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
