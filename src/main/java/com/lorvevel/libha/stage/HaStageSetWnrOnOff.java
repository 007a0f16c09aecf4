/*
 * Writes the switch as one byte to config 0x0A; a matching answer reports the status with the byte
 * sent, not a value read back.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Writes config 0x0A (SetWnrOnOff). */
public class HaStageSetWnrOnOff extends HaStageConfig {
    public HaStageSetWnrOnOff(LorvevelHaMgr mgr, int onOff) {
        super(mgr, "HaStageSetWnrOnOff", false, 0x0A, new byte[]{(byte) onOff}, (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaWnrSwitch(st, first(v)));
    }
}
