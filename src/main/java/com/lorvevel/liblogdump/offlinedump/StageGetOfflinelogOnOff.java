/*
 * Asks whether offline logging is on, using a command with no payload, and reports the device's
 * answer through notifyOfflineLogStatus. The command is kept in mCmdPacketMap under TAG so the
 * response can be matched to it.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

public class StageGetOfflinelogOnOff extends DumpStage {
    String TAG = "StageGetOfflinelogOnOff";
    private LorvevelDumpMgr mMgr;

    public StageGetOfflinelogOnOff(LorvevelDumpMgr mgr) {
        super(mgr);
        mRaceId = 0x1E14;
        mRaceRespType = RacePacket.TYPE_RESPONSE;  // Dump Command Response Type
        mMgr = mgr;
    }

    @Override
    public final void genRacePackets() {
        RacePacket cmdPacket = new RacePacket(RacePacket.TYPE_CMD, mRaceId);
        mCmdPacketQueue.offer(cmdPacket);
        mCmdPacketMap.put(TAG, cmdPacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int id, byte[] respPayload, byte status, int length) {
        gLogger.d(TAG, "StageGetOfflinelogOnOff resp status: " + status);
        RacePacket respPacket = mCmdPacketMap.get(TAG);
        if (status == 0) {
            respPacket.setPacketStatusEnum(PacketStatusEnum.Success);
            // The on/off byte at index 7 is forwarded unchanged.
            byte onOff = respPayload[7];
            gLorvevelDumpListenerMgr.notifyOfflineLogStatus(onOff);
        } else {
            // A failed status is reported as the value 2 through the same status callback rather
            // than through notifyRespError, so listeners see 2 instead of an on/off byte.
            gLorvevelDumpListenerMgr.notifyOfflineLogStatus((byte) 2);
        }
    }
}
