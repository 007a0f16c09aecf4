/*
 * Sends the one-byte CPU id and reports the answer's data to the listeners as module info.
 */
package com.lorvevel.liblogdump.cpufilter;

import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStageCommand;

/** Reads the log filter of one CPU. RACE 0x1E0C. */
public class StageQueryCpuFilterInfo extends DumpStageCommand {
    public StageQueryCpuFilterInfo(LorvevelDumpMgr mgr, byte cpuId) {
        super(mgr, "StageQueryCpuFilterInfo", 0x1E0C, new byte[]{cpuId});
    }

    @Override
    protected void onData(byte[] frame) {
        // Skips the 4-byte header, the 2-byte race id and the byte at index 6; hasNext is always
        // false.
        gLorvevelDumpListenerMgr.notifyUpdateModuleInfo(java.util.Arrays.copyOfRange(frame, 7, frame.length), false);
    }
}
