/*
 * Shared base of the 1568 FOTA stages. The stage's host and response timer come from the manager.
 * Each matching answer's status byte is stored before the subclass parses the frame, and the stage
 * marks the response successful only when the subclass claims it, sets no error and the status is
 * 0.
 */
package com.lorvevel.libfota1568.fota.stage;

import com.lorvevel.libbase.stage.SequentialStage;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.libutils.Converter;

/**
 * Base of the 1568 FOTA stages. The packets go out one at a time; each answer of the stage's id
 * and type is handed to parsePayloadAndCheckCompeted with its status byte ([6]), which returns
 * whether the answer was the stage's. The stage succeeds when every packet got a good answer.
 */
public abstract class FotaStage extends SequentialStage<RacePacket> implements ILorvevelFotaStage {
    /**
     * The same key the manager hands to its base class, so all these stages share one lock.
     */
    public static final String LOCKER_KEY = "LorvevelFOTA1568";

    protected ILorvevelFotaMgr mOtaMgr;
    /**
     * Default response timeout in milliseconds, the same value as the manager's
     * FOTA_RSP_TIMEOUT_MS.
     */
    protected int mRspTimeoutMs = 5000;
    protected SKIP_TYPE mSkipType = SKIP_TYPE.None;
    protected int mCompletedCmdCount = 0;
    /**
     * -1 until an answer arrives, and again for any answer of 6 bytes or fewer.
     */
    private byte mStatus = -1;

    public FotaStage(ILorvevelFotaMgr mgr) {
        mOtaMgr = mgr;
    }

    public abstract boolean parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType);

    @Override
    protected final AbstractHost getStageHost() { return mOtaMgr.getHost(); }
    @Override
    protected final void startStageRspTimer() { mOtaMgr.startRspTimer(); }

    @Override
    public final void handleResp(int raceId, byte[] rawData, int raceType) {
        gLogger.d(TAG, "Rx packet: " + Converter.byte2HexStr(rawData));
        // Reads [6] as a signed byte, so a short frame gives -1, which can never count as success.
        mStatus = rawData.length > 6 ? rawData[6] : -1;
        boolean handled = parsePayloadAndCheckCompeted(raceId, rawData, mStatus, raceType);
        // A claimed answer with status 3 still fails, and so does a status-0 answer after an
        // earlier piece set mIsErrorOccurred.
        setRespSuccess(handled && !mIsErrorOccurred && mStatus == 0);
    }

    @Override
    public final boolean isExpectedResp(int raceId, int raceType, byte[] rawData) {
        // Matches only id and type, so each subclass must tell its own answers apart inside the
        // frame, as the write stage does by offset.
        return raceId == mRaceId && raceType == mRaceRespType;
    }

    @Override
    public final byte getStatus() { return mStatus; }
    @Override
    public final int getCompletedTaskCount() { return mCompletedCmdCount; }
    /**
     * Gives, for example, "status 3", or "status -1" when no valid answer came.
     */
    @Override
    public final String getErrorReason() { return "status " + mStatus; }
    @Override
    public final SKIP_TYPE getSkipType() { return mSkipType; }
    @Override
    public final String getLockerKey() { return LOCKER_KEY; }
}
