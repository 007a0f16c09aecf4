/*
 * Builds the command that starts a FOTA session and handles the indication that answers it.
 * genRacePackets queues one command with a two-byte payload: a recipient and the fota mode from
 * the manager's dual or single settings. It also stores the command under TAG, where
 * parsePayloadAndCheckCompeted looks it up, so genRacePackets must run first.
 */
package com.lorvevel.libfota1568.fota.stage;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;

public class FotaStage_00_Start extends FotaStage {
    private boolean mIsTws = false;

    public FotaStage_00_Start(ILorvevelFotaMgr mgr, boolean isTws) {
        super(mgr);
        mRaceId = 7176;
        mIsTws = isTws;
        mRaceRespType = RacePacket.TYPE_INDICATION;
        TAG = "FotaStage_00_Start";
    }

    @Override
    public final void genRacePackets() {
        int recipient = 0;
        byte fotaMode = 0;
        gLogger.d("", "fota_step = FOTA Start");

        // TWS sends recipient 3 with the dual settings' mode; otherwise it sends recipient 1 with
        // the single settings' mode.
        if (mIsTws) {
            recipient = 3;
            fotaMode = (byte) mOtaMgr.getFotaDualSettings().fotaMode.getValue();
        } else {
            recipient = 1;
            fotaMode = (byte) mOtaMgr.getFotaSingleSettings().fotaMode.getValue();
        }

        RacePacket racePacket = new RacePacket(RacePacket.TYPE_CMD, 7176, new byte[]{
                (byte)recipient, fotaMode});

        // The shared static flag is raised before the packet is queued, and a non-zero response
        // subtype lowers it again.
        RacePacket.setIsFotaStarted(true);

        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }

    @Override
    public final boolean parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte packetSubtype, int raceType) {
        RacePacket packet = mCmdPacketMap.get(TAG);

        // A packet already marked successful means this response is a repeat, so it is ignored by
        // returning false.
        if (packet.isRespStatusSuccess()) {
            return false;
        }

        // Any response that is not a repeat returns true, but only subtype 0 counts as success.
        if (packetSubtype == 0) {
            packet.setIsRespStatusSuccess();
        } else {
            RacePacket.setIsFotaStarted(false);
        }

        return true;
    }
}
