/*
 * An empty-payload DumpStageCommand with id 0x1E01, succeeding only when the answer's status is 0.
 */
package com.lorvevel.liblogdump.stage;

import com.lorvevel.liblogdump.LorvevelDumpMgr;

/** Makes the device assert (it then keeps a minidump). RACE 0x1E01. */
public class StageAssert extends DumpStageCommand {
    public StageAssert(LorvevelDumpMgr mgr) {
        super(mgr, "StageAssert", 0x1E01, new byte[0]);
    }
}
