/*
 * Runs one command whose answer is passed straight to an OnResp lambda, so the manager can define
 * most stages inline instead of as subclasses.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libmmi1562.LorvevelMmiMgr;

/** One command of the 1562 MMI manager whose answer goes to a callback (see RaceStage.simpleCommand). */
public class MmiStageCommand extends MmiStage {
    /** Receives the answer's status and data. */
    public interface OnResp {
        void onResp(byte status, byte[] data);
    }

    private final OnResp mOnResp;

    public MmiStageCommand(LorvevelMmiMgr mgr, String name, int raceId, byte[] payload, int dataOffset, boolean relay, OnResp onResp) {
        super(mgr);
        TAG = name;
        mOnResp = onResp;
        simpleCommand(raceId, payload, dataOffset, relay);
    }

    /** The answer comes as this frame type instead of 0x5B. */
    public final MmiStageCommand respType(byte type) {
        // Chooses the relay or direct response-type field by mIsRelay. It returns this so it can
        // be chained on an already queued stage, as getFwVersion does.
        if (mIsRelay) mRelayRaceRespType = type;
        else mRaceRespType = type;
        return this;
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        mOnResp.onResp(status, data);
    }
}
