/*
 * Requests config 0x0D with no data and passes the answer's status and full value bytes to
 * notifyHaInrSetting.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Reads config 0x0D (GetInrSetting). */
public class HaStageGetInrSetting extends HaStageConfig {
    public HaStageGetInrSetting(LorvevelHaMgr mgr) {
        super(mgr, "HaStageGetInrSetting", true, 0x0D, new byte[0], (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaInrSetting(st, v));
    }
}
