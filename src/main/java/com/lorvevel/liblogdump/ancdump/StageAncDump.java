/*
 * Dump command stage whose payload is three bytes, all zero as constructed.
 */
package com.lorvevel.liblogdump.ancdump;

import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStageCommand;

/** Starts or stops the ANC dump stream: RACE 0x0E0A with payload [0x0A, on/off, option]; the data then come as 0x5D 0x0E0A. */
public class StageAncDump extends DumpStageCommand {
    /**
     * This is the same array handed to the base constructor, so its three bytes can be set after
     * construction.
     */
    public final byte[] payload;

    public StageAncDump(LorvevelDumpMgr mgr) {
        this(mgr, new byte[3]);
    }

    private StageAncDump(LorvevelDumpMgr mgr, byte[] payload) {
        super(mgr, "StageAncDump", 0x0E0A, payload);
        this.payload = payload;
    }
}
