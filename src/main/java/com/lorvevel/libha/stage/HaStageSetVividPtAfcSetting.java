/*
 * Sends one command that writes an on/off value under config type 0x2001, then checks the reply.
 * The constructor stores the value. genRacePackets builds a four-byte payload, queues the packet
 * and records it in mCmdPacketMap under TAG. parsePayloadAndCheckCompeted retrieves it by that
 * key, so it must be called after genRacePackets. A reply that echoes the type and both config
 * type bytes marks the packet Success and notifies the listener with the ear byte and the value
 * that was sent.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetVividPtAfcSetting extends HaStage {

    final short CONFIG_TYPE = 0x2001;
    private byte mType = 0x01;
    private byte mOnOff;

    public HaStageSetVividPtAfcSetting(LorvevelHaMgr lorvevelHaMgr, int onOff) {
        super(lorvevelHaMgr);
        TAG = "HaStageSetVividPtAfcSetting";

        mRaceId        = (short) 0x2C87;
        mRaceRespType  = RacePacket.TYPE_RESPONSE;

        // The int is narrowed to its low byte, so 1 stays 0x01 but 256 becomes 0x00.
        mOnOff  = (byte) onOff;
    }

    @Override
    public final void genRacePackets() {
        byte[] configType = Converter.shortToBytes(CONFIG_TYPE);
        // Payload layout: type byte, the two config type bytes, then the on/off byte.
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


        if (raceId != mRaceId) {
            mIsRespSuccess = false;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        byte[] configType = Converter.shortToBytes(CONFIG_TYPE);
        // Both config type bytes are compared at indexes 8 and 9, in the order they were sent.
        // This is why the length must be at least 10. Any mismatch marks the packet NotSend with
        // status -1.
        if ((payload.length < 10) || (payload[7] != mType) || (payload[8] != configType[0]) || (payload[9] != configType[1])) {
            mIsRespSuccess = false;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        packet.setPacketStatusEnum(PacketStatusEnum.Success);
        mIsRespSuccess = true;
        mStatusCode = 0;

        // The listener receives the ear byte from index 6 and mOnOff as it was sent.
        byte mEar = payload[6];
        gLorvevelHaListenerMgr.notifyVividPtAfcSetting(mEar, mOnOff);
    }
}
