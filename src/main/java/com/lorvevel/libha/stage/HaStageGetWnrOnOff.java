/*
 * Requests config 0x0A with no data and reports the status and first value byte (0 if empty) to
 * notifyHaWnrSwitch.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Reads config 0x0A (GetWnrOnOff). */
public class HaStageGetWnrOnOff extends HaStageConfig {
    public HaStageGetWnrOnOff(LorvevelHaMgr mgr) {
        super(mgr, "HaStageGetWnrOnOff", true, 0x0A, new byte[0], (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaWnrSwitch(st, first(v)));
    }
}
