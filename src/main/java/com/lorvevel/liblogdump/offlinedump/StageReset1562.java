/*
 * Same shape as StageReset but with id 0x1E11: an empty payload, success only on status 0,
 * otherwise an error reported.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStageCommand;

/** Reset of the 1562 chip after a dump setting change. RACE 0x1E11. */
public class StageReset1562 extends DumpStageCommand {
    public StageReset1562(LorvevelDumpMgr mgr) {
        super(mgr, "StageReset1562", 0x1E11, new byte[0]);
    }
}
