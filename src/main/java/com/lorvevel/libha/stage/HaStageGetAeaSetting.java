/*
 * Requests config 0x09 with no data and passes the answer's status and full value bytes to
 * notifyHaAeaSetting.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Reads config 0x09 (GetAeaSetting). */
public class HaStageGetAeaSetting extends HaStageConfig {
    public HaStageGetAeaSetting(LorvevelHaMgr mgr) {
        super(mgr, "HaStageGetAeaSetting", true, 0x09, new byte[0], (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaAeaSetting(st, v));
    }
}
