/*
 * Sends channel then mute as two bytes to config 0x16; a matching answer reports the status with
 * those two sent bytes, in that order.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Writes config 0x16 (SetMuteStatus). */
public class HaStageSetMuteStatus extends HaStageConfig {
    public HaStageSetMuteStatus(LorvevelHaMgr mgr, int channel, int mute) {
        super(mgr, "HaStageSetMuteStatus", false, 0x16, new byte[]{(byte) channel, (byte) mute}, (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaMute(st, v[0], v[1]));
    }
}
