/*
 * Writes the status as one byte to config 0x14; a matching answer reports the device status with
 * the byte sent, not a value read back.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Writes config 0x14 (SetTestModeStatus). */
public class HaStageSetTestModeStatus extends HaStageConfig {
    public HaStageSetTestModeStatus(LorvevelHaMgr mgr, int status) {
        super(mgr, "HaStageSetTestModeStatus", false, 0x14, new byte[]{(byte) status}, (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaTestModeSwitch(st, first(v)));
    }
}
