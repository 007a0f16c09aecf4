/*
 * Requests config 0x13 with no data and reports the status and the first value byte (0 if empty)
 * to notifyHaTuningModeStatus.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Reads config 0x13 (GetTuningModeStatus). */
public class HaStageGetTuningModeStatus extends HaStageConfig {
    public HaStageGetTuningModeStatus(LorvevelHaMgr mgr) {
        super(mgr, "HaStageGetTuningModeStatus", true, 0x13, new byte[0], (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaTuningModeStatus(st, first(v)));
    }
}
