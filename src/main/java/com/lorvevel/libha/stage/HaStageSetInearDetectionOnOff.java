/*
 * Writes the switch as one byte to config 0x17; a matching answer reports the status with the byte
 * sent, not a value read back from the device.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Writes config 0x17 (SetInearDetectionOnOff). */
public class HaStageSetInearDetectionOnOff extends HaStageConfig {
    public HaStageSetInearDetectionOnOff(LorvevelHaMgr mgr, int onOff) {
        super(mgr, "HaStageSetInearDetectionOnOff", false, 0x17, new byte[]{(byte) onOff}, (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaInearDetectionSwitch(st, first(v)));
    }
}
