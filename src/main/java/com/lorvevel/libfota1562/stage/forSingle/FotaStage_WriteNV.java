/*
 * Builds one RaceCmdWriteNv packet from the key and value supplied at construction, then queues it
 * for sending and records it under TAG.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.cmd.RaceCmdWriteNv;
import com.lorvevel.libfota1562.stage.FotaStage;

public class FotaStage_WriteNV extends FotaStage {
    /**
     * The value array is stored by reference, so any change the caller makes to it before
     * genRacePackets runs ends up in the packet.
     */
    private int mNvKey;
    private byte[] mNvValue;


    public FotaStage_WriteNV(Lorvevel1562FotaMgr mgr, int nvKey, byte[] nvValue) {

        super(mgr);

        TAG = "WriteNV";
        mRaceId = 2561;
        mRaceRespType = RacePacket.TYPE_RESPONSE;

        this.mNvKey = nvKey;
        this.mNvValue = nvValue;
    }


    public final void genRacePackets() {
        RacePacket cmd = new RaceCmdWriteNv(mNvKey, mNvValue);
        placeCmd(cmd);
    }

    protected final void placeCmd(RacePacket cmd) {
        mCmdPacketQueue.offer(cmd);
        mCmdPacketMap.put(TAG, cmd);
    }
}
