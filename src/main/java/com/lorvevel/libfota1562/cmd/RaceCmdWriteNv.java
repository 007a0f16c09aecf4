/*
 * Builds command 0x0A01 with its payload laid out as the key in two little-endian bytes, followed
 * by the value.
 */
package com.lorvevel.libfota1562.cmd;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

/** 0x0A01: writes an NV key: [key LE][value]; answered 0x5B [6]=status. */
public class RaceCmdWriteNv extends RacePacket {
    public RaceCmdWriteNv(int key, byte[] value) {
        super(TYPE_CMD, 0x0A01);
        byte[] payload = new byte[2 + value.length];
        // Key 0x1234 gives payload bytes 0x34, 0x12 and then the value; bits above 16 are dropped.
        payload[0] = (byte) key;
        payload[1] = (byte) (key >> 8);
        System.arraycopy(value, 0, payload, 2, value.length);
        setPayload(payload);
    }
}
