/*
 * Relays the integrity check to recipient 1 with the manager's storage type and treats only a
 * zero-subtype indication as success. The stored packet lets parsePayloadAndCheckCompeted ignore
 * repeats, and isCompleted turns true on the first response whatever its outcome.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage;

import java.io.ByteArrayOutputStream;

public class FotaStage_04_CheckIntegrityRelay extends FotaStage {
    /**
     * Fixed at 1, since no constructor argument changes it.
     */
    private byte mRecipient = 1;
    private boolean mIsCompleted = false;

    public FotaStage_04_CheckIntegrityRelay(ILorvevelFotaMgr mgr)
    {
        super(mgr);
        mRaceId = 7169;
        TAG = "FotaStage_04_CheckIntegrityRelay";
        mRaceRespType = RacePacket.TYPE_INDICATION;
    }

    @Override
    public final void genRacePackets()
    {
        RacePacket racePacket = new RacePacket(RacePacket.TYPE_CMD, 7169);
        ByteArrayOutputStream byteArrayOutputStream  = new ByteArrayOutputStream();

        byteArrayOutputStream .write(1);
        byteArrayOutputStream .write(mRecipient);
        byteArrayOutputStream .write(mOtaMgr.getFotaStorageType());
        racePacket.setPayload(byteArrayOutputStream .toByteArray());
        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }

    @Override
    public final boolean parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte packetSubtype, int raceType)
    {
        RacePacket packet = mCmdPacketMap.get(TAG);
        // Completion is recorded before the success check, so a failed response still ends the
        // stage.
        if (packet != null) {
            mIsCompleted = true;

            if (packet.isRespStatusSuccess()) {
                return false;
            }
        }

        // Three payload bytes from offset 7 are read only for logging and need a payload of at
        // least ten bytes.
        byte recipientCount = payload[7];
        gLogger.d(TAG, String.format("state = recipientCount: %02X", recipientCount));
        byte recipient = payload[8];
        gLogger.d(TAG, String.format("state = recipient: %02X", recipient));
        byte storageType = payload[9];
        gLogger.d(TAG, String.format("state = storageType: %02X", storageType));

        // Unlike the non-relay check, success leaves mSkipType at None and does not touch
        // mCompletedCmdCount; any other subtype skips the partner stages and sets the error flag.
        if (packetSubtype == 0) {
            packet.setIsRespStatusSuccess();
            mSkipType = ILorvevelFotaStage.SKIP_TYPE.None;
        } else {
            mSkipType = ILorvevelFotaStage.SKIP_TYPE.WritePartnerStateCheckIntegrity_stages;
            mIsErrorOccurred = true;
        }

        return true;
    }

    @Override
    public final boolean isCompleted()
    {
        return mIsCompleted;
    }
}
