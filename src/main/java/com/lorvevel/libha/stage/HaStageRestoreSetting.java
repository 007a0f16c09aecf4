/*
 * Writes the index as one byte to config 0x15; a matching answer reports the status with the index
 * sent, not a value read back.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Writes config 0x15 (RestoreSetting). */
public class HaStageRestoreSetting extends HaStageConfig {
    public HaStageRestoreSetting(LorvevelHaMgr mgr, int index) {
        super(mgr, "HaStageRestoreSetting", false, 0x15, new byte[]{(byte) index}, (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaRestoreSetting(st, first(v)));
    }
}
