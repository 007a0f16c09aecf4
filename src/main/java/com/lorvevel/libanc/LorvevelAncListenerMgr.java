/*
 * Holds the ANC manager's listeners, keyed by string, and fans each callback out to all of them.
 */
package com.lorvevel.libanc;

import com.lorvevel.libbase.ListenerFanout;

/** The ANC manager's listeners. */
public class LorvevelAncListenerMgr extends ListenerFanout<LorvevelAncListener> {
    public LorvevelAncListenerMgr() {
        super(LorvevelAncListener.class);
    }

    /**
     * Forwards one device report to every registered listener.
     */
    public final void notifyUpdateDeviceData(int moduleId, Object data) {
        all().notifyUpdateDeviceData(moduleId, data);
    }
}
