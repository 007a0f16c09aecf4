/*
 * Writes a one-byte beamforming flag field (config 0x000B) on command 0x2C87. The constructor
 * packs two booleans; genRacePackets sends the type, the id and that byte, then keeps the packet
 * in mCmdPacketMap under TAG. The reply handler fetches it by TAG to set its status, and on
 * success passes the sent byte to the listener.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetBeamformingSetting extends HaStage {
    private byte mType = 1; // set
    /**
     * Built in the constructor; the same array is sent and reported.
     */
    private byte[] mData;
    final short CONFIG_TYPE = 0x000B;

    public HaStageSetBeamformingSetting(LorvevelHaMgr lorvevelMgrImpl, boolean enable, boolean testForceEnable) {
        super(lorvevelMgrImpl);
        this.TAG = "HaStageSetBeamformingSetting";
        mRaceId = 0x2C87;
        mRaceRespType = RacePacket.TYPE_RESPONSE;

        // Bit 0 is enable and bit 1 is testForceEnable; enable alone gives 0x01 and both give
        // 0x03.
        mData = new byte[1];
        mData[0] = 0x00;
        mData[0] |= (enable ? (1 << 0) : 0);
        mData[0] |= (testForceEnable ? (1 << 1) : 0);
    }

    @Override
    public final void genRacePackets() {
        byte[] id = Converter.shortToBytes(CONFIG_TYPE);
        // Request bytes: type, two id bytes, flag byte.
        byte[] payload = new byte[]{
                mType,
                id[0], id[1],
                mData[0],
        };
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payload);
        this.mCmdPacketQueue.offer(packet);
        this.mCmdPacketMap.put(this.TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));
        RacePacket packet = mCmdPacketMap.get(TAG);

        if(raceId == mRaceId) {
            // Index 8 is the last byte examined, so 9 bytes is the minimum.
            if(payload.length >= 9) {
                if(payload[7] == mType && payload[8] == CONFIG_TYPE) {
                    packet.setPacketStatusEnum(PacketStatusEnum.Success);
                    mIsRespSuccess = true;
                    mStatusCode = 0;
                    // Reports the byte at index 6 with the flag byte that was sent.
                    gLorvevelHaListenerMgr.notifyHaBeamformingSetting(payload[6], mData);
                    return;
                }
            }
        }

        // fail
        mIsRespSuccess = false;
        // Failure: code -1 and the stored packet is marked NotSend.
        mStatusCode = -1;
        packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
    }
}
