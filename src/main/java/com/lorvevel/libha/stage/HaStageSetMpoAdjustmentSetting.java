/*
 * Sends the MPO adjustment setting, an enable flag and a time value packed into one byte, as
 * config type 25 and checks the reply. The constructor packs the byte, and genRacePackets queues a
 * four-byte command under TAG. The reply handler looks the command up to mark it Success and
 * notify the listener, or to mark it NotSend.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetMpoAdjustmentSetting extends HaStage {
    final short CONFIG_TYPE = 25;
    private byte mType = 0x01;
    private byte[] mData;

    public HaStageSetMpoAdjustmentSetting(LorvevelHaMgr aLorvevelHaMgr, boolean OnOff, int ATime){
        super(aLorvevelHaMgr);

        TAG = "HaStageSetMpoAdjustmentSetting";
        mRaceId = 11399;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
        mData = new byte[1];

        // Bit 0 is the flag and bits 1 to 7 hold ATime: ATime 3 with on gives 0x06 | 0x01 = 0x07.
        // Only values 0 to 127 fit; 128 shifts to 0x100, and the mask leaves 0.
        mData[0]  = 0x00;
        mData[0] |=(OnOff? (1<<0) : (0<<0));
        mData[0] |=(byte)((ATime<<1) & 0xFE);
    }

    @Override
    public final void genRacePackets() {
        byte[] type = Converter.shortToBytes(CONFIG_TYPE);

        byte[] payload = {mType, type[0], type[1], mData[0]};

        RacePacket raceCmdPacket = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payload);
        mCmdPacketQueue.offer(raceCmdPacket);
        mCmdPacketMap.put(TAG, raceCmdPacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));
        RacePacket raceRespPacket = mCmdPacketMap.get(TAG);

        // A match needs the echoed type at 7 and CONFIG_TYPE at 8; the lookup above assumes
        // genRacePackets ran first.
        if(raceId == mRaceId
                && payload.length >= 9
                && payload[7] == mType
                && payload[8] == CONFIG_TYPE){
            raceRespPacket.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
            gLorvevelHaListenerMgr.notifyHaMpoAdjustment(payload[6], mData);
        }
        else{
            mIsRespSuccess = false;
            mStatusCode = -1;
            raceRespPacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
