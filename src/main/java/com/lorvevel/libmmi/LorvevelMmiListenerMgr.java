/*
 * Lets callers report to all MMI listeners with one call. Each method forwards to all(), the
 * LorvevelMmiListener that ListenerFanout builds from the interface class given to its
 * constructor. Some methods adapt their arguments on the way, turning an AgentPartnerEnum into its
 * id or a status byte into a success flag.
 */
package com.lorvevel.libmmi;

import com.lorvevel.libbase.ListenerFanout;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;

import java.util.List;

/** The MMI manager's listeners; the stages report through the notify methods (a status byte 0 is success). */
public class LorvevelMmiListenerMgr extends ListenerFanout<LorvevelMmiListener> {
    public LorvevelMmiListenerMgr() {
        super(LorvevelMmiListener.class);
    }

    public final void notifyAppListenersSuccess(String stageName) { all().OnRespSuccess(stageName); }
    public final void onStopped(String stageName) { all().onStopped(stageName); }
    /**
     * No stage name reaches the listener; onResponseTimeout takes none.
     */
    public final void notifyResponseTimeout() { all().onResponseTimeout(); }
    public final void notifyBattery(byte role, byte level) { all().OnBattery(role, level); }
    public final void notifyDeviceAddr(byte role, boolean ok, String addr) { all().notifyDeviceAddr(role, ok, addr); }
    public final void notifyDeviceName(byte role, boolean ok, boolean isDefault, String name) { all().notifyDeviceName(role, ok, isDefault, name); }
    public final void notifyFwVersion(AgentPartnerEnum role, String version) { all().notifyFwVersion(role.getId(), version); }
    public final void notifyGetKeyMap(byte role, boolean ok, List<LorvevelGestureInfo> keyMap) { all().notifyGetKeyMap(role, ok, keyMap); }
    public final void notifyGetVaIndex(byte role, boolean exists, byte index) { all().notifyGetVaIndex(role, exists, index); }
    /**
     * Status 0 becomes true and anything else false, so 0x01 reports a failed reload; the two set
     * methods below do the same.
     */
    public final void notifyReloadNv(byte role, byte status) { all().notifyReloadNv(role, status == 0); }
    public final void notifySetKeyMap(byte role, byte status) { all().notifySetKeyMap(role, status == 0); }
    public final void notifySetVaIndex(byte role, byte status) { all().notifySetVaIndex(role, status == 0); }
}
