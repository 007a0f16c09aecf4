/*
 * Sends one command that sets a two-bit mode value under config type 0x0013, then checks the
 * reply. The constructor packs the two enable flags into mMode. genRacePackets queues the packet
 * and stores it in mCmdPacketMap under TAG. parsePayloadAndCheckCompeted later looks the packet up
 * by that key, so it must run after genRacePackets. On a valid reply it marks the packet Success,
 * sets mIsRespSuccess and mStatusCode, and reports the ear byte together with the mode.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetTuningModeStatus extends HaStage {

    final short CONFIG_TYPE = 0x0013;
    private byte mType = 0x01;
    private byte mMode;

    public HaStageSetTuningModeStatus(LorvevelHaMgr lorvevelHaMgr, int enableA, int enableB) {
        super(lorvevelHaMgr);
        TAG = "HaStageSetTuningModeStatus";

        mRaceId        = (short) 0x2C87;
        mRaceRespType  = RacePacket.TYPE_RESPONSE;

        // Any nonzero flag sets its bit. For example, enableA=5 and enableB=0 give 0x01, and both
        // nonzero give 0x03.
        mMode  = 0x00;
        mMode |= (byte) (enableA == 0 ? 0x00 : 0x01);
        mMode |= (byte) (enableB == 0 ? 0x00 : 0x02);
    }

    @Override
    public final void genRacePackets() {
        byte[] configType = Converter.shortToBytes(CONFIG_TYPE);
        // Four bytes in this order: the type, both config type bytes in the order shortToBytes
        // returns them, then the mode.
        byte [] payload = new byte [] {
                mType,
                configType[0],
                configType[1],
                mMode,
        };

        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payload);

        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload) );
        RacePacket packet = mCmdPacketMap.get(TAG);


        // A reply for a different race id leaves the packet marked NotSend with status -1.
        if (raceId != mRaceId) {
            mIsRespSuccess = false;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        // The length check keeps indexes 6 to 8 in range. Byte 7 must echo mType and byte 8 must
        // equal CONFIG_TYPE, or the reply is rejected the same way.
        if ((payload.length < 9) || (payload[7] != mType) || (payload[8] != CONFIG_TYPE)) {
            mIsRespSuccess = false;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        packet.setPacketStatusEnum(PacketStatusEnum.Success);
        mIsRespSuccess = true;
        mStatusCode = 0;

        // The listener gets mMode as it was sent, not a value read from the reply.
        byte mEar = payload[6];
        gLorvevelHaListenerMgr.notifyHaTuningModeStatus(mEar, mMode);

    }
}
