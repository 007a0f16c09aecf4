/*
 * Command stage with an empty payload that reports one byte of its answer.
 */
package com.lorvevel.liblogdump.minidump;

import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStageCommand;

/** Reads why the device last booted; the reason byte goes to the listeners as an exception status. RACE 0x1E07. */
public class StageGetBootReason extends DumpStageCommand {
    public StageGetBootReason(LorvevelDumpMgr mgr) {
        super(mgr, "StageGetBootReason", 0x1E07, new byte[0]);
    }

    @Override
    protected void onData(byte[] frame) {
        // Index 7 comes after the 4-byte header, the race id and the byte at index 6; a frame of 7
        // bytes or fewer reports nothing.
        if (frame.length > 7) gLorvevelDumpListenerMgr.notifyExceptionStatus(frame[7]);
    }
}
