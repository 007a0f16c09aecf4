/*
 * Writes the switch as one byte to config 0x03; a matching answer reports the status with the byte
 * sent, not a value read back.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Writes config 0x03 (SetLevelSyncSwitch). */
public class HaStageSetLevelSyncSwitch extends HaStageConfig {
    public HaStageSetLevelSyncSwitch(LorvevelHaMgr mgr, int onOff) {
        super(mgr, "HaStageSetLevelSyncSwitch", false, 0x03, new byte[]{(byte) onOff}, (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaLevelSyncSwitch(st, first(v)));
    }
}
