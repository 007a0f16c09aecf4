/*
 * Sends the INR setting for the left and right sides as config type 13, each side packed into two
 * bytes, and checks the device's reply. The constructor builds the four data bytes, and
 * genRacePackets queues a seven-byte command filed under TAG. The reply handler marks that command
 * and, on a match, hands mData to the listener.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetInrSetting extends HaStage {
    final short CONFIG_TYPE = 13;
    private byte mType = 0x01;
    private byte[] mData;

    public HaStageSetInrSetting(LorvevelHaMgr aLorvevelHaMgr, boolean lOnOff, int lLevel, int lCT,
                                                          boolean rOnOff, int rLevel, int rCT){
        super(aLorvevelHaMgr);

        TAG = "HaStageSetInrSetting";
        mRaceId = 11399;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
        mData = new byte[4];

        // In the left flag byte, bit 0 is on/off and bits 1 to 4 hold the level. Level 5 with on
        // gives 0x01 | 0x0A = 0x0B. The 0x1E mask keeps levels 0 to 15, so 16 becomes 0.
        mData[0] = 0x00;
        mData[0] |= (lOnOff? (1<<0) : (0<<0));
        mData[0] |=(byte)((lLevel<<1) & 0x1E);

        // Only the two low bits of the CT value survive: 6 becomes 2.
        mData[1] = 0x00;
        mData[1] |=(byte)((lCT&0x0003)<<0);

        // The right side uses the same layout in bytes 2 and 3.
        mData[2] = 0x00;
        mData[2] |=(rOnOff? (1<<0) : (0<<0));
        mData[2] |=(byte)((rLevel<<1) & 0x1E);

        mData[3] = 0x00;
        mData[3] |=(byte)((rCT&0x0003)<<0);
    }

    @Override
    public final void genRacePackets() {
        byte[] type = Converter.shortToBytes(CONFIG_TYPE);

        byte[] payload = {mType, type[0], type[1], mData[0], mData[1], mData[2], mData[3]};

        RacePacket raceCmdPacket = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payload);
        mCmdPacketQueue.offer(raceCmdPacket);
        mCmdPacketMap.put(TAG, raceCmdPacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));
        RacePacket raceRespPacket = mCmdPacketMap.get(TAG);

        // A match needs the type at 7 and CONFIG_TYPE at 8; a reply shorter than nine bytes fails.
        if(raceId == mRaceId
                && payload.length >= 9
                && payload[7] == mType
                && payload[8] == CONFIG_TYPE){
            raceRespPacket.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
            // Report Event
            gLorvevelHaListenerMgr.notifyHaInrSetting(payload[6], mData);
        } else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            raceRespPacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
