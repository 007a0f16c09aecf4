/*
 * Sends the on/off flag for hearing test mode as config type 32 and checks the reply.
 * genRacePackets files the four-byte command under TAG, and the parse step looks it up to mark it
 * Success or NotSend and, on a match, to notify the listener.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetHearingTestModeOnOff extends HaStage {
    final short CONFIG_TYPE = 32;
    private byte mType = 0x01;

    private byte mOnOff;
    public HaStageSetHearingTestModeOnOff(LorvevelHaMgr aLorvevelHaMgr, int onOff){
        super(aLorvevelHaMgr);

        TAG = "HaStageSetHearingTestModeOnOff";
        mRaceId = 11399;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
        // The cast keeps only the low byte of onOff.
        mOnOff = (byte)onOff;
    }

    @Override
    public final void genRacePackets() {
        byte[] type = Converter.shortToBytes(CONFIG_TYPE);

        byte[] payload = {mType, type[0], type[1], mOnOff};

        RacePacket raceCmdPacket = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payload);
        mCmdPacketQueue.offer(raceCmdPacket);
        mCmdPacketMap.put(TAG, raceCmdPacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));
        // This lookup depends on genRacePackets having stored the packet under TAG.
        RacePacket raceRespPacket = mCmdPacketMap.get(TAG);

        // Only the byte at index 8 is compared with CONFIG_TYPE, so nine bytes are enough; index 7
        // must echo the 0x01 type byte.
        if(raceId == mRaceId
                && payload.length >= 9
                && payload[7] == 0x01
                && payload[8] == CONFIG_TYPE){
            raceRespPacket.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
            // Report Event
            gLorvevelHaListenerMgr.notifyHaHearingTestMode(payload[6], mOnOff);
        } else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            raceRespPacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
