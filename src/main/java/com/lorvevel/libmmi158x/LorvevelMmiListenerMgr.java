/*
 * Holds the registered 158x listeners and forwards each call to all of them through the fanout's
 * all() proxy. Stages either call all() directly or use these wrappers.
 */
package com.lorvevel.libmmi158x;

import com.lorvevel.libbase.ListenerFanout;

/** The 158x MMI manager's listeners; a status byte 0 is success. */
public class LorvevelMmiListenerMgr extends ListenerFanout<LorvevelMmiListener158x> {
    public LorvevelMmiListenerMgr() {
        super(LorvevelMmiListener158x.class);
    }

    public final void notifyAppListenersSuccess(String stageName) { all().OnRespSuccess(stageName); }
    public final void onStopped(String stageName) { all().onStopped(stageName); }
    public final void onResponseTimeout() { all().onResponseTimeout(); }
    /**
     * Turns the raw status into the boolean the listener expects: 0 gives true and anything else
     * gives false.
     */
    public final void notifySetKeyMap(byte role, byte status) { all().notifySetKeyMap(role, status == 0); }
    public final void notifyShareModeState(byte status) { all().notifyShareModeState(status); }
    public final void notifyUpdateDeviceData(int moduleId, Object data) { all().notifyUpdateDeviceData(moduleId, data); }
    public final void notifyUpdateDeviceStatus(int moduleId, int data) { all().notifyUpdateDeviceStatus(moduleId, data); }
}
