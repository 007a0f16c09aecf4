/*
 * Requests config 0x05 with no data and passes the answer's status and full value bytes to
 * notifyHaVolumeIndex.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Reads config 0x05 (GetVolumeIndex). */
public class HaStageGetVolumeIndex extends HaStageConfig {
    public HaStageGetVolumeIndex(LorvevelHaMgr mgr) {
        super(mgr, "HaStageGetVolumeIndex", true, 0x05, new byte[0], (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaVolumeIndex(st, v));
    }
}
