/*
 * Builds one RaceCmdSuspendDsp packet and queues it for sending. The response is expected as a
 * TYPE_RESPONSE packet with race id 3585.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.RaceCommand.packet.mmi.RaceCmdSuspendDsp;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.FotaStage;

public class FotaStage_SuspendDsp extends FotaStage {


    public FotaStage_SuspendDsp(Lorvevel1562FotaMgr mgr) {

        super(mgr);


        TAG = "SuspendDsp";
        mRaceId = 3585;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
    }


    /**
     * Unlike the resume stage, no field keeps the packet; it is reachable only through the queue
     * and the TAG map entry.
     */
    public final void genRacePackets() {
        RacePacket cmd = new RaceCmdSuspendDsp();
        placeCmd(cmd);
    }

    protected final void placeCmd(RacePacket cmd) {
        mCmdPacketQueue.offer(cmd);
        mCmdPacketMap.put(TAG, cmd);
    }

}
