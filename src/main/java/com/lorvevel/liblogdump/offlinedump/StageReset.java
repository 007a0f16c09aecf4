/*
 * Sends RACE 0x1E10 with an empty payload; through DumpStageCommand, status 0 is success and any
 * other status an error.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStageCommand;

/** Resets the device so a changed dump setting takes effect. RACE 0x1E10. */
public class StageReset extends DumpStageCommand {
    public StageReset(LorvevelDumpMgr mgr) {
        super(mgr, "StageReset", 0x1E10, new byte[0]);
    }
}
