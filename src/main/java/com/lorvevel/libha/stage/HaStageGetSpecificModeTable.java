/*
 * Requests config 0x08, sending the mode as its one data byte, and reports the status, that same
 * mode and the value bytes read.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

/** Reads config 0x08 (GetSpecificModeTable). */
public class HaStageGetSpecificModeTable extends HaStageConfig {
    public HaStageGetSpecificModeTable(LorvevelHaMgr mgr, int mode) {
        super(mgr, "HaStageGetSpecificModeTable", true, 0x08, new byte[]{(byte) mode}, (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaSpecificModeTable(st, (byte) mode, v));
    }
}
