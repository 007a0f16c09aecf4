/*
 * Queues a bare 0x1C05 command with no payload and sets gIsDoingCommit to true, marking that the
 * commit phase has begun.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.FotaStage;

public class FotaStage_05_DetachReset extends FotaStage {
    public FotaStage_05_DetachReset(Lorvevel1562FotaMgr mgr) {
        super(mgr);

        TAG = "05_DetachReset";
        mRaceId = 0x1C05;
    }

    @Override
    public final void genRacePackets() {
        placeCmd(new RacePacket(RacePacket.TYPE_CMD, 0x1C05));
        gIsDoingCommit = true;
    }

    @Override
    protected final void placeCmd(RacePacket packet) {
        // Unlike FotaStage_00_GetRofsVersion, this stage only queues the packet and does not store
        // it in mCmdPacketMap.
        mCmdPacketQueue.offer(packet);
    }
}
