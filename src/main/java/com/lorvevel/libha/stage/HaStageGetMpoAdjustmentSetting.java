/*
 * Requests config 0x19 with no data and passes the answer's status and full value bytes to
 * notifyHaMpoAdjustment.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Reads config 0x19 (GetMpoAdjustmentSetting). */
public class HaStageGetMpoAdjustmentSetting extends HaStageConfig {
    public HaStageGetMpoAdjustmentSetting(LorvevelHaMgr mgr) {
        super(mgr, "HaStageGetMpoAdjustmentSetting", true, 0x19, new byte[0], (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaMpoAdjustment(st, v));
    }
}
