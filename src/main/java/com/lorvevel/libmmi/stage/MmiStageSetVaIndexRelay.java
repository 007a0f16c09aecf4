/*
 * Sends the same three-byte index payload as the direct set-index stage, as inner command 0xA01
 * inside a relay wrapper. The reply status is reported to listeners as the PARTNER's result. The
 * wrapped packet is queued and stored under TAG, where the reply handler finds it.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;

public class MmiStageSetVaIndexRelay extends MmiStage {

    /**
     * The initial 0 is overwritten in the constructor with the caller's index.
     */
    protected byte _index = 0;

    public MmiStageSetVaIndexRelay(LorvevelMmiMgr mgr, byte index) {
        super(mgr);
        mRaceId = 0xD01;
        mRaceRespType = RacePacket.TYPE_INDICATION;
        _index = index;

        mRelayRaceId = 0xA01;
        mRelayRaceRespType = RacePacket.TYPE_RESPONSE;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        // Byte 2 carries _index unchanged, so any byte value, including a negative one, goes out
        // as is.
        byte[] payload = new byte[3];
        payload[0] = (byte)0xEA;
        payload[1] = (byte)0xF2;
        payload[2] = _index;
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD,
                mRelayRaceId, payload);
        packet = createWrappedRelayPacket(packet);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] eventData, byte statusCode, int raceType) {
        gLogger.d(TAG, "MmiStageSetVaIndex " + (mIsRelay?"Relay":"") +" resp status: " + statusCode);
        gLorvevelMmiListenerMgr.notifySetVaIndex(
            (mIsRelay?AgentPartnerEnum.PARTNER: AgentPartnerEnum.AGENT).getId(), statusCode);
        // Success is recorded regardless of statusCode or raceId, and listeners are the only place
        // a nonzero status shows up.
        mCmdPacketMap.get(TAG).setPacketStatusEnum(PacketStatusEnum.Success);
        mIsRespSuccess = true;
        mStatusCode = 0;
    }
}
