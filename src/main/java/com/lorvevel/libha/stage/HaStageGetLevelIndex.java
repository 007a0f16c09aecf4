/*
 * Requests config 0x02 with no data and passes the answer's status and full value bytes to
 * notifyHaLevelIndex.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Reads config 0x02 (GetLevelIndex). */
public class HaStageGetLevelIndex extends HaStageConfig {
    public HaStageGetLevelIndex(LorvevelHaMgr mgr) {
        super(mgr, "HaStageGetLevelIndex", true, 0x02, new byte[0], (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaLevelIndex(st, v));
    }
}
