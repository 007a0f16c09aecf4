/*
 * Requests config 0x03 with no data and reports the status and the first value byte (0 if empty)
 * to notifyHaLevelSyncSwitch.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Reads config 0x03 (GetLevelSyncSwitch). */
public class HaStageGetLevelSyncSwitch extends HaStageConfig {
    public HaStageGetLevelSyncSwitch(LorvevelHaMgr mgr) {
        super(mgr, "HaStageGetLevelSyncSwitch", true, 0x03, new byte[0], (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaLevelSyncSwitch(st, first(v)));
    }
}
