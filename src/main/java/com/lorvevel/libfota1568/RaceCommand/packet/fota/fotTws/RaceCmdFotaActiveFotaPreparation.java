/*
 * Command packet that asks the earbud of one role to get ready for a TWS FOTA.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/** 0x1C19 [role]: prepares the earbud of that role for a TWS FOTA; answered by 0x5D [7]=role. */
public class RaceCmdFotaActiveFotaPreparation extends RacePacket {
    /**
     * The payload is the single role byte.
     */
    public RaceCmdFotaActiveFotaPreparation(byte role) {
        super(TYPE_CMD, 0x1C19, new byte[]{role});
    }
}
