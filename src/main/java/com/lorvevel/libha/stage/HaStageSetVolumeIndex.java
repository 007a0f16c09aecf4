/*
 * Sends one command that sets the left and right volume index under config type 0x0005, then
 * checks the reply. The constructor stores both indexes in mData. genRacePackets builds a
 * five-byte payload, queues the packet and stores it in mCmdPacketMap under TAG.
 * parsePayloadAndCheckCompeted looks the packet up by that key, so it needs genRacePackets to have
 * run. A valid reply marks it Success and hands the ear byte and mData to the listener.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetVolumeIndex extends HaStage {

    final short CONFIG_TYPE = 0x0005;
    private byte mType = 0x01;
    private byte[] mData;

    public HaStageSetVolumeIndex(LorvevelHaMgr lorvevelHaMgr, int newLeft, int newRight) {
        super(lorvevelHaMgr);
        TAG = "HaStageSetVolumeIndex";

        mRaceId        = (short) 0x2C87;
        mRaceRespType  = RacePacket.TYPE_RESPONSE;
        // Each index is narrowed to one byte. For example, newLeft=200 is stored as the signed
        // byte -56, with the same bits 0xC8.
        mData = new byte[2];
        mData[0] = (byte) newLeft;
        mData[1] = (byte) newRight;
    }

    @Override
    public final void genRacePackets() {
        byte[] configType = Converter.shortToBytes(CONFIG_TYPE);
        // Five bytes: type, two config type bytes, left index, right index.
        byte [] payload = new byte [] {
                mType,
                configType[0],
                configType[1],
                mData[0],
                mData[1],
        };

        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payload);

        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload) );
        RacePacket packet = mCmdPacketMap.get(TAG);


        if (raceId != mRaceId) {
            mIsRespSuccess = false;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        // Index 8 must be readable, so at least 9 bytes are required. Byte 7 must equal mType and
        // byte 8 must equal CONFIG_TYPE.
        if ((payload.length < 9) || (payload[7] != mType) || (payload[8] != CONFIG_TYPE)) {
            mIsRespSuccess = false;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        packet.setPacketStatusEnum(PacketStatusEnum.Success);
        mIsRespSuccess = true;
        mStatusCode = 0;

        byte mEar = payload[6];
        // The listener receives the mData array object itself, holding the requested indexes.
        gLorvevelHaListenerMgr.notifyHaVolumeIndex(mEar, mData);
    }
}
