/*
 * Requests config 0x12 with no data and passes the answer's status and full value bytes to
 * notifyHaMixModeSetting.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Reads config 0x12 (GetMixModeSetting). */
public class HaStageGetMixModeSetting extends HaStageConfig {
    public HaStageGetMixModeSetting(LorvevelHaMgr mgr) {
        super(mgr, "HaStageGetMixModeSetting", true, 0x12, new byte[0], (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaMixModeSetting(st, v));
    }
}
