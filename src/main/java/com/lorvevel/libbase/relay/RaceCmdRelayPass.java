/*
 * Wraps a whole packet for relay to the peer. The inner packet's full frame, header included,
 * follows the two destination bytes, so a 6-byte inner frame gives an 8-byte payload.
 */
package com.lorvevel.libbase.relay;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

/** 0x0D01: carries a whole inner frame to the peer: payload = dst type, dst id, inner raw frame. */
public class RaceCmdRelayPass extends RacePacket {
    public static final int RACE_ID = 0x0D01;

    public RaceCmdRelayPass(Dst dst, RacePacket inner) {
        super(TYPE_CMD, RACE_ID);
        // The inner frame is read once, here; a later change to inner does not reach this payload.
        byte[] raw = inner.getRaw();
        byte[] payload = new byte[2 + raw.length];
        payload[0] = dst.Type;
        payload[1] = dst.Id;
        System.arraycopy(raw, 0, payload, 2, raw.length);
        setPayload(payload);
    }
}
