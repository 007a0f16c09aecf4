/*
 * Builds the 0x0E02 command as a 0x5A packet with an empty payload, so an answer is awaited.
 */
package com.lorvevel.libbase.RaceCommand.packet.mmi;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

/** 0x0E02: resume the DSP. */
public class RaceCmdResumeDsp extends RacePacket {
    public RaceCmdResumeDsp() {
        super(TYPE_CMD, 0x0E02);
    }
}
