/*
 * Relayed form of the index write: the same three-byte 0x0A01 command is wrapped by
 * createWrappedRelayPacket, with 0x0D01 indication recorded as the outer response and 0x0A01
 * response as the relayed one. mIsRelay is true, so the listener receives the PARTNER id.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;

public class MmiStageSetVaIndexRelay extends MmiStage {

    /**
     * Starts at 0 but is overwritten by the constructor before any packet is built.
     */
    protected byte _index = 0;

    public MmiStageSetVaIndexRelay(LorvevelMmiMgr aLorvevelMmiMgr, byte index) {
        super(aLorvevelMmiMgr);
        mRaceId = 0x0D01;
        mRaceRespType = RacePacket.TYPE_INDICATION;

        _index = index;
        mRelayRaceId = 0x0A01;
        mRelayRaceRespType = RacePacket.TYPE_RESPONSE;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {

        byte[] params = new byte[]{(byte) 0xEA, (byte) 0xF2, _index};
        // mRelayRaceId serves as the inner command id, so the constructor must set it before
        // genRacePackets runs.
        RacePacket racePkt = createWrappedRelayPacket(new RacePacket(RacePacket.TYPE_CMD, mRelayRaceId, params));
        mCmdPacketQueue.offer(racePkt);
        mCmdPacketMap.put(TAG, racePkt);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int aRaceId, byte[] aPayload, byte aStatusCode, int aRaceType) {
        gLogger.d(TAG, "MmiStageSetVaIndex "+(mIsRelay?"Relay":"")+" resp status: " + aStatusCode);

        // As in the non-relay stage, any status is reported, and the packet still ends as Success
        // with mStatusCode 0.
        gLorvevelMmiListenerMgr.notifySetVaIndex((mIsRelay?AgentPartnerEnum.PARTNER:AgentPartnerEnum.AGENT).getId(), aStatusCode);
        RacePacket racePkt = mCmdPacketMap.get(TAG);
        racePkt.setPacketStatusEnum(PacketStatusEnum.Success);
        mIsRespSuccess = true;
        mStatusCode = 0;
    }
}
