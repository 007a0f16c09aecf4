/*
 * Gets one setting (config 0x2002) from the device with a three-byte request on command 0x2C87.
 * After the request is queued it is also filed in mCmdPacketMap by TAG. The reply handler pulls it
 * back by TAG to record the outcome, then notifies the listener only when the reply echoes the
 * request's type and id.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageGetVividPtLdnrSetting extends HaStage {
    private byte mType = 2; // get
    final short CONFIG_TYPE = 0x2002;

    public HaStageGetVividPtLdnrSetting(LorvevelHaMgr lorvevelMgrImpl) {
        super(lorvevelMgrImpl);
        TAG = "HaStageGetVividPtLdnrSetting";
        mRaceId = 0x2C87;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        // ID
        byte[] id = Converter.shortToBytes(CONFIG_TYPE); // type

        // Payload layout: type byte, then the two bytes of CONFIG_TYPE.
        byte[] payload = new byte[]{
                mType,
                id[0], id[1],
        };
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payload);
        this.mCmdPacketQueue.offer(packet);
        this.mCmdPacketMap.put(this.TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));
        RacePacket packet = mCmdPacketMap.get(TAG);
        // Same conversion as the request, so the comparison at indexes 8 and 9 matches the bytes
        // that were sent.
        byte[] id = Converter.shortToBytes(CONFIG_TYPE);

        if(raceId == mRaceId) {
            // 11 bytes covers the read at index 10; otherwise this falls through to failure.
            if(payload.length >= 11) {
                if(payload[7] == mType && payload[8] == id[0] && payload[9] == id[1]) {
                    packet.setPacketStatusEnum(PacketStatusEnum.Success);
                    mIsRespSuccess = true;
                    mStatusCode = 0;
                    // Forwards index 6 and the setting value at index 10.
                    gLorvevelHaListenerMgr.notifyVividPtLdnrSetting(payload[6], payload[10]);
                    return;
                }
            }
        }

        // fail
        mIsRespSuccess = false;
        // A mismatch or short reply sets code -1 and marks the stored packet NotSend.
        mStatusCode = -1;
        packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
    }
}
