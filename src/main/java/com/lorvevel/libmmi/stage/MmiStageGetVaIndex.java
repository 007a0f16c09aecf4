/*
 * Reads a one-byte NV key value and reports it to the MMI listener as a VA index, sending 0xff
 * when no single-byte value is present. genRacePackets queues one command for key 0xF2EA with a
 * read length of 100 and stores it under TAG in mCmdPacketMap. Each reply that passes the ID and
 * length checks notifies the listener and marks the stored packet Success.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStageGetVaIndex extends MmiStage {
    private final short NVKEY_ID = (short)0xF2EA;

    public MmiStageGetVaIndex(LorvevelMmiMgr mgr) {
        super(mgr);
        this.mRaceId = 2560;
        this.mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        // NV key ID followed by the maximum read length
        short targetNvId = (short)0xF2EA;
        byte[] ids = Converter.shortToBytes(targetNvId);
        byte[] length = Converter.shortToBytes((short)100);
        byte[] payload = {ids[0], ids[1], length[0], length[1]};
        RacePacket racePacket1 = new RacePacket(RacePacket.TYPE_CMD, this.mRaceId, payload);
        this.mCmdPacketQueue.offer(racePacket1);
        mCmdPacketMap.put(TAG, racePacket1);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int RaceId, byte[] payload, byte status, int eventID) {
        gLogger.d(TAG, "MmiStageGetVaIndex " + (this.mIsRelay?"Relay":"") + " resp packet: " + Converter.byte2HexStr(payload));

        if (RaceId != this.mRaceId) {
            return;
        }
        if (payload.length < 8) {
            return;
        }
        // NV key data length is stored little-endian in payload[6..7]
        short nvkeyLength = Converter.bytesToShort(payload[7], payload[6]);
        // A nonzero length is accepted only when exactly one data byte follows the header (payload
        // length 9). An 8-byte reply with length 0 passes, but length 1 in a 10-byte reply returns
        // with no status change.
        if (nvkeyLength != 0 && payload.length != 9) {
            return;
        }
        gLogger.d(TAG, "MmiStageGetVaIndex " + (this.mIsRelay?"Relay":"") + " nvkeyLength: " + nvkeyLength);
        // With length 1, the byte at index 8 is the index. Length 0, or a larger length that still
        // arrived in a 9-byte payload, reports 0xff instead.
        if (nvkeyLength == 1) {
            byte vaIndex = payload[8];
            gLorvevelMmiListenerMgr.notifyGetVaIndex((mIsRelay?AgentPartnerEnum.PARTNER:AgentPartnerEnum.AGENT).getId(), true, vaIndex);
        }
        else {
            gLorvevelMmiListenerMgr.notifyGetVaIndex((mIsRelay?AgentPartnerEnum.PARTNER:AgentPartnerEnum.AGENT).getId(), true, (byte)0xff);
        }

        // Reached for every reply that passed the checks above, whichever value was reported.
        RacePacket respPacket = mCmdPacketMap.get(TAG);
        respPacket.setPacketStatusEnum(PacketStatusEnum.Success);
        this.mIsRespSuccess = true;
        this.mStatusCode = 0x00;
    }
}
