/*
 * Sends a three-byte direct command that stores _index under the id bytes 0xEA, 0xF2. The reply
 * status is passed on to listeners as the AGENT's result.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;

public class MmiStageSetVaIndex extends MmiStage{

    protected byte _index;

    public MmiStageSetVaIndex(LorvevelMmiMgr mgr, byte index) {
        super(mgr);
        _index = index;
        mRaceId = 0xA01;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        // Bytes 0-1 are the id in little-endian order and byte 2 is the index. For example, index
        // 3 gives EA F2 03.
        byte[] payload = new byte[3];
        payload[0] = (byte)0xEA;
        payload[1] = (byte)0xF2;
        payload[2] = _index;
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD,
                mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] eventData, byte statusCode, int raceType) {
        gLogger.d(TAG, "MmiStageSetVaIndex " + (mIsRelay?"Relay":"") +" resp status: " + statusCode);
        gLorvevelMmiListenerMgr.notifySetVaIndex(
            (mIsRelay?AgentPartnerEnum.PARTNER: AgentPartnerEnum.AGENT).getId(), statusCode);
        // The packet is marked Success and mIsRespSuccess is set whatever statusCode is, so a
        // failing status reaches only the listeners and the stage still completes.
        mCmdPacketMap.get(TAG).setPacketStatusEnum(PacketStatusEnum.Success);
        mIsRespSuccess = true;
        mStatusCode = 0;
    }
}
