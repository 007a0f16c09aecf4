/*
 * Reads the peer's inner frame out of a relay answer and gives that frame's type, race id and
 * status. None of the methods checks array lengths, so a frame that is too short throws.
 */
package com.lorvevel.libbase.relay;

import com.lorvevel.libutils.Converter;

import java.util.Arrays;

/** Takes the peer's frame out of a 0x5D 0x0D01 relay answer ([6]=dst type, [7]=dst id, [8..]=inner frame). */
public class RelayRespExtracter {
    /**
     * The outer 6-byte header plus the destination type and id bytes come to 8.
     */
    static final int INNER_OFFSET = 8;

    public static byte[] extractRelayRespPacket(byte[] relayResp) {
        return Arrays.copyOfRange(relayResp, INNER_OFFSET, relayResp.length);
    }

    public static byte extractRaceType(byte[] inner) {
        return inner[1];
    }

    public static int extractRaceId(byte[] inner) {
        // The inner race id sits at [4..5], low byte first, so the high byte [5] is passed first.
        return Converter.bytesToU16(inner[5], inner[4]);
    }

    public static byte extractStatus(int raceId, byte[] inner) {
        // For 0x0900 and 0x0901 the status sits two bytes further on, at [8].
        if (raceId == 0x0900 || raceId == 0x0901) return inner[8];
        return inner[6];
    }
}
