/*
 * Requests config 0x06 with no data and reports the status and the first value byte (0 if empty)
 * to notifyHaVolumeSyncSwitch.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Reads config 0x06 (GetVolumeSyncSwitch). */
public class HaStageGetVolumeSyncSwitch extends HaStageConfig {
    public HaStageGetVolumeSyncSwitch(LorvevelHaMgr mgr) {
        super(mgr, "HaStageGetVolumeSyncSwitch", true, 0x06, new byte[0], (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaVolumeSyncSwitch(st, first(v)));
    }
}
