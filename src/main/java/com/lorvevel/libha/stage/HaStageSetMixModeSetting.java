/*
 * Sends three mix-mode parameter sets, A, B and C, as config type 18 and checks the reply. The
 * constructor packs each set into three bytes, a flag byte followed by the left and right gain,
 * giving nine data bytes. genRacePackets adds the type byte and config type for a twelve-byte
 * command filed under TAG. On a matching reply, the nine bytes go to the listener as built.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libha.model.HaMixModeParameter;
import com.lorvevel.libutils.Converter;

public class HaStageSetMixModeSetting extends HaStage {
    final short CONFIG_TYPE = 18;
    private byte mType = 0x01;
    private byte[] mData;

    public HaStageSetMixModeSetting(LorvevelHaMgr aLorvevelHaMgr, HaMixModeParameter levelA,
                                                              HaMixModeParameter levelB,
                                                              HaMixModeParameter levelC){
        super(aLorvevelHaMgr);

        TAG = "HaStageSetMixModeSetting";
        mRaceId = 11399;
        mRaceRespType = RacePacket.TYPE_RESPONSE;


        // None of the three may be null, since each is read through getters below.
        HaMixModeParameter[] mixModeParameters = {levelA, levelB, levelC};
        mData = new byte[9];
        // Set i fills bytes i*3 to i*3+2, so A uses 0 to 2, B uses 3 to 5, and C uses 6 to 8.
        for (int i=0; i<3; ++i) {
            // Set A puts its flags at different bits from B and C: on/off at bit 0, left and right
            // DRC at bits 3 and 4, and left and right MFA at bits 5 and 6, leaving bits 1 and 2
            // clear. On/off plus left DRC gives 0x09.
            if (i==0) {
                mData[i*3]   = 0x00;    // config byte.
                mData[i*3]  |= (mixModeParameters[i].getOnOff()?          (0x01<<0):(0x00<<0));
                mData[i*3]  |= (mixModeParameters[i].getLeftDrcOnOff()?   (0x01<<3):(0x00<<3));
                mData[i*3]  |= (mixModeParameters[i].getRightDrcOnOff()?  (0x01<<4):(0x00<<4));
                mData[i*3]  |= (mixModeParameters[i].getLeftMfaOnOff()?   (0x01<<5):(0x00<<5));
                mData[i*3]  |= (mixModeParameters[i].getRightMfaOnOff()?  (0x01<<6):(0x00<<6));
                // Each gain keeps its low byte: -3 is sent as 0xFD, and 258 as 0x02.
                mData[i*3+1] = (byte)(mixModeParameters[i].getLeftGain() & 0xFF);
                mData[i*3+2] = (byte)(mixModeParameters[i].getRightGain() & 0xFF);
            }
            else {
                mData[i*3]   = 0x00;        // config byte.
                // For B and C the flags sit at bits 0 to 4 in the order on/off, left DRC, right
                // DRC, left MFA, right MFA, so on/off plus left DRC gives 0x03.
                mData[i*3]  |= (mixModeParameters[i].getOnOff()?(0x01<<0):(0x00<<0));
                mData[i*3]  |= (mixModeParameters[i].getLeftDrcOnOff()?(0x01<<1):(0x00<<1));
                mData[i*3]  |= (mixModeParameters[i].getRightDrcOnOff()?(0x01<<2):(0x00<<2));
                mData[i*3]  |= (mixModeParameters[i].getLeftMfaOnOff()?(0x01<<3):(0x00<<3));   // MFA L
                mData[i*3]  |= (mixModeParameters[i].getRightMfaOnOff()?(0x01<<4):(0x00<<4)); // MFA R
                mData[i*3+1] = (byte)(mixModeParameters[i].getLeftGain() & 0xFF);
                mData[i*3+2] = (byte)(mixModeParameters[i].getRightGain() & 0xFF);
            }
        }
    }

    @Override
    public final void genRacePackets() {
        byte[] type = Converter.shortToBytes(CONFIG_TYPE);

        // The nine data bytes follow the type byte and the two config-type bytes in the order
        // packed above.
        byte[] payload = {mType, type[0], type[1],
                          mData[0], mData[1], mData[2], mData[3], mData[4], mData[5], mData[6], mData[7], mData[8],};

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
            //Event
            gLorvevelHaListenerMgr.notifyHaMixModeSetting(payload[6], mData);
        } else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            raceRespPacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
