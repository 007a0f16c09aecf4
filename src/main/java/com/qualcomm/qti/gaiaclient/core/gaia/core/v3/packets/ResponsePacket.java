/*
 * Wraps a successful V3 reply; getData hands back the payload exactly as getPayload gives it.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets;

/**
 * A successful reply of the device.
 */
public class ResponsePacket extends V3Packet {

    public ResponsePacket(int vendorId, int feature, int command, byte[] payload) {
        super(vendorId, feature, TYPE_RESPONSE, command, payload);
    }

    public byte[] getData() {
        return getPayload();
    }
}
