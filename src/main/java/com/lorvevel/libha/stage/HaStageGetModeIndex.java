/*
 * Requests config 0x07 with no data and reports the status and first value byte (0 if empty) to
 * notifyHaModeIndex.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Reads config 0x07 (GetModeIndex). */
public class HaStageGetModeIndex extends HaStageConfig {
    public HaStageGetModeIndex(LorvevelHaMgr mgr) {
        super(mgr, "HaStageGetModeIndex", true, 0x07, new byte[0], (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaModeIndex(st, first(v)));
    }
}
