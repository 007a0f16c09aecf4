/*
 * Runs queued stages one at a time over a shared timer that handles answer timeouts and periodic
 * tasks. run() makes the head of the queue current and starts it. onPacket() routes each answer to
 * the current stage, sends its next command, and when the stage is done starts the next one or
 * calls onIdle(). mLock guards the current stage and the pending timeout, and stage code is always
 * called outside it.
 */
package com.lorvevel.libbase.stage;

import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs queued stages one at a time, as the FOTA engines do: a stage starts, each matching answer
 * goes to it, its next command is sent, and when it is done the next stage starts. A stage that
 * fails, or an answer that does not come in time, ends the run through the hooks.
 */
public abstract class StageQueue<S extends IRaceStage> {
    /**
     * Concurrent, so add() and queue() need no lock; only moving a stage into mCurrent happens
     * under mLock.
     */
    private final Queue<S> mQueue = new ConcurrentLinkedQueue<>();
    private final Object mLock = new Object();
    /**
     * Daemon thread named after the owner. It runs the response timeout and every task given to
     * schedule(), so onTimeout() and those tasks run on this thread.
     */
    private final Timer mTimer;
    private TimerTask mTimeout;
    /**
     * Non-null exactly while a stage runs; isRunning() reports this.
     */
    private S mCurrent;

    protected StageQueue(String name) {
        mTimer = new Timer(name, true);
    }

    /** A stage answered with an error status (or its callback refused the answer). */
    protected abstract void onStageFailed(S stage);

    /** No answer came within the time the stage allows. */
    protected abstract void onTimeout();

    /** The last stage is done. */
    protected abstract void onIdle();

    /** Whether a stage whose commands are sent may hand over to the next one (else it waits or, all answered, failed). */
    protected boolean isStageDone(S stage) {
        return true;
    }

    public final Queue<S> queue() { return mQueue; }

    public final boolean isRunning() {
        synchronized (mLock) {
            return mCurrent != null;
        }
    }

    public final void add(S stage) { mQueue.offer(stage); }

    public final void clear() {
        synchronized (mLock) {
            mQueue.clear();
            // Stopping and dropping the current stage lets the next run() start a new stage at
            // once instead of waiting on the old one.
            if (mCurrent != null) mCurrent.stop();
            mCurrent = null;
        }
    }

    /** Starts the next stage when none runs. */
    public final void run() {
        S next = null;
        synchronized (mLock) {
            // Acts only when idle, so a call while a stage runs does nothing and calling run()
            // after every add is harmless.
            if (mCurrent == null) next = mCurrent = mQueue.poll();
        }
        // start() runs outside mLock, so stage code never runs while holding it.
        if (next != null) next.start();
    }

    public final void schedule(TimerTask task, long delayMs, long periodMs) {
        mTimer.schedule(task, delayMs, periodMs);
    }

    public final void startRspTimer(int ms) {
        synchronized (mLock) {
            // Only one timeout is ever pending; arming again replaces the earlier one.
            if (mTimeout != null) mTimeout.cancel();
            mTimeout = new TimerTask() {
                @Override
                public void run() {
                    onTimeout();
                }
            };
            mTimer.schedule(mTimeout, ms);
        }
    }

    public final void stopRspTimer() {
        synchronized (mLock) {
            if (mTimeout != null) mTimeout.cancel();
            mTimeout = null;
        }
    }

    public final void destroy() {
        // After Timer.cancel(), later schedule() calls throw IllegalStateException, so neither
        // response timers nor scheduled tasks work on this queue again.
        mTimer.cancel();
        clear();
    }

    /** Hands a received packet to the running stage; false if it is not the answer it waits for. */
    public final boolean onPacket(int raceId, byte[] packet) {
        S stage;
        synchronized (mLock) {
            stage = mCurrent;
            // packet[1] is passed on as the answer type; any packet the current stage is not
            // waiting for returns false untouched.
            if (stage == null || !stage.isWaitingResp() || !stage.isExpectedResp(raceId, packet[1], packet)) return false;
        }
        // Stopped before handling so an answer that has already arrived cannot still end in a
        // timeout.
        stopRspTimer();
        stage.handleResp(raceId, packet, packet[1]);
        if (!stage.isRespStatusSuccess() || stage.isErrorOccurred()) {
            onStageFailed(stage);
            return true;
        }
        // With commands left, the next one is sent and the stage stays current. An erase stage
        // with three commands, for example, moves on only after its third answer.
        if (!stage.isCmdQueueEmpty()) {
            stage.pollCmdQueue();
            return true;
        }
        if (!isStageDone(stage)) {
            // Every command was answered, yet the stage did not take every answer as good.
            if (stage.getCompletedTaskCount() >= stage.getTotalTaskCount()) onStageFailed(stage);
            return true;
        }
        S next;
        synchronized (mLock) {
            // Polled under the lock because clear() may reset mCurrent from another thread.
            next = mCurrent = mQueue.poll();
        }
        if (next != null) next.start();
        else onIdle();
        return true;
    }
}
