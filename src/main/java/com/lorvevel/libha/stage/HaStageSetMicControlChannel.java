/*
 * Writes the channel as one byte to config 0x1C; a matching answer reports the status with the
 * byte sent, not a value read back from the device.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Writes config 0x1C (SetMicControlChannel). */
public class HaStageSetMicControlChannel extends HaStageConfig {
    public HaStageSetMicControlChannel(LorvevelHaMgr mgr, int channel) {
        super(mgr, "HaStageSetMicControlChannel", false, 0x1C, new byte[]{(byte) channel}, (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaMicControlChannel(st, first(v)));
    }
}
