/*
 * Writes the mode as one byte to config 0x07; a matching answer reports the status with the byte
 * sent, not a value read back.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Writes config 0x07 (SetModeIndex). */
public class HaStageSetModeIndex extends HaStageConfig {
    public HaStageSetModeIndex(LorvevelHaMgr mgr, int mode) {
        super(mgr, "HaStageSetModeIndex", false, 0x07, new byte[]{(byte) mode}, (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaModeIndex(st, first(v)));
    }
}
