/*
 * Requests config 0x01 with no data and passes the answer's status and full value bytes to
 * notifyHaLevelModeMaxCount.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Reads config 0x01 (GetLevelModeMaxCount). */
public class HaStageGetLevelModeMaxCount extends HaStageConfig {
    public HaStageGetLevelModeMaxCount(LorvevelHaMgr mgr) {
        super(mgr, "HaStageGetLevelModeMaxCount", true, 0x01, new byte[0], (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaLevelModeMaxCount(st, v));
    }
}
