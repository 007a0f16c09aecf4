/*
 * Sends a caller-supplied timestamp byte array to the device and reports the response status
 * through onUpdateStatus under the name "SetUnixTime". The packet is kept in mCmdPacketMap under
 * TAG so the response handler can mark it Success or Error.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

public class StageSetUnixTimeStamp extends DumpStage {
    String TAG = "StageSetUnixTimeStamp";
    private LorvevelDumpMgr mMgr;
    /**
     * The constructor keeps the caller's array itself, not a copy, so changes made to it before
     * genRacePackets runs are sent.
     */
    byte[] mUnixTime;

    public StageSetUnixTimeStamp(LorvevelDumpMgr mgr, byte[] timeStamp) {
        super(mgr);
        mRaceId = 0x1E16;
        mRaceRespType = RacePacket.TYPE_RESPONSE;  // Dump Command Response Type
        mMgr = mgr;
        mUnixTime = timeStamp;
    }

    @Override
    public final void genRacePackets() {
        RacePacket cmdPacket = new RacePacket(RacePacket.TYPE_CMD, mRaceId, mUnixTime);
        mCmdPacketQueue.offer(cmdPacket);
        mCmdPacketMap.put(TAG, cmdPacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int id, byte[] respPayload, byte status, int length) {
        gLogger.d(TAG, "StageGetOfflinelogOnOff resp status: " + status);
        RacePacket respPacket = mCmdPacketMap.get(TAG);
        if (status == 0) {
            respPacket.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            respPacket.setPacketStatusEnum(PacketStatusEnum.Error);
        }
        // Runs on both paths, so the listener receives the raw status whether it is zero or not.
        gLorvevelDumpListenerMgr.onUpdateStatus("SetUnixTime",status);
    }
}
