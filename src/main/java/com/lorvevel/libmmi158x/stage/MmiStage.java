/*
 * Gives every 158x stage access to its manager. The host, the response timer and the peer
 * destination all come from that one manager. The listener manager is copied from it at
 * construction, so each stage keeps whatever object the manager held at that moment.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libbase.stage.RaceStage;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.libmmi158x.LorvevelMmiListener158x;
import com.lorvevel.libmmi158x.LorvevelMmiListenerMgr;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

/**
 * Base of the 158x MMI stages (locker key "AirohaMMI158x"); most are one-command stages.
 */
public abstract class MmiStage extends RaceStage implements ILorvevelMmiStage {
    /**
     * Shared by all stages. The key-map helpers pass it to KeyActionUtility before they build or
     * parse a key map.
     */
    public static boolean gIsAgentRight = false;

    public LorvevelMmiListenerMgr gLorvevelMmiListenerMgr;
    protected LorvevelMmiMgr158x mMmiMgr;

    public MmiStage(LorvevelMmiMgr158x mgr) {
        mMmiMgr = mgr;
        gLorvevelMmiListenerMgr = mgr.gLorvevelMmiListenerMgr;
    }

    /** A one-command stage: raceId with payload, answered by 0x5B; relay wraps it for the partner. */
    protected MmiStage(LorvevelMmiMgr158x mgr, int raceId, byte[] payload, int dataOffset, boolean relay) {
        this(mgr);
        simpleCommand(raceId, payload, dataOffset, relay);
    }

    /** The side this stage addresses. */
    protected final byte side() {
        // Returns 1 when mIsRelay is set and 0 otherwise. Stages pass this value to listeners as
        // the role or side byte.
        return (byte) (mIsRelay ? 1 : 0);
    }

    protected final LorvevelMmiListener158x listeners() {
        return gLorvevelMmiListenerMgr.all();
    }

    @Override
    protected final AbstractHost getStageHost() {
        return mMmiMgr.getHost();
    }

    @Override
    protected final void startStageRspTimer() {
        mMmiMgr.startRspTimer();
    }

    @Override
    protected final Dst getStageAwsPeerDst() {
        return mMmiMgr.getAwsPeerDst();
    }

    @Override
    public final String getLockerKey() {
        // The same key is used for every 158x stage.
        return "AirohaMMI158x";
    }
}
