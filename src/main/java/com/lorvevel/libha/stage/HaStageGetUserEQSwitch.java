/*
 * Requests config 0x0E and splits the first value byte into bit 0 and bit 1 for the listener; for
 * example, 0x02 gives 0 and 1.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Reads config 0x0E (GetUserEQSwitch). */
public class HaStageGetUserEQSwitch extends HaStageConfig {
    public HaStageGetUserEQSwitch(LorvevelHaMgr mgr) {
        super(mgr, "HaStageGetUserEQSwitch", true, 0x0E, new byte[0], (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaUserEQSwitch(st, (byte) (first(v) & 1), (byte) ((first(v) >> 1) & 1)));
    }
}
