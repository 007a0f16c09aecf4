/*
 * Sets the sidetone level with race id 0x2C82. The payload is module id 6 followed by the
 * requested level, each little-endian; for example, level 0x0105 becomes {0x06, 0x00, 0x05, 0x01}.
 * A reply is accepted when it is at least 9 bytes and echoes 0x06, 0x00 at indices 7–8. A nonzero
 * status at index 6 marks the packet Error, which isRetryUpToLimit never re-queues. A zero status
 * marks it Success and notifies listeners with the level that was requested, not one read from the
 * reply. Other replies mark it NotSend and set mStatusCode to -1.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;

public class MmiStageSetSidetoneLevel extends MmiStage {

    final short MODULE_ID = 0x0006;
    short mLevel = 0x0000;

    public MmiStageSetSidetoneLevel(LorvevelMmiMgr1568 mgr, short level) {
        super(mgr);
        TAG = "MmiStageSetSidetoneLevel";

        mLevel = level;

        mRaceId = 0x2C82;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] payloadByte = new byte[4];

        // These two bytes are MODULE_ID written low byte first, matching the check in the parser.
        payloadByte[0] = 6;
        payloadByte[1] = 0;
        payloadByte[2] = (byte) (mLevel & 0xFF);
        payloadByte[3] = (byte) ((mLevel >> 8) & 0xFF);

        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payloadByte);

        mCmdPacketQueue.offer(packet);

        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] rawData, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(rawData));
        // Race[] length, id( 2 bytes), status(1 byte), module-ID(2 bytes)

        RacePacket cmd = mCmdPacketMap.get(TAG);
        if ((raceId == mRaceId) && (rawData.length >= 0x09) && (rawData[7]==0x06)&&(rawData[8]==0x00)){
            if (rawData[6] != 0) {
                gLogger.d(TAG, "status= " + Converter.byte2HexStr(rawData[6]));
                cmd.setPacketStatusEnum(PacketStatusEnum.Error);
                mStatusCode = -1;
            } else {
                cmd.setPacketStatusEnum(PacketStatusEnum.Success);
                gLorvevelMmiListenerMgr.notifySidetoneLevel(mLevel);
            }
        } else {
            cmd.setPacketStatusEnum(PacketStatusEnum.NotSend);
            mIsRespSuccess = false;
            mStatusCode = -1;
        }
    }

}
