/*
 * Base for one device link, which subclasses complete with the open, close, send and scheduling
 * calls. It owns the transport, which changeTransport swaps; a TxScheduler built on this host; and
 * named state and data listener managers that SDK parts register with. Raw received chunks wait in
 * a thread-safe FIFO that subclasses fill and drain through the protected helpers. The link
 * parameters and a volatile reopen flag are kept here for subclasses.
 */
package com.lorvevel.liblinker.host;

import android.content.Context;

import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.physical.AbstractPhysical;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One device link: the physical (SPP/GATT), the transport that frames RACE packets, the queue of
 * raw income bytes, the TX scheduler and the state/data listeners of the SDK parts.
 */
public abstract class AbstractHost {
    protected Context mCtx;
    protected LinkParam mLinkParam;
    protected int mMaxPacketLength;
    protected AbstractPhysical mPhysical;
    protected AbstractTransport mTransport;
    protected TxScheduler mTxScheduler;
    protected HostStateListenerMgr mHostStateListenerMgr;
    protected HostDataListenerMgr mHostDataListenerMgr;
    protected LorvevelLogger gLogger = LorvevelLogger.getInstance();
    /**
     * A concurrent queue, so one thread can add chunks while another peeks and pops them. Peek and
     * poll are separate calls, so the front stays in place until it is popped.
     */
    private final ConcurrentLinkedQueue<byte[]> mRxIncome = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<byte[]> mTxIncome = new ConcurrentLinkedQueue<>();
    /**
     * Volatile, so a value set on one thread is seen by another thread reading it without locking.
     */
    private volatile boolean mReopenFlag = false;

    public AbstractHost(Context context) {
        mCtx = context;
        mHostStateListenerMgr = new HostStateListenerMgr();
        mHostDataListenerMgr = new HostDataListenerMgr();
        // The scheduler only stores this host here; from its own thread it later calls send and
        // the data listener manager on it.
        mTxScheduler = new TxScheduler(this);
    }

    public abstract boolean openBus();
    public abstract boolean init();
    public abstract boolean closeBus();
    public abstract boolean reopen();
    public abstract boolean isOpened();
    public abstract boolean send(byte[] packet);
    public abstract void sendToScheduler(TxScheduler.ITxScheduledData txScheduledData);
    public abstract void unlockScheduler(String eventName);
    public abstract void releaseResource();

    protected final void addRxIncome(byte[] data) { mRxIncome.add(data); }
    /**
     * Returns null when the queue is empty; the chunk stays queued until popRxIncomeFront removes
     * it.
     */
    protected final byte[] getRxIncomeFront() { return mRxIncome.peek(); }
    protected final void popRxIncomeFront() { mRxIncome.poll(); }
    protected final int getRxIncomeQueueSize() { return mRxIncome.size(); }
    protected final void clearRxIncome() { mRxIncome.clear(); }
    protected final void clearTxIncome() { mTxIncome.clear(); }

    public final void changeTransport(AbstractTransport.Type type) {
        // A new transport is made only when none exists or the type differs; asking again for the
        // current type keeps the existing transport and any state it holds.
        if (mTransport == null || mTransport.getType() != type) {
            mTransport = AbstractTransport.create(type);
            // Each new transport gets this host's logger, so its output goes to the same logger
            // instance.
            mTransport.setLogger(gLogger);
        }
    }

    public final boolean addHostStateListener(String name, HostStateListener listener) {
        // Listeners are keyed by name, and the manager's boolean result is returned as is.
        return mHostStateListenerMgr.addListener(name, listener);
    }

    public final boolean removeHostStateListener(String name) {
        return mHostStateListenerMgr.removeListener(name);
    }

    public final boolean addHostDataListener(String name, HostDataListener listener) {
        return mHostDataListenerMgr.addListener(name, listener);
    }

    public final boolean removeHostDataListener(String name) {
        return mHostDataListenerMgr.removeListener(name);
    }

    public final void clearAllHostDataListener() {
        mHostDataListenerMgr.clearAllListener();
    }

    public final void clearAllHostStateListener() {
        mHostStateListenerMgr.clearAllListener();
    }

    public final void setReopenFlag(boolean flag) { mReopenFlag = flag; }
    public final boolean getReopenFlag() { return mReopenFlag; }

    /** Sets the link parameters of the host and of its state machine. */
    public abstract void setLinkParam(LinkParam linkParam);

    /**
     * Simply forwards to the subclass's setLinkParam.
     */
    public final void updateLinkParam(LinkParam linkParam) {
        setLinkParam(linkParam);
    }

    public final LinkParam getLinkParam() {
        return mLinkParam;
    }
}
