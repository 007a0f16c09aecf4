/*
 * Queues data from several managers and sends one item at a time on a daemon thread started on
 * first use. The scheduler's monitor guards all state: scheduleData adds an item and wakes the
 * worker, takeNext picks the best item the current lock allows, and runLoop sends outside the
 * monitor. While a key is locked and nothing of that key is pending, the worker checks every 200
 * ms. After 10 s it drops the lock and hands the locked item to onHostScheduleTimeout.
 */
package com.lorvevel.liblinker.host;

import com.lorvevel.liblinker.constant.TxSchedulePriority;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the managers' data in priority order on its own thread. The link belongs to one locker
 * key at a time: once data of a key went out and waits for its answer, data of other keys waits
 * until that manager unlocks its key (notifyScheduleComplete) or the lock times out, which is
 * reported through the host's data listeners.
 */
public class TxScheduler {
    static final String TAG = "TxScheduler";
    /**
     * Measured from when the locked item was taken, not from when it was sent, and checked only
     * while no eligible item is pending.
     */
    static final long LOCK_TIMEOUT_MS = 10000;

    public interface ITxScheduledData {
        byte[] getData();
        TxSchedulePriority getPriority();
        String getLockerKey();
        /** Whether the data that went out waits for an answer (the key stays locked until unlocked). */
        default boolean isWaitingResp() {
            // Returning false makes the worker release the key right after sending.
            return true;
        }
    }

    private final AbstractHost mHost;
    private final List<ITxScheduledData> mPending = new ArrayList<>();
    private LorvevelLogger gLogger = LorvevelLogger.getInstance();
    private String mLockedKey;
    private ITxScheduledData mLockedData;
    private long mLockedAt;
    private Thread mWorker;

    TxScheduler(AbstractHost host) {
        mHost = host;
    }

    public final void setLogger(LorvevelLogger logger) {
        gLogger = logger;
    }

    public final void scheduleData(ITxScheduledData data) {
        synchronized (this) {
            mPending.add(data);
            // The worker starts on the first call; later calls only add data and wake it.
            if (mWorker == null) {
                mWorker = new Thread(this::runLoop, TAG);
                mWorker.setDaemon(true);
                mWorker.start();
            }
            notifyAll();
        }
    }

    public final void notifyScheduleComplete(String lockerKey) {
        synchronized (this) {
            // A null or non-matching key leaves the lock as it is, but waiters are still woken so
            // they re-check.
            if (lockerKey != null && lockerKey.equals(mLockedKey)) {
                gLogger.d(TAG, "state = unlock " + lockerKey);
                mLockedKey = null;
                mLockedData = null;
            }
            notifyAll();
        }
    }

    public final void clear() {
        synchronized (this) {
            // Drops all pending data and the lock; the worker keeps running and waits for new
            // data.
            mPending.clear();
            mLockedKey = null;
            mLockedData = null;
            notifyAll();
        }
    }

    private ITxScheduledData takeNext() {
        ITxScheduledData best = null;
        for (ITxScheduledData d : mPending) {
            // While a key is locked, only items of that key may go; with no lock, every item is
            // eligible.
            if (mLockedKey != null && !mLockedKey.equals(d.getLockerKey())) continue;
            // Strict less-than keeps the earliest queued item among equal priorities; for example,
            // two Normal items go in the order they were added.
            if (best == null || d.getPriority().ordinal() < best.getPriority().ordinal()) best = d;
        }
        if (best != null) mPending.remove(best);
        return best;
    }

    private void runLoop() {
        while (true) {
            ITxScheduledData next;
            ITxScheduledData timedOut = null;
            synchronized (this) {
                next = takeNext();
                if (next == null) {
                    // Example: locked at t=0 with nothing eligible, the worker wakes about every
                    // 200 ms and releases the lock on the first check after t=10000.
                    if (mLockedKey != null && System.currentTimeMillis() - mLockedAt > LOCK_TIMEOUT_MS) {
                        gLogger.d(TAG, "state = lock timeout " + mLockedKey);
                        timedOut = mLockedData;
                        mLockedKey = null;
                        mLockedData = null;
                    } else {
                        try {
                            // A 200 ms wait while locked lets the timeout be checked; with no lock
                            // the worker sleeps until notified.
                            wait(mLockedKey != null ? 200 : 0);
                        } catch (InterruptedException e) {
                            // An interrupt ends the loop for good.
                            return;
                        }
                        continue;
                    }
                } else {
                    // Reserve the link for this key before the data goes out, so an early unlock is kept.
                    mLockedKey = next.getLockerKey();
                    mLockedData = next;
                    mLockedAt = System.currentTimeMillis();
                }
            }
            if (timedOut != null) {
                // Called after leaving the monitor, so other threads can schedule or unlock while
                // the listeners run.
                mHost.mHostDataListenerMgr.onHostScheduleTimeout(timedOut);
                continue;
            }
            byte[] data = next.getData();
            // Null data is not sent, and the result of the host's send is not checked.
            if (data != null) mHost.send(data);
            synchronized (this) {
                // Comparing with mLockedData releases only this item's own lock; if the lock was
                // cleared or replaced while sending, nothing changes.
                if ((data == null || !next.isWaitingResp()) && next == mLockedData) {
                    mLockedKey = null;
                    mLockedData = null;
                }
            }
        }
    }
}
