/*
 * Sends command 0x0A01 with a fixed two-byte prefix and the index given to the constructor, then
 * reports the response status to the listener, tagged with the agent or partner id.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;

public class MmiStageSetVaIndex extends MmiStage {

    protected byte _index;

    public MmiStageSetVaIndex(LorvevelMmiMgr aLorvevelMmiMgr, byte index) {
        super(aLorvevelMmiMgr);

        _index = index;
        mRaceId = 0x0A01;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public final void genRacePackets() {

        // The index is appended after 0xEA and 0xF2, so index 2 gives {0xEA, 0xF2, 0x02}.
        byte[] params = new byte[]{(byte) 0xEA, (byte) 0xF2, _index};
        RacePacket racePkt = new RacePacket(RacePacket.TYPE_CMD, mRaceId, params);
        mCmdPacketQueue.offer(racePkt);
        mCmdPacketMap.put(TAG, racePkt);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int aRaceId, byte[] aPayload, byte aStatusCode, int aRaceType) {
        gLogger.d(TAG, "MmiStageSetVaIndex "+(mIsRelay?"Relay":"")+" resp status: " + aStatusCode);

        // The status is forwarded as received, yet the packet ends as Success with mStatusCode 0
        // whatever its value, and the race id is not checked.
        gLorvevelMmiListenerMgr.notifySetVaIndex((mIsRelay?AgentPartnerEnum.PARTNER:AgentPartnerEnum.AGENT).getId(), aStatusCode);
        RacePacket racePkt = mCmdPacketMap.get(TAG);
        racePkt.setPacketStatusEnum(PacketStatusEnum.Success);
        mIsRespSuccess = true;
        mStatusCode = 0;
    }
}
