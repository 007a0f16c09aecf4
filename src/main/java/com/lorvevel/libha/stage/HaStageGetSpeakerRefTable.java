/*
 * Requests config 0x10 with no data and passes the answer's status and full value bytes to
 * notifyHaSpeakerRefTable.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Reads config 0x10 (GetSpeakerRefTable). */
public class HaStageGetSpeakerRefTable extends HaStageConfig {
    public HaStageGetSpeakerRefTable(LorvevelHaMgr mgr) {
        super(mgr, "HaStageGetSpeakerRefTable", true, 0x10, new byte[0], (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaSpeakerRefTable(st, v));
    }
}
