/*
 * Asks the device for one setting with a get request under command 0x2C87 and hands the value it
 * returns to the listener. genRacePackets queues the request and also stores it in mCmdPacketMap
 * under TAG. parsePayloadAndCheckCompeted looks that packet up by TAG to mark it, so
 * genRacePackets must run first or the lookup gives null.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageGetHearThroughSwitchOnOff extends HaStage {
    /**
     * Sent as the first request byte; a good reply echoes it at index 7.
     */
    private byte mType = 2; // get
    final short CONFIG_TYPE = 0x1001;

    public HaStageGetHearThroughSwitchOnOff(LorvevelHaMgr lorvevelHaMgr) {
        super(lorvevelHaMgr);
        TAG = "HaStageGetHearThroughSwitchOnOff";
        mRaceId = 0x2C87;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        // ID
        byte[] id = Converter.shortToBytes(CONFIG_TYPE); // type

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
        byte[] id = Converter.shortToBytes(CONFIG_TYPE);

        if (raceId == mRaceId) {
            // Index 10 is the highest index read, so 11 bytes is the minimum; a shorter reply
            // takes the failure path instead of throwing.
            if(payload.length >= 11) {
                if(payload[7] == mType && payload[8] == id[0] && payload[9] == id[1]) {
                    packet.setPacketStatusEnum(PacketStatusEnum.Success);
                    mIsRespSuccess = true;
                    mStatusCode = 0;
                    // Passes the byte at index 6 and the value byte at index 10.
                    gLorvevelHaListenerMgr.notifyHearThroughSwitch(payload[6], payload[10]);
                    return;
                }
            }
        }

        // fail
        mIsRespSuccess = false;
        // Reached on a different command id, a short reply or a wrong echo; the stored packet is
        // marked NotSend with status code -1.
        mStatusCode = -1;
        packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
    }
}
