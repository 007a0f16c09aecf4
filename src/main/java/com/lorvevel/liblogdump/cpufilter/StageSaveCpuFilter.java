/*
 * Command stage with an empty payload; it only supplies the base constructor's name and id.
 */
package com.lorvevel.liblogdump.cpufilter;

import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStageCommand;

/** Stores the CPU log filters in NV. RACE 0x1E0E. */
public class StageSaveCpuFilter extends DumpStageCommand {
    public StageSaveCpuFilter(LorvevelDumpMgr mgr) {
        super(mgr, "StageSaveCpuFilter", 0x1E0E, new byte[0]);
    }
}
