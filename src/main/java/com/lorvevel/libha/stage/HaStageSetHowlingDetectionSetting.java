/*
 * Sends the howling detection setting, an enable flag plus a 16-bit time, as config type 24 and
 * checks the reply. The constructor packs the three data bytes once. genRacePackets prepends the
 * type byte and config type and queues the packet, and on a matching reply the same mData array
 * goes to the listener.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetHowlingDetectionSetting extends HaStage {
    final short CONFIG_TYPE = 24;
    private byte mType = 0x01;
    private byte[]     mData;

    public HaStageSetHowlingDetectionSetting(LorvevelHaMgr aLorvevelHaMgr, boolean OnOff, int time){
        super(aLorvevelHaMgr);

        TAG = "HaStageSetHowlingDetectionSetting";
        mRaceId = 11399;
        mRaceRespType = RacePacket.TYPE_RESPONSE;

        mData = new byte[3];
        // The enable flag becomes a whole byte, 0x01 or 0x00.
        mData[0] = (OnOff? (byte)0x01 : (byte)0x00);
        // The time is split low byte first: 300 (0x012C) gives 0x2C, then 0x01; bits above 16 are
        // dropped.
        mData[1] = (byte)(time & 0xFF);
        mData[2] = (byte)(time>>8 & 0xFF);
    }

    @Override
    public final void genRacePackets() {
        byte[] type = Converter.shortToBytes(CONFIG_TYPE);

        // There are six bytes: type, two config-type bytes, flag, time low, time high.
        byte[] payload = {mType, type[0], type[1], mData[0], mData[1], mData[2]};

        RacePacket raceCmdPacket = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payload);
        mCmdPacketQueue.offer(raceCmdPacket);
        mCmdPacketMap.put(TAG, raceCmdPacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));
        RacePacket raceRespPacket = mCmdPacketMap.get(TAG);

        // A match needs the echoed type at 7 and CONFIG_TYPE at 8; index 6 is passed to the
        // listener as is.
        if(raceId == mRaceId
                && payload.length >= 9
                && payload[7] == mType
                && payload[8] == CONFIG_TYPE){
            raceRespPacket.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
            // Report Event
            gLorvevelHaListenerMgr.notifyHaHowlingDetectionSetting(payload[6], mData);
        } else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            raceRespPacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
