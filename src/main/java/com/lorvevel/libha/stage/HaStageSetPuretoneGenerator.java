/*
 * Sends pure-tone generator settings as config type 17 and checks the reply. The constructor packs
 * two flags, the frequency, the level and the silence on and off times into seven bytes.
 * genRacePackets prepends the type byte and config type and queues the ten-byte command under TAG,
 * and a matching reply passes the seven bytes to the listener.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetPuretoneGenerator extends HaStage {
    final short CONFIG_TYPE = 17;
    private byte mType = 0x01;
    private byte[] mData;

    public HaStageSetPuretoneGenerator(LorvevelHaMgr aLorvevelHaMgr, boolean onOff, int frequency, int leveldB,
                                                                 boolean silence, int silenceOnTime, int silenceOffTime){
        super(aLorvevelHaMgr);

        TAG = "HaStageSetPuretoneGenerator";
        mRaceId = 11399;
        mRaceRespType = RacePacket.TYPE_RESPONSE;

        mData = new byte[7];
        // Bit 0 is on/off and bit 1 is the silence flag, so both set gives 0x03.
        mData[0] = 0x00;
        mData[0] |= (onOff? (1<<0) : (0<<0));
        mData[0] |= (silence? (1<<1) : (0<<1));

        // The frequency takes two bytes, low first: 1000 (0x03E8) gives 0xE8, then 0x03.
        mData[1] = (byte)(frequency>>0 & 0xff);
        mData[2] = (byte)(frequency>>8 & 0xff);


        // The level keeps one byte, so a negative value such as -10 is sent as 0xF6.
        mData[3] = (byte)leveldB;

        // The on time takes two bytes, low first: 500 gives 0xF4, then 0x01.
        mData[4] = (byte)silenceOnTime;
        mData[5] = (byte)(silenceOnTime>>8 & 0xff);

        // The off time keeps only its low byte, so 300 would be sent as 0x2C.
        mData[6] = (byte)silenceOffTime;
    }

    @Override
    public final void genRacePackets() {
        byte[] type = Converter.shortToBytes( CONFIG_TYPE);

        byte[] payload = {mType, type[0], type[1], mData[0], mData[1], mData[2], mData[3], mData[4], mData[5], mData[6]};

        RacePacket raceCmdPacket = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payload);
        mCmdPacketQueue.offer(raceCmdPacket);
        mCmdPacketMap.put(TAG, raceCmdPacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));
        RacePacket raceRespPacket = mCmdPacketMap.get(TAG);

        // A match needs the echoed type at 7 and CONFIG_TYPE at 8.
        if(raceId == mRaceId
                && payload.length >= 9
                && payload[7] == mType
                && payload[8] == CONFIG_TYPE){
            raceRespPacket.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
            // Report Event
            gLorvevelHaListenerMgr.notifyHaPuretoneGenerator(payload[6], mData);
        }
        else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            raceRespPacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
