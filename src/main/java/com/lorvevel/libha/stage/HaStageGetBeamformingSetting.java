/*
 * Requests config 0x0B with no data and passes the answer's status and full value bytes to
 * notifyHaBeamformingSetting.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Reads config 0x0B (GetBeamformingSetting). */
public class HaStageGetBeamformingSetting extends HaStageConfig {
    public HaStageGetBeamformingSetting(LorvevelHaMgr mgr) {
        super(mgr, "HaStageGetBeamformingSetting", true, 0x0B, new byte[0], (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaBeamformingSetting(st, v));
    }
}
