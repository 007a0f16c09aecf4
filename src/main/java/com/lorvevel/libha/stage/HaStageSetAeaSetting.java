/*
 * Writes one setting (config 0x0009) made of three bytes packed in the constructor, on command
 * 0x2C87. genRacePackets queues the write and keeps it in mCmdPacketMap under TAG for the reply
 * handler. When the reply is accepted, the listener receives the bytes that were sent, not values
 * read back from the device.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetAeaSetting extends HaStage {
    private byte mType = 1; // set
    /**
     * Packed once in the constructor and reused for both the request and the listener callback.
     */
    private byte[] mData;
    final short CONFIG_TYPE = 0x0009;

    public HaStageSetAeaSetting(LorvevelHaMgr lorvevelMgrImpl, boolean enable,
                                boolean vocalFocus, int feedbackLevel,
                                int feedbackLimit) {
        super(lorvevelMgrImpl);
        this.TAG = "HaStageSetAeaSetting";
        mRaceId = 0x2C87;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
        // Byte 0 holds enable in bit 0, vocalFocus in bit 1 and feedbackLevel from bit 2 up; for
        // example enable true, vocalFocus false and level 3 give 1 | (3 << 2) = 0x0D.
        byte[] data = new byte[3];
        data[0] = 0x00;
        data[0] |= (enable ? (1 << 0) : 0);
        data[0] |= (vocalFocus ? (1 << 1) : 0);
        // The compound |= narrows the result to a byte, so only the low six bits of feedbackLevel
        // are kept; a level of 64 adds nothing.
        data[0] |= (feedbackLevel << 2);
        // Only the low eight bits are kept, so a limit of 300 is stored as 44.
        data[1] = (byte) (feedbackLimit & 0xFF);
        data[2] = 0x00;
        mData = data;
    }

    @Override
    public final void genRacePackets() {
        byte[] id = Converter.shortToBytes(CONFIG_TYPE);
        // Six-byte request: type, two id bytes, then the three data bytes.
        byte[] payload = new byte[]{
                mType,
                id[0], id[1],
                mData[0], mData[1], mData[2]
        };
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payload);
        this.mCmdPacketQueue.offer(packet);
        this.mCmdPacketMap.put(this.TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));
        RacePacket packet = mCmdPacketMap.get(TAG);

        if (raceId == mRaceId) {
            // Only indexes 6 to 8 are read, so 9 bytes is enough.
            if(payload.length >= 9) {
                if(payload[7] == mType && payload[8] == CONFIG_TYPE) {
                    packet.setPacketStatusEnum(PacketStatusEnum.Success);
                    mIsRespSuccess = true;
                    mStatusCode = 0;
                    // The listener gets the byte at index 6 and mData as it was sent.
                    gLorvevelHaListenerMgr.notifyHaAeaSetting(payload[6], mData);
                    return;
                }
            }
        }

        // fail
        mIsRespSuccess = false;
        // Any failed check sets code -1 and marks the stored packet NotSend.
        mStatusCode = -1;
        packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
    }
}
