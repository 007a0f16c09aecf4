/*
 * Fans each call out to every registered Lorvevel1562FotaListener through the all() proxy of
 * ListenerFanout.
 */
package com.lorvevel.libfota1562;

import com.lorvevel.libbase.ListenerFanout;
import com.lorvevel.libfota1562.constant.FotaDualActionEnum;
import com.lorvevel.libfota1562.constant.FotaSingleActionEnum;

/** The 1562 FOTA engine's listeners. */
public class Lorvevel1562FotaListenerMgr extends ListenerFanout<Lorvevel1562FotaListener> {
    public Lorvevel1562FotaListenerMgr() {
        super(Lorvevel1562FotaListener.class);
    }

    /** The action the device state calls for, reported as a status. */
    public final void notifySingleAction(FotaSingleActionEnum action) { all().notifyStatus(action.name()); }
    /**
     * Dual actions, like single ones, reach listeners through notifyStatus as the constant's name;
     * onAvailableDualActionUpdated is not called from here.
     */
    public final void notifyDualAction(FotaDualActionEnum action) { all().notifyStatus(action.name()); }
    /**
     * The role byte is passed through unchanged.
     */
    public final void notifyBatteryStatusReceived(byte role, int level) { all().onBatteryStatusReceived(role, level); }
}
