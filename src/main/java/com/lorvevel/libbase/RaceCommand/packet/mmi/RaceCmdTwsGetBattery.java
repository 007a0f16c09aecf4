/*
 * Builds a 0x0CD6 command that expects an answer. The role array becomes the payload as it is, and
 * null sends no payload at all.
 */
package com.lorvevel.libbase.RaceCommand.packet.mmi;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

/** 0x0CD6: battery level of the earbud whose role byte is the payload. */
public class RaceCmdTwsGetBattery extends RacePacket {
    public RaceCmdTwsGetBattery(byte[] role) {
        super(TYPE_CMD, 0x0CD6, role);
    }
}
