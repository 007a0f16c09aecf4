/*
 * Reads one on/off setting from the device under command 0x2C87 and reports it to the listener.
 * genRacePackets builds and queues a three-byte get request and keeps it in mCmdPacketMap under
 * TAG. The parser fetches that same packet by TAG, so it depends on genRacePackets having run
 * first.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageGetHearingTestModeOnOff extends HaStage {
    /**
     * First request byte; a good reply must carry the same value at index 7.
     */
    private byte mType = 2; // get
    final short CONFIG_TYPE = 0x0020;

    public HaStageGetHearingTestModeOnOff(LorvevelHaMgr lorvevelMgrImpl) {
        super(lorvevelMgrImpl);
        TAG = "HaStageGetHearingTestModeOnOff";
        mRaceId = 0x2C87;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        // ID
        byte[] id = Converter.shortToBytes(CONFIG_TYPE);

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

        if (raceId == mRaceId) {
            // The value sits at index 10, so at least 11 bytes are needed; anything shorter is
            // treated as a failure.
            if(payload.length >= 11) {
                if(payload[7] == mType && payload[8] == CONFIG_TYPE) {
                    packet.setPacketStatusEnum(PacketStatusEnum.Success);
                    mIsRespSuccess = true;
                    mStatusCode = 0;
                    // Reports the byte at index 6 together with the value byte at index 10.
                    gLorvevelHaListenerMgr.notifyHaHearingTestMode(payload[6], payload[10]);
                    return;
                }
            }
        }

        // fail
        mIsRespSuccess = false;
        // Any failed check ends here: success flag false, status code -1, stored packet NotSend.
        mStatusCode = -1;
        packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
    }
}
