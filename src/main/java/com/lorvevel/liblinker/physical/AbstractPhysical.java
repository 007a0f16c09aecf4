/*
 * Base of the physical Bluetooth links, which SppController implements over RFCOMM. A caller sets
 * the listener, calls open, waits for onConnected, and only then calls init, write and close.
 * LorvevelStateMachine treats an int result of 0 as success, and outcomes that finish later arrive
 * on the listener.
 */
package com.lorvevel.liblinker.physical;

import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblogger.LorvevelLogger;

/** A Bluetooth link that opens, initialises, writes and closes; results come back through its listener. */
public abstract class AbstractPhysical {
    protected LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /** Events of a link that reports through a plain callback (SPP). */
    public interface PhysicalListener {
        void onConnected();
        void onInitialized();
        void onDisconnected();
        void onDataReceived(byte[] data);
        void onFailed(int errorCode);
    }

    /**
     * Implementations check it for null before each call, so events with no listener set are
     * dropped.
     */
    protected PhysicalListener mPhysicalListener;

    public final void setPhysicalListener(PhysicalListener listener) {
        mPhysicalListener = listener;
    }

    public abstract int open(LinkParam linkParam);
    public abstract int init();
    public abstract int close();
    public abstract void destroy();
    public abstract boolean isOpened();
    public abstract int write(byte[] data);
    public abstract void startCheckConnectable();
    public abstract void stopCheckConnectable();
    public abstract void setReconnectParam(int periodMs, int maxLoopCnt, int reconnectDelayMs);
}
