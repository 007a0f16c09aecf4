/*
 * Requests config 0x18 with no data and passes the answer's status and full value bytes to
 * notifyHaHowlingDetectionSetting.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Reads config 0x18 (GetHowlingDetectionSetting). */
public class HaStageGetHowlingDetectionSetting extends HaStageConfig {
    public HaStageGetHowlingDetectionSetting(LorvevelHaMgr mgr) {
        super(mgr, "HaStageGetHowlingDetectionSetting", true, 0x18, new byte[0], (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaHowlingDetectionSetting(st, v));
    }
}
