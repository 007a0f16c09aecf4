/*
 * Sends a left and a right level index as config type 2 and checks the reply. The two indexes are
 * cast to bytes at construction, and genRacePackets queues a five-byte command under TAG. A
 * matching reply marks the command Success and passes both indexes to the listener; otherwise it
 * is marked NotSend.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetLevelIndex extends HaStage {
    final short CONFIG_TYPE = 2;
    private byte mType = 0x01;
    private byte mData[];

    public HaStageSetLevelIndex(LorvevelHaMgr aLorvevelHaMgr, int lIndex, int rIndex){
        super(aLorvevelHaMgr);

        TAG = "HaStageSetLevelIndex";
        mRaceId = 11399;
        mRaceRespType = RacePacket.TYPE_RESPONSE;

        // Each index keeps only its low byte, so 260 would be sent as 4; slot 0 holds left and
        // slot 1 holds right.
        mData = new byte[2];
        mData[0] = (byte)lIndex;
        mData[1] = (byte)rIndex;

    }

    @Override
    public final void genRacePackets() {

        byte[] type = Converter.shortToBytes(CONFIG_TYPE);

        byte[] payload = {mType, type[0], type[1], mData[0], mData[1]};

        RacePacket raceCmdPacket = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payload);
        mCmdPacketQueue.offer(raceCmdPacket);
        mCmdPacketMap.put(TAG, raceCmdPacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));
        // This lookup needs genRacePackets to have stored the packet under TAG first.
        RacePacket raceRespPacket = mCmdPacketMap.get(TAG);

        // A match needs the echoed type at 7 and CONFIG_TYPE at 8; index 6 is forwarded to the
        // listener unchanged.
        if(raceId == mRaceId
                && payload.length >= 9
                && payload[7] == mType
                && payload[8] == CONFIG_TYPE){
            raceRespPacket.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
            // Notify Event.
            gLorvevelHaListenerMgr.notifyHaLevelIndex(payload[6], mData);
        } else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            raceRespPacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
