/*
 * Typed wrappers that the 1568 stages call to reach every listener through all(). The manager
 * itself calls the other callbacks through all() directly.
 */
package com.lorvevel.libmmi1568;

import com.lorvevel.libbase.ListenerFanout;

/** The 1568 MMI manager's listeners; its stages report through the notify methods. */
public class LorvevelMmiListenerMgr extends ListenerFanout<LorvevelMmiListener1568> {
    public LorvevelMmiListenerMgr() {
        super(LorvevelMmiListener1568.class);
    }

    public final void notifyAdvancedPassthroughOnOff(byte onOff) { all().notifyAdvancedPassthroughOnOff(onOff); }
    public final void notifyAutoPowerOffStatus(byte status, int interval) { all().notifyAutoPowerOffStatus(status, interval); }
    public final void notifyIrOnOff(byte onOff) { all().notifyIrOnOff(onOff); }
    public final void notifySidetoneLevel(short level) { all().notifySidetoneLevel(level); }
    public final void notifyTouchOnOff(byte onOff) { all().notifyTouchOnOff(onOff); }
}
