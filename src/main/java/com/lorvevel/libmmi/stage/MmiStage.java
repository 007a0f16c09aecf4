/*
 * Base for MMI stages that routes what a RaceStage needs back to its LorvevelMmiMgr: the host, the
 * response timer, the AWS peer for relayed commands, and the LorvevelMMI locker key. The
 * constructor copies the manager's listener fan-out for subclasses to report through.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libbase.stage.RaceStage;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.libmmi.LorvevelMmiListenerMgr;
import com.lorvevel.libmmi.LorvevelMmiMgr;

/** Base of the MMI stages: reports through the manager's listeners and holds the link under "LorvevelMMI". */
public abstract class MmiStage extends RaceStage implements ILorvevelMmiStage {
    /**
     * Static, so one value is shared by every manager and device; only a successful agent-channel
     * read sets it.
     */
    public static boolean gIsAgentRight = false;

    public LorvevelMmiListenerMgr gLorvevelMmiListenerMgr;
    protected LorvevelMmiMgr mMmiMgr;

    public MmiStage(LorvevelMmiMgr mgr) {
        mMmiMgr = mgr;
        gLorvevelMmiListenerMgr = mgr.gLorvevelMmiListenerMgr;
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
        return LorvevelMmiMgr.LOCKER_KEY;
    }
}
