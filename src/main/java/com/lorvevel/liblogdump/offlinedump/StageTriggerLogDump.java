/*
 * Tells the device to start a log dump with a command that has no payload, and marks the stored
 * packet Success or Error from the response status. The packet is kept in mCmdPacketMap under TAG
 * so the response handler finds it. A failure also goes to notifyRespError with the status value,
 * and nothing is read from the response payload.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

public class StageTriggerLogDump extends DumpStage {
    String TAG = "StageTriggerLogDump";

    public StageTriggerLogDump(LorvevelDumpMgr mgr) {
        super(mgr);
        mRaceId = 0x1E03;
        mRaceRespType = RacePacket.TYPE_RESPONSE;  // Dump Command Response Type
        mFlagStopWhenFail = true;
    }

    @Override
    public final void genRacePackets() {
        RacePacket cmdPacket = new RacePacket(RacePacket.TYPE_CMD, mRaceId);
        mCmdPacketQueue.offer(cmdPacket);
        mCmdPacketMap.put(TAG, cmdPacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int id, byte[] respPayload, byte status, int length) {
        gLogger.d(TAG, "RACE_TRIGGER_LOG_DUMP resp status: " + status);
        RacePacket respPacket = mCmdPacketMap.get(TAG);
        if (status == 0) {
            respPacket.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            gLorvevelDumpListenerMgr.notifyRespError(TAG, "status error: " + status);
            respPacket.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
