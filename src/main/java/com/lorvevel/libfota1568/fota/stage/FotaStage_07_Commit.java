/*
 * Sends one commit command to the given recipient and fails the stage on any nonzero status. The
 * manager passes 3 for TWS and 1 otherwise.
 */
package com.lorvevel.libfota1568.fota.stage;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;

/** 0x1C06 [recipient]: the device takes the new image and reboots; answered by 0x5D [6]=status. */
public class FotaStage_07_Commit extends FotaStage {
    private final byte mRecipient;

    public FotaStage_07_Commit(ILorvevelFotaMgr mgr, byte recipient) {
        super(mgr);
        TAG = "FotaStage_07_Commit";
        mRaceId = 0x1C06;
        mRaceRespType = RacePacket.TYPE_INDICATION;
        mRecipient = recipient;
    }

    @Override
    public final void genRacePackets() {
        // The payload is only the recipient byte.
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mRaceId, new byte[]{mRecipient});
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final boolean parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        // Every answer with the commit id and type is claimed. A nonzero status sets the error
        // flag, so handleResp fails the stage.
        if (status == 0) mCmdPacketMap.get(TAG).setIsRespStatusSuccess();
        else mIsErrorOccurred = true;
        return true;
    }
}
