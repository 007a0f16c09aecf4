/*
 * Builds a V3 packet of the command type from a vendor, a feature, a feature-local command and a
 * payload.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets;

/**
 * A command sent to the device.
 */
public class CommandPacket extends V3Packet {

    public CommandPacket(int vendorId, int feature, int command, byte[] payload) {
        super(vendorId, feature, TYPE_COMMAND, command, payload);
    }
}
