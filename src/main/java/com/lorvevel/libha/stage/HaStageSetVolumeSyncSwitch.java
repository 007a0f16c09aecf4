/*
 * Writes the switch as one byte to config 0x06; a matching answer reports the status with the byte
 * sent, not a value read back from the device.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Writes config 0x06 (SetVolumeSyncSwitch). */
public class HaStageSetVolumeSyncSwitch extends HaStageConfig {
    public HaStageSetVolumeSyncSwitch(LorvevelHaMgr mgr, int onOff) {
        super(mgr, "HaStageSetVolumeSyncSwitch", false, 0x06, new byte[]{(byte) onOff}, (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaVolumeSyncSwitch(st, first(v)));
    }
}
