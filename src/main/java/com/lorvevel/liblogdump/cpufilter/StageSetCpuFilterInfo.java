/*
 * Sends a three-byte payload in the order CPU id, filter type, value, and adds no response
 * handling of its own.
 */
package com.lorvevel.liblogdump.cpufilter;

import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStageCommand;

/** Sets one log filter of a CPU. RACE 0x1E0D. */
public class StageSetCpuFilterInfo extends DumpStageCommand {
    public StageSetCpuFilterInfo(LorvevelDumpMgr mgr, byte cpuId, byte filterType, byte value) {
        super(mgr, "StageSetCpuFilterInfo", 0x1E0D, new byte[]{cpuId, filterType, value});
    }
}
