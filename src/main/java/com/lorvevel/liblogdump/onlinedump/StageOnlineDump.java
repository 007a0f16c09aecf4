/*
 * Sends command 7689 with a one-byte payload and marks its packet Success on a zero response
 * status, Error otherwise. No response payload is read.
 */
package com.lorvevel.liblogdump.onlinedump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

public class StageOnlineDump extends DumpStage {

    /**
     * Public so callers can set the byte before genRacePackets. It starts as 0 because new arrays
     * are zero-filled.
     */
    public byte[] payload;

    public StageOnlineDump(LorvevelDumpMgr dumpMgr) {
        super(dumpMgr);
        payload = new byte[1];
        mRaceId = 7689;
        mRaceRespType = RacePacket.TYPE_RESPONSE;

    }

    @Override
    public final void genRacePackets() {
        // The packet is built from the field's contents at the moment of this call.
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int cmdId, byte[] payload, byte status, int payloadLength) {
        gLogger.d(TAG , "RACE_ONLINE_LOG_OVER_BT_START resp status: " + status);
        RacePacket packet = mCmdPacketMap.get(TAG);

        if(status == 0) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }

}
