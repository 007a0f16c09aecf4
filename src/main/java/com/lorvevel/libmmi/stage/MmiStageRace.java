/*
 * Lets LorvevelMmiMgr build a stage from an id, payload and callback without a subclass per
 * command. The constructor sets everything up through simpleCommand, and onResp passes each answer
 * to the callback.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libmmi.LorvevelMmiMgr;

/**
 * One RACE command of the MMI manager whose answer (type 0x5B unless given) is handed to a
 * callback as (status, bytes from the given offset). Optionally sent to the partner through relay.
 */
public class MmiStageRace extends MmiStage {
    /** Receives the answer's status and data. */
    public interface OnResp {
        void onResp(byte status, byte[] data);
    }

    private final OnResp mOnResp;

    public MmiStageRace(LorvevelMmiMgr mgr, String name, int raceId, byte[] payload, int dataOffset, boolean relay, OnResp onResp) {
        super(mgr);
        TAG = name;
        mOnResp = onResp;
        simpleCommand(raceId, payload, dataOffset, relay);
    }

    /** The answer comes as this frame type instead of 0x5B. */
    public final MmiStageRace respType(byte type) {
        // Picks the relay or the direct response type according to mIsRelay, and returns this so
        // it can be chained onto the constructor.
        if (mIsRelay) mRelayRaceRespType = type;
        else mRaceRespType = type;
        return this;
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        mOnResp.onResp(status, data);
    }
}
