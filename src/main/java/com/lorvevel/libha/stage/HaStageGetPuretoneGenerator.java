/*
 * Requests config 0x11 with no data and passes the answer's status and full value bytes to
 * notifyHaPuretoneGenerator.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Reads config 0x11 (GetPuretoneGenerator). */
public class HaStageGetPuretoneGenerator extends HaStageConfig {
    public HaStageGetPuretoneGenerator(LorvevelHaMgr mgr) {
        super(mgr, "HaStageGetPuretoneGenerator", true, 0x11, new byte[0], (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaPuretoneGenerator(st, v));
    }
}
