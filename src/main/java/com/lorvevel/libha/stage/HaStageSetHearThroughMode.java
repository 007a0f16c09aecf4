/*
 * Sets the hear-through mode (config 0x1002) with an eight-byte write on command 0x2C87. The
 * constructor stores the mode byte; genRacePackets builds, queues and files the packet in
 * mCmdPacketMap under TAG. The reply handler takes it back by TAG, checks that the type and both
 * id bytes are echoed, and on success reports the mode that was sent.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetHearThroughMode extends HaStage {

    private byte mType = 1; // set
    /**
     * Holds only the low eight bits of the int passed in, so 258 is stored as 2.
     */
    private byte mMode;
    final short CONFIG_TYPE = 0x1002;

    public HaStageSetHearThroughMode(LorvevelHaMgr lorvevelMgrImpl, int mode) {
        super(lorvevelMgrImpl);
        TAG = "HaStageSetHearThroughMode";
        mRaceId = 0x2C87;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
        mMode = (byte) mode;
    }

    @Override
    public final void genRacePackets() {
        byte[] id = Converter.shortToBytes(CONFIG_TYPE);
        // Type, two id bytes, the mode, then four zero bytes, for eight bytes in all.
        byte[] payload = new byte[]{
                mType,
                id[0], id[1],
                mMode,
                0x00, 0x00, 0x00, 0x00,
        };

        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payload);
        this.mCmdPacketQueue.offer(packet);
        this.mCmdPacketMap.put(this.TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));
        RacePacket packet = mCmdPacketMap.get(TAG);
        // Converted the same way as in the request, so the echo check at indexes 8 and 9 uses
        // matching bytes.
        byte[] id = Converter.shortToBytes(CONFIG_TYPE);

        if (raceId == mRaceId) {
            // Indexes up to 9 are read, so the reply needs at least 10 bytes; no value byte is
            // read back.
            if(payload.length >= 10) {
                if(payload[7] == mType && payload[8] == id[0] && payload[9] == id[1]) {
                    packet.setPacketStatusEnum(PacketStatusEnum.Success);
                    mIsRespSuccess = true;
                    mStatusCode = 0;
                    // Reports the byte at index 6 and the mode as sent, not a value from the
                    // reply.
                    gLorvevelHaListenerMgr.notifyHearThroughMode(payload[6], mMode);
                    return;
                }
            }
        }

        // fail
        mIsRespSuccess = false;
        // A different command id, a short reply or a wrong echo sets code -1 and marks the stored
        // packet NotSend.
        mStatusCode = -1;
        packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
    }
}
