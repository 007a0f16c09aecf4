/*
 * Builds the 0x0D00 command that asks for relay destinations. RaceStageMgr reads its answer to
 * find the AWS peer.
 */
package com.lorvevel.libbase.relay;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

/** 0x0D00: asks for the available relay destinations; the answer lists (type, id) pairs from [6]. */
public class RaceCmdGetAvaDst extends RacePacket {
    public static final int RACE_ID = 0x0D00;

    public RaceCmdGetAvaDst() {
        super(TYPE_CMD, RACE_ID);
    }
}
