/*
 * Sends one command that writes an on/off value under config type 0x2002, then checks the reply.
 * The constructor keeps the value. genRacePackets queues a four-byte payload packet and stores it
 * in mCmdPacketMap under TAG. parsePayloadAndCheckCompeted reads the packet back by that key, so
 * the calls must happen in that order. A matching reply marks the packet Success and sets
 * mIsRespSuccess and mStatusCode, then reports the ear byte and the requested value to the
 * listener.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetVividPtLdnrSetting extends HaStage {

    final short CONFIG_TYPE = 0x2002;
    private byte mType = 0x01;
    private byte mOnOff;

    public HaStageSetVividPtLdnrSetting(LorvevelHaMgr lorvevelHaMgr, int onOff) {
        super(lorvevelHaMgr);
        TAG = "HaStageSetVividPtLdnrSetting";

        mRaceId        = (short) 0x2C87;
        mRaceRespType  = RacePacket.TYPE_RESPONSE;

        // Only the low byte of onOff survives the cast. For example, 2 stays 0x02 and 257 becomes
        // 0x01.
        mOnOff  = (byte) onOff;
    }

    @Override
    public final void genRacePackets() {
        byte[] configType = Converter.shortToBytes(CONFIG_TYPE);
        byte [] payload = new byte [] {
                mType,
                configType[0],
                configType[1],
                mOnOff,
        };

        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payload);

        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload) );
        RacePacket packet = mCmdPacketMap.get(TAG);


        // A reply for another race id is rejected with status -1, and the packet stays NotSend.
        if (raceId != mRaceId) {
            mIsRespSuccess = false;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        byte[] configType = Converter.shortToBytes(CONFIG_TYPE);
        // The reply needs 10 bytes because byte 7 is checked against mType and bytes 8 and 9
        // against the two config type bytes as generated.
        if ((payload.length < 10) || (payload[7] != mType) || (payload[8] != configType[0]) || (payload[9] != configType[1])) {
            mIsRespSuccess = false;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        packet.setPacketStatusEnum(PacketStatusEnum.Success);
        mIsRespSuccess = true;
        mStatusCode = 0;

        // The ear comes from reply index 6. The reported setting is the one sent, not one read
        // back.
        byte mEar = payload[6];
        gLorvevelHaListenerMgr.notifyVividPtLdnrSetting(mEar, mOnOff);
    }
}
