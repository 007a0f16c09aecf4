/*
 * Requests config 0x14 with no data and reports the status and the first value byte (0 if empty)
 * to notifyHaTestModeSwitch.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Reads config 0x14 (GetTestModeStatus). */
public class HaStageGetTestModeStatus extends HaStageConfig {
    public HaStageGetTestModeStatus(LorvevelHaMgr mgr) {
        super(mgr, "HaStageGetTestModeStatus", true, 0x14, new byte[0], (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaTestModeSwitch(st, first(v)));
    }
}
