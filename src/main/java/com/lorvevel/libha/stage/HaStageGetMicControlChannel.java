/*
 * Requests config 0x1C with no data and reports the status and the first value byte (0 if empty)
 * to notifyHaMicControlChannel.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Reads config 0x1C (GetMicControlChannel). */
public class HaStageGetMicControlChannel extends HaStageConfig {
    public HaStageGetMicControlChannel(LorvevelHaMgr mgr) {
        super(mgr, "HaStageGetMicControlChannel", true, 0x1C, new byte[0], (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaMicControlChannel(st, first(v)));
    }
}
