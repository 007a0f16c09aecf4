/*
 * Requests config 0x17 with no data and reports the status and only the first value byte (0 if
 * empty) to notifyHaInearDetectionSwitch.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Reads config 0x17 (GetInearDetectionOnOff). */
public class HaStageGetInearDetectionOnOff extends HaStageConfig {
    public HaStageGetInearDetectionOnOff(LorvevelHaMgr mgr) {
        super(mgr, "HaStageGetInearDetectionOnOff", true, 0x17, new byte[0], (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaInearDetectionSwitch(st, first(v)));
    }
}
