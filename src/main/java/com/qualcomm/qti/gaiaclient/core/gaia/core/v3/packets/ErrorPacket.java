/*
 * Wraps a failed V3 reply and reads its status from the first payload byte.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets;

/**
 * A failed reply of the device: its payload is [V3ErrorStatus u8].
 */
public class ErrorPacket extends V3Packet {

    public ErrorPacket(int vendorId, int feature, int command, byte[] payload) {
        super(vendorId, feature, TYPE_ERROR, command, payload);
    }

    public V3ErrorStatus getV3ErrorStatus() {
        byte[] payload = getPayload();
        // An empty payload reads as UNKNOWN. Masking makes the byte 0..255, so a byte of -1
        // becomes 255 and matches UNKNOWN.
        return payload.length == 0 ? V3ErrorStatus.UNKNOWN : V3ErrorStatus.valueOf(payload[0] & 0xFF);
    }
}
