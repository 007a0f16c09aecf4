/*
 * Ties a host link to a sequence of stages. addStage queues a stage and starts it when none is
 * current, the host data listener sends each received packet through onPacket, and a timer task
 * calls onRspTimeout when an answer is late. mFlowLocker guards mCurrentStage and mStagesQueue,
 * while callbacks and the start of the next stage run after the lock is released. The scheduler
 * lock named by mLockerKey is released whenever the queue runs dry, stops or times out.
 */
package com.lorvevel.libbase.stage;

import com.lorvevel.libbase.interfaceMgr.LorvevelMgrInterface;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostDataListener;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;

import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Common engine of the stage managers: a queue of stages run one at a time over the host; each
 * answer goes to the current stage, a missing answer is retried by the stage or ends the queue
 * after the response timeout. Device notifications are offered to the subclass first, and 0x0D00
 * reports refresh the relay peer.
 */
public abstract class RaceStageMgr implements LorvevelMgrInterface {
    /**
     * Static and mutable; each manager copies it into mRspTimeout when it is built, so a later
     * change affects only managers built after it.
     */
    public static int TIMEOUT_RACE_CMD_NOT_RSP = 2000;

    protected final String TAG;
    protected LorvevelLogger gLogger = LorvevelLogger.getInstance();
    protected final String mBdAddr;
    protected final AbstractHost mAbstractHost;
    protected final LinkParam mLinkParam;
    protected final Queue<IRaceStage> mStagesQueue = new ConcurrentLinkedQueue<>();
    private final String mListenerKey;
    private final String mLockerKey;
    private final ReentrantLock mFlowLocker = new ReentrantLock();
    private final Timer mTimer;
    private TimerTask mRspTimeoutTask;
    private IRaceStage mCurrentStage;
    private Dst mAwsPeerDst;
    private boolean mIsMgrStopWhenFail = false;
    private int mRspTimeout = TIMEOUT_RACE_CMD_NOT_RSP;

    protected RaceStageMgr(String tag, String listenerKey, String lockerKey, String deviceAddr, AbstractHost host, LinkParam linkParam) {
        TAG = tag;
        mListenerKey = listenerKey;
        mLockerKey = lockerKey;
        mBdAddr = deviceAddr;
        mAbstractHost = host;
        mLinkParam = linkParam;
        // Each manager gets its own daemon timer thread, named by tag; destroy cancels it.
        mTimer = new Timer(tag, true);
        // Both listeners are registered under listenerKey, and destroy removes them under the same
        // key.
        host.addHostStateListener(listenerKey, mHostStateListener);
        host.addHostDataListener(listenerKey, mHostDataListener);
    }

    /** A device notification this manager reports; true when the packet was one. */
    protected abstract boolean handleNotification(int raceId, byte[] packet, int packetType);

    /** The response of the current stage timed out and retries are used up. */
    protected abstract void notifyResponseTimeout(String stageName);

    /** The current stage failed and the queue was stopped. */
    protected abstract void notifyStopped(String stageName);

    /** The current stage succeeded. */
    protected abstract void notifySuccess(String stageName);

    public final AbstractHost getHost() { return mAbstractHost; }
    public final LinkParam getLinkParam() { return mLinkParam; }
    public final Dst getAwsPeerDst() { return mAwsPeerDst; }
    public final void setAwsPeerDst(Dst dst) { mAwsPeerDst = dst; }
    public final void setMgrStopWhenFail(boolean state) { mIsMgrStopWhenFail = state; }
    public final void setRespTimeout(int ms) { mRspTimeout = ms; }

