/*
 * Runs one RACE command for the dump manager. genRacePackets queues a single packet with the fixed
 * id and payload and files it under the stage name, and parsePayloadAndCheckCompeted finds it
 * again by that name to mark it. Status 0 marks success and passes the frame to onData; any other
 * status goes to the listeners as an error. Subclasses only pick a name, id and payload.
 */
package com.lorvevel.liblogdump.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;

/** A dump command answered by 0x5B [6]=status (and data after it); the status is reported as given. */
public class DumpStageCommand extends DumpStage {
    private final String mName;
    private final byte[] mPayload;

    protected DumpStageCommand(LorvevelDumpMgr mgr, String name, int raceId, byte[] payload) {
        super(mgr);
        mName = name;
        TAG = name;
        mRaceId = raceId;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
        mPayload = payload;
        mFlagStopWhenFail = true;
    }

    /** The answer of a successful command. */
    protected void onData(byte[] frame) {
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mRaceId, mPayload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(mName, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] frame, byte status, int type) {
        // Needs genRacePackets to have run, since the packet is looked up by name.
        RacePacket packet = mCmdPacketMap.get(mName);
        gLorvevelDumpListenerMgr.onUpdateStatus(mName, status);
        if (status == 0) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            onData(frame);
        } else {
            gLorvevelDumpListenerMgr.notifyRespError(mName, "status error: " + status);
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
