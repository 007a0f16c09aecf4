/*
 * Cancels a running FOTA session with one command carrying a state byte, a recipient (3 for TWS, 1
 * otherwise) and the caller's reason byte. A successful response ends the session and reports a
 * user cancel to the manager.
 */
package com.lorvevel.libfota1568.fota.stage;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;

public class FotaStage_06_Cancel extends FotaStage
{
    private boolean mIsTws = false;
    private byte mReason = 0x0;

    public FotaStage_06_Cancel(ILorvevelFotaMgr mgr, boolean isTws, byte reason) {
        super(mgr);
        mRaceId = 7171;
        mIsTws = isTws;
        mReason = reason;
        // This replaces whatever response timeout the base stage sets.
        mRspTimeoutMs = 3000;//3s for cancel action
        TAG = "FotaStage_06_Cancel";
    }

    @Override
    public final void genRacePackets() {
        int recipient = 0;
        gLogger.d("", "fota_step = FOTA Cancel");

        if (mIsTws) {
            recipient = 3;
        } else {
            recipient = 1;
        }

        byte FotaState = 7;
        RacePacket racePacket = new RacePacket(RacePacket.TYPE_CMD, 7171, new byte[]{FotaState, (byte)recipient, mReason});

        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }

    @Override
    public final boolean parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte packetSubtype, int raceType) {
        // Only a zero subtype is handled; anything else returns false and the stage keeps waiting.
        if (packetSubtype != 0) {
            return false;
        }

        RacePacket packet = mCmdPacketMap.get(TAG);

        if (packet.isRespStatusSuccess()) {
            return false;
        }

        // Clears the shared started flag that the start stage raised, then marks success so a
        // repeated response is ignored, then reports USER_CANCELED as the outcome.
        RacePacket.setIsFotaStarted(false);
        packet.setIsRespStatusSuccess();
        mOtaMgr.notifyErrorCode(LorvevelFotaErrorEnum.USER_CANCELED);
        return true;
    }
}
