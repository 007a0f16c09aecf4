/*
 * Requests config 0x0F with no data and passes the answer's status and full value bytes to
 * notifyHaUserEQGain.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Reads config 0x0F (GetUserEQGain). */
public class HaStageGetUserEQGain extends HaStageConfig {
    public HaStageGetUserEQGain(LorvevelHaMgr mgr) {
        super(mgr, "HaStageGetUserEQGain", true, 0x0F, new byte[0], (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaUserEQGain(st, v));
    }
}
