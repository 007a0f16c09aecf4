/*
 * Common base binding every 155x stage to its manager: the host comes from the manager, response
 * timeouts run on the manager's single queue timer, and all stages share one scheduler lock key.
 */
package com.lorvevel.libfota155x.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libbase.stage.RaceStage;
import com.lorvevel.libfota155x.LorvevelFotaListenerMgr;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.liblinker.host.AbstractHost;

/** Base of the 155x FOTA stages: one RACE exchange per packet, run by LorvevelRaceOtaMgr. */
public abstract class FotaStage extends RaceStage implements ILorvevelFotaStage {
    /**
     * The manager unlocks the host scheduler with this key when a run ends or fails.
     */
    public static final String LOCKER_KEY = "LorvevelFOTA155x";
    /** Erase and write commands of the image being sent (for the progress). */
    public static int gRealEraseCmdCount = 0;
    /**
     * Static like gRealEraseCmdCount, so one value is shared by every stage and manager in the
     * process.
     */
    public static int gTotalWriteCmdCount = 0;

    protected LorvevelRaceOtaMgr mOtaMgr;
    protected LorvevelFotaListenerMgr gLorvevelFotaListenerMgr;
    /**
     * Default answer wait; startStageRspTimer arms the manager's queue timer with it.
     */
    protected int mRspTimeoutMs = 5000;
    protected FotaStageEnum mFotaStageIndex = FotaStageEnum.None;

    public FotaStage(LorvevelRaceOtaMgr mgr) {
        mOtaMgr = mgr;
        gLorvevelFotaListenerMgr = mgr.gLorvevelFotaListenerMgr;
        // Default answer type; QueryStage overrides it.
        mRaceRespType = RacePacket.TYPE_INDICATION;
    }

    @Override
    protected final AbstractHost getStageHost() { return mOtaMgr.getHost(); }
    @Override
    protected final void startStageRspTimer() { mOtaMgr.startRspTimer(mRspTimeoutMs); }
    @Override
    protected final Dst getStageAwsPeerDst() { return null; }
    @Override
    public final String getLockerKey() { return LOCKER_KEY; }
    @Override
    public final int getRspTimeoutMs() { return mRspTimeoutMs; }

    /** After each good answer the manager reports the progress of this stage. */
    @Override
    protected void onResp(byte status, byte[] data) {
    }
}
