/*
 * Pairs an LE Audio FOTA manager with a record of the current step and an optional listener.
 * Starting sets the step to StartFota, tells the listener, then passes every option to the manager
 * unchanged.
 */
package com.lorvevel.libfota1568.fota.statemachine;

import com.lorvevel.libfota1568.fota.LorvevelLeaFotaMgr;
import com.lorvevel.libfota1568.fota.actionEnum.LeaActionEnum;

/** Runs an LE Audio FOTA on its manager and keeps which step it is at. */
public class LorvevelLeaFotaStateMachine {
    private final String mName;
    private final LorvevelLeaFotaMgr mMgr;
    /**
     * Stays UNKNOWN until start is called; only start changes it.
     */
    private LeaActionEnum mState = LeaActionEnum.UNKNOWN;
    private LorvevelLeaFotaStateListener mListener;

    public LorvevelLeaFotaStateMachine(String name, LorvevelLeaFotaMgr mgr) {
        mName = name;
        mMgr = mgr;
    }

    public final LorvevelLeaFotaMgr getMgr() {
        return mMgr;
    }

    public final void setListener(LorvevelLeaFotaStateListener listener) {
        mListener = listener;
    }

    public final LeaActionEnum getState() {
        return mState;
    }

    public final void start(int batteryThrd, boolean background, boolean isTws, boolean adaptive, int partialReadKB) {
        mState = LeaActionEnum.StartFota;
        // The listener hears StartFota before the manager starts; with no listener the step is
        // only recorded.
        if (mListener != null) mListener.onStateUpdate(mState);
        mMgr.start(batteryThrd, background, isTws, adaptive, partialReadKB);
    }
}
