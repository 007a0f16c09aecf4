/*
 * Typed wrappers that the 1562 stages call to reach every listener through all().
 */
package com.lorvevel.libmmi1562;

import com.lorvevel.libbase.ListenerFanout;

/** The 1562 MMI manager's listeners; its stages report through the notify methods (status 0 is success). */
public class LorvevelMmiListenerMgr extends ListenerFanout<LorvevelMmiListener> {
    public LorvevelMmiListenerMgr() {
        super(LorvevelMmiListener.class);
    }

    public final void notifyBattery(byte role, byte level) { all().OnBattery(role, level); }
    public final void notifyIrOnOff(byte onOff) { all().notifyIrOnOff(onOff); }
    public final void notifyPairingModeState(byte state) { all().notifyPairingModeState(state); }
    /**
     * Status 0 becomes true and any other status false; notifySetVaIndex converts its status the
     * same way.
     */
    public final void notifyReloadNv(byte role, byte status) { all().notifyReloadNv(role, status == 0); }
    public final void notifySetShareModeStatus(byte status) { all().notifySetShareModeStatus(status); }
    public final void notifySetVaIndex(byte role, byte status) { all().notifySetVaIndex(role, status == 0); }
}
