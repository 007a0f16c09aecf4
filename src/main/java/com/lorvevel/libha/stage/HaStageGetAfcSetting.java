/*
 * Requests config 0x0C with no data and passes the answer's status and full value bytes to
 * notifyHaAfcSetting.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Reads config 0x0C (GetAfcSetting). */
public class HaStageGetAfcSetting extends HaStageConfig {
    public HaStageGetAfcSetting(LorvevelHaMgr mgr) {
        super(mgr, "HaStageGetAfcSetting", true, 0x0C, new byte[0], (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaAfcSetting(st, v));
    }
}
