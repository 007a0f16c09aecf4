/*
 * Builds one RaceCmdResumeDsp packet per genRacePackets call and queues it for sending. The packet
 * is also kept in mCmd so getCmd can return it afterwards.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.RaceCommand.packet.mmi.RaceCmdResumeDsp;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.FotaStage;

public class FotaStage_ResumeDsp extends FotaStage {


    /**
     * Null until genRacePackets runs; each call replaces it with a newly built packet.
     */
    RacePacket mCmd;

    public FotaStage_ResumeDsp(Lorvevel1562FotaMgr mgr) {

        super(mgr);


        TAG = "ResumeDsp";
        mRaceId = 3586;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
    }


    public final void genRacePackets() {
        mCmd = new RaceCmdResumeDsp();
        placeCmd(mCmd);
    }

    public final RacePacket getCmd() {
        return mCmd;
    }

    /**
     * Offers the packet to the send queue and records it under TAG, so a second call leaves two
     * packets queued but only the newest in the map.
     */
    protected final void placeCmd(RacePacket cmd) {
        mCmdPacketQueue.offer(cmd);
        mCmdPacketMap.put(TAG, cmd);
    }

}
