/*
 * Static helpers that build V1V2Packet objects, which V1V2Plugin and GaiaManager use for commands
 * and acknowledgements.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.core.v1v2.packets;

/**
 * Builds V1/V2 commands and acknowledgements.
 */
public final class V1V2PacketFactory {

    private V1V2PacketFactory() {
    }

    public static V1V2Packet buildPacket(int vendorId, int commandId, byte[] payload) {
        return new V1V2Packet(vendorId, commandId, payload);
    }

    public static V1V2Packet buildPacket(int vendorId, int commandId) {
        return new V1V2Packet(vendorId, commandId, null);
    }

    /**
     * The acknowledgement of the given packet: its command id with the acknowledgement bit and the
     * payload [status][data].
     */
    public static V1V2Packet buildAcknowledgement(V1V2Packet packet, V1V2ErrorStatus status, byte[] data) {
        // One status byte and then the data: SUCCESS with data {0x03} gives [0x00][0x03], and null
        // data gives the status byte alone.
        byte[] payload = new byte[1 + (data == null ? 0 : data.length)];
        payload[0] = (byte) status.value;
        if (data != null) {
            System.arraycopy(data, 0, payload, 1, data.length);
        }
        // getCommand clears any acknowledgement bit first, so acknowledging 0x0300 gives 0x8300
        // under the vendor of the given packet.
        return new V1V2Packet(packet.getVendorId(), packet.getCommand() | V1V2Packet.ACKNOWLEDGMENT_MASK, payload);
    }
}