    protected final void addStage(IRaceStage stage) {
        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    /**
     * Drops the queued stages and the current one (a late answer to it is ignored), so that a
     * stage added next starts at once instead of waiting for a packet the stopped stage never sends.
     */
    protected final void stopStages() {
        mFlowLocker.lock();
        try {
            mStagesQueue.clear();
            if (mCurrentStage != null) mCurrentStage.stop();
            mCurrentStage = null;
            stopRspTimer();
            mAbstractHost.unlockScheduler(mLockerKey);
        } finally {
            mFlowLocker.unlock();
        }
    }

    /**
     * The stage is taken under the lock and started after unlock, so the lock is not held while
     * the stage calls the host. While a stage is current, nothing starts; the queued stage starts
     * later through advance.
     */
    public final void startPollStageQueue() {
        IRaceStage toStart = null;
        mFlowLocker.lock();
        try {
            if (mCurrentStage == null) {
                mCurrentStage = mStagesQueue.poll();
                toStart = mCurrentStage;
            }
        } finally {
            mFlowLocker.unlock();
        }
        if (toStart != null) toStart.start();
    }

    /**
     * Synchronized on the manager, not on mFlowLocker. A cancelled TimerTask cannot be scheduled
     * again, so a new task is made each time, and stopRspTimer first ensures at most one is
     * pending.
     */
    public final synchronized void startRspTimer() {
        stopRspTimer();
        mRspTimeoutTask = new TimerTask() {
            @Override
            public void run() {
                onRspTimeout();
            }
        };
        mTimer.schedule(mRspTimeoutTask, mRspTimeout);
    }

    public final synchronized void stopRspTimer() {
        if (mRspTimeoutTask != null) mRspTimeoutTask.cancel();
        mRspTimeoutTask = null;
    }

    /**
     * Runs on the timer thread.
     */
    private void onRspTimeout() {
        String name;
        mFlowLocker.lock();
        try {
            if (mCurrentStage == null) return;
            // A stage that retries stays current; its next getData starts the timer again.
            if (mCurrentStage.doRetry()) return;
            name = mCurrentStage.getSimpleName();
            // Giving up drops every queued stage, not only this one.
            mStagesQueue.clear();
            mCurrentStage = null;
            mAbstractHost.unlockScheduler(mLockerKey);
        } finally {
            mFlowLocker.unlock();
        }
        gLogger.d(TAG, "error = response timeout: " + name);
        // The callback runs outside the lock.
        notifyResponseTimeout(name);
    }

    /** Moves to the next stage (or frees the link when none is left); returns it to be started. */
    private IRaceStage advance() {
        // Callers must hold mFlowLocker. The scheduler is unlocked only when no stage is left.
        mCurrentStage = mStagesQueue.poll();
        if (mCurrentStage == null) mAbstractHost.unlockScheduler(mLockerKey);
        return mCurrentStage;
    }

    private boolean onPacket(byte[] packet) {
        // A packet shorter than the 6-byte header is left for other listeners.
        if (packet.length < 6) return false;
        // The race id sits at [4..5], low byte first.
        int raceId = Converter.bytesToU16(packet[5], packet[4]);
        byte type = packet[1];
        // A packet the subclass claims as a notification never reaches the stage or the relay peer
        // check.
        if (handleNotification(raceId, packet, type)) return true;
        // Every 0x0D00 answer refreshes the peer, even when a stage also takes it.
        checkTwsLinkStatusChangeReport(raceId, packet, type);
        IRaceStage next = null;
        String success = null;
        String stopped = null;
        mFlowLocker.lock();
        try {
            IRaceStage stage = mCurrentStage;
            // The answer is ignored unless the stage has sent a packet that expects one and the
            // answer matches it. Returning false leaves the packet to other listeners, and finally
            // still unlocks.
            if (stage == null || !stage.isWaitingResp() || !stage.isExpectedResp(raceId, type, packet)) return false;
            stopRspTimer();
            stage.handleResp(raceId, packet, type);
            // A multi-part answer keeps the stage current and restarts the timer for the next
            // part.
            if (stage.isContinueReceiving()) {
                startRspTimer();
                return true;
            }
            if (stage.isRespStatusSuccess()) {
                // More packets are queued, so the next one is sent and the stage stays current.
                if (!stage.isCmdQueueEmpty()) {
                    stage.pollCmdQueue();
                    return true;
                }
                success = stage.getSimpleName();
                next = advance();
            } else if (stage.doRetry()) {
                return true;
            } else if (mIsMgrStopWhenFail || stage.isStopWhenFail()) {
                stopped = stage.getSimpleName();
                mStagesQueue.clear();
                mCurrentStage = null;
                mAbstractHost.unlockScheduler(mLockerKey);
            } else {
                // A tolerated failure moves on to the next stage without any callback.
                next = advance();
            }
        } finally {
            mFlowLocker.unlock();
        }
        // Callbacks run outside the lock and before the next stage starts.
        if (success != null) notifySuccess(success);
        if (stopped != null) notifyStopped(stopped);
        if (next != null) next.start();
        return true;
    }

    private void checkTwsLinkStatusChangeReport(int raceId, byte[] packet, int type) {
        // Only 0x5B and 0x5D answers to 0x0D00 count, and their pairs begin at [6]. An answer with
        // no type-5 pair sets the peer back to null.
        if ((type != 0x5B && type != 0x5D) || raceId != 0x0D00) return;
        mAwsPeerDst = findAwsPeer(packet, 6);
    }

    /** The first AWS peer (type 5) among the (type, id) pairs from offset, or null. */
    protected static Dst findAwsPeer(byte[] pairs, int offset) {
        // For example, bytes 3 0 5 1 from the offset give a Dst of type 5 and id 1. An odd
        // trailing byte is skipped.
        for (int i = offset; i + 1 < pairs.length; i += 2) {
            if (pairs[i] == 5) {
                Dst dst = new Dst();
                dst.Type = pairs[i];
                dst.Id = pairs[i + 1];
                return dst;
            }
        }
        return null;
    }

    @Override
    public void destroy() {
        stopRspTimer();
        mTimer.cancel();
        mAbstractHost.unlockScheduler(mLockerKey);
        mAbstractHost.removeHostStateListener(mListenerKey);
        mAbstractHost.removeHostDataListener(mListenerKey);
    }

    private final HostDataListener mHostDataListener = new HostDataListener() {
        @Override
        public boolean onHostPacketReceived(byte[] packet) {
            try {
                return onPacket(packet);
            } catch (Exception e) {
                gLogger.e(e);
                return false;
            }
        }

        @Override
        public void onHostScheduleTimeout(TxScheduler.ITxScheduledData scheduledData) {
        }
    };

    private final HostStateListener mHostStateListener = new HostStateListener() {
        @Override
        public void onHostConnected() {
        }

        @Override
        public void onHostDisconnected() {
            // A disconnect only cancels the timer; the current stage stays until the host is
            // initialized.
            stopRspTimer();
        }

        @Override
        public void onHostInitialized() {
            // On re-initialization the queue and the current stage are dropped without stopping
            // them, without any callback and without unlocking the scheduler.
            mFlowLocker.lock();
            try {
                mStagesQueue.clear();
                mCurrentStage = null;
            } finally {
                mFlowLocker.unlock();
            }
        }

        @Override
        public void onHostError(int errorCode) {
        }

        @Override
        public void onHostWaitingConnectable() {
        }
    };
}
