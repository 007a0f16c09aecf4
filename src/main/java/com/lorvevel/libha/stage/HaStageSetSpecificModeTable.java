/*
 * Sends one entry of a specific-mode table, chosen by index, as config type 8 and checks the
 * reply. The constructor packs six on/off flags into one byte, puts the NR level in the next, and
 * leaves a third byte at zero. genRacePackets places the index before those three bytes for a
 * seven-byte command filed under TAG. On a matching reply, the listener receives both the index
 * and the packed bytes.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetSpecificModeTable extends HaStage {
    final short CONFIG_TYPE    = 8;
    private byte  mType = 0x01;

    private byte mIndex;
    private byte[] mData;

    public HaStageSetSpecificModeTable(LorvevelHaMgr aLorvevelHaMgr, int index,
                                       boolean leftMFAOnOff,
                                       boolean rightMFAOnOff,
                                       boolean leftLowCutOnOff,
                                       boolean rightLowCutOnOff,
                                       boolean NROnOff,
                                       int NRLevel, boolean beamformingOnOff ){
        super(aLorvevelHaMgr);

        TAG = "HaStageSetSpecificModeTable";
        mRaceId = 11399;
        mRaceRespType = RacePacket.TYPE_RESPONSE;

        // Only the low byte of the index is kept, so 258 becomes 2.
        mIndex = (byte)index;

        mData = new byte[3];

        mData[0] = 0x00;
        // Flags fill bits 0 to 5 in the order of the constructor arguments, except beamforming,
        // which comes last as bit 5.
        mData[0] |= (leftMFAOnOff? (1<<0) : (0<<0));
        mData[0] |= (rightMFAOnOff? (1<<1) : (0<<1));
        mData[0] |= (leftLowCutOnOff? (1<<2) : (0<<2));
        mData[0] |= (rightLowCutOnOff? (1<<3) : (0<<3));
        mData[0] |= (NROnOff? (1<<4) : (0<<4));
        // With left MFA and NR on and the rest off, the byte is 0x01 | 0x10 = 0x11; beamforming
        // alone gives 0x20, and bits 6 and 7 stay clear.
        mData[0] |= (beamformingOnOff? (1<<5) : (0<<5));

        // The NR level keeps its low byte only.
        mData[1] = (byte)(NRLevel>>0 &0xff);

        // The third data byte is always sent as zero.
        mData[2] = 0x00;

    }

    @Override
    public final void genRacePackets() {
        byte[] type = Converter.shortToBytes(CONFIG_TYPE);

        // The order is type byte, two config-type bytes, index, flags, NR level, then the zero
        // byte.
        byte[] payload = {mType, type[0], type[1], mIndex, mData[0], mData[1], mData[2]};

        RacePacket raceCmdPacket = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payload);
        mCmdPacketQueue.offer(raceCmdPacket);
        mCmdPacketMap.put(TAG, raceCmdPacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));
        // This is null unless genRacePackets has stored the packet under TAG.
        RacePacket raceRespPacket = mCmdPacketMap.get(TAG);

        // A match needs the echoed type at 7 and CONFIG_TYPE at 8; the index is not checked in the
        // reply.
        if(raceId == mRaceId
                && payload.length >= 9
                && payload[7] == mType
                && payload[8] == CONFIG_TYPE){
            raceRespPacket.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
            // Report Event
            gLorvevelHaListenerMgr.notifyHaSpecificModeTable(payload[6], mIndex, mData);
        }
        else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            raceRespPacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
