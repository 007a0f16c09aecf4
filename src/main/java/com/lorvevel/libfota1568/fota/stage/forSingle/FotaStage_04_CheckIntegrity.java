/*
 * Asks the device to check the integrity of the written image for one recipient and storage type,
 * then turns the indication into a skip decision for later stages. genRacePackets queues a
 * three-byte payload. parsePayloadAndCheckCompeted reads recipient count, recipient and storage
 * type from payload offsets 7 to 9, marks success and increments mCompletedCmdCount, or flags an
 * error, and sets mSkipType.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage;

import java.io.ByteArrayOutputStream;

public class FotaStage_04_CheckIntegrity extends FotaStage {
    private byte mRecipient = 0;
    /**
     * Set on the first response once the packet exists, and isCompleted reports it in place of the
     * base logic, so the stage counts as done even when the check failed.
     */
    private boolean mIsCompleted = false;

    public FotaStage_04_CheckIntegrity(ILorvevelFotaMgr mgr, byte recipient)
    {
        super(mgr);
        mRaceId = 7169;
        mRecipient = recipient;
        mRaceRespType = RacePacket.TYPE_INDICATION;
        TAG = "04_CheckIntegrity";
    }

    @Override
    public final void genRacePackets()
    {
        RacePacket FotaRacePacket = new RacePacket(RacePacket.TYPE_CMD, 7169);

        ByteArrayOutputStream byteArrayOutputStream  = new ByteArrayOutputStream();

        // The payload is a fixed 1, then the recipient, then the storage type from the manager;
        // each write keeps only the low eight bits.
        byteArrayOutputStream.write(1);
        byteArrayOutputStream.write(mRecipient);
        byteArrayOutputStream.write(mOtaMgr.getFotaStorageType());
        FotaRacePacket.setPayload(byteArrayOutputStream.toByteArray());
        mCmdPacketQueue.offer(FotaRacePacket);
        mCmdPacketMap.put(TAG, FotaRacePacket);
    }

    @Override
    public final boolean parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte packetSubtype, int raceType)
    {
        RacePacket packet = mCmdPacketMap.get(TAG);
        // mIsCompleted is set before the repeat check, so any response after generation completes
        // the stage.
        if (packet != null) {
            mIsCompleted = true;

            if (packet.isRespStatusSuccess()) {
                return false;
            }
        }

        // Offsets 7 to 9 are read before the subtype is checked, so every response must be at
        // least ten bytes long.
        byte recipientCount = payload[7];
        gLogger.d(TAG, String.format("state = recipientCount: %02X", recipientCount));
        byte recipient = payload[8];
        gLogger.d(TAG, String.format("state = recipient: %02X", recipient));
        byte storageType = payload[9];
        gLogger.d(TAG, String.format("state = storageType: %02X", storageType));

        if (packetSubtype == 0) {
            packet.setIsRespStatusSuccess();

            // Unless the client skip type is All_stages, the partner write-state and integrity
            // stages are skipped; with All_stages nothing is skipped.
            if (mOtaMgr.getClientSkipType() != ILorvevelFotaStage.SKIP_TYPE.All_stages) {
                mSkipType = ILorvevelFotaStage.SKIP_TYPE.WritePartnerStateCheckIntegrity_stages;
            } else {
                mSkipType = ILorvevelFotaStage.SKIP_TYPE.None;
            }
            ++mCompletedCmdCount;
        } else {
            // A non-zero subtype still counts as success when the returned recipient byte is 1.
            // For example, subtype 1 with recipient 1 increments the count, while recipient 2 sets
            // mIsErrorOccurred. Both branches skip the partner stages.
            if (recipient == 1) {//success
                packet.setIsRespStatusSuccess();
                mSkipType = ILorvevelFotaStage.SKIP_TYPE.WritePartnerStateCheckIntegrity_stages;
                ++mCompletedCmdCount;
            } else {
                mSkipType = ILorvevelFotaStage.SKIP_TYPE.WritePartnerStateCheckIntegrity_stages;
                mIsErrorOccurred = true;
            }
        }

        return true;
    }

    @Override
    public final boolean isCompleted()
    {
        return mIsCompleted;
    }
}
