/*
 * Frame layout shared by both protocol generations: getBytes writes the eight-byte header ahead of
 * the payload, and fromBytes checks a received frame and builds a V1V2Packet for version 1 or
 * calls V3Packet.create for version 3. Subclasses give the version byte and the reply key that
 * GaiaSender uses to pair a reply with the command it answers.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.core;

import com.qualcomm.qti.gaiaclient.core.gaia.core.v1v2.packets.V1V2Packet;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.V3Packet;
import com.qualcomm.qti.gaiaclient.core.utils.BytesUtils;

/**
 * A GAIA packet and its frame on the link:
 * [0xFF start of frame][protocol version u8][payload length u16][vendor id u16][command id u16][payload].
 * The version is 1 for V1/V2 packets and 3 for V3 packets; numbers are big-endian.
 */
public abstract class GaiaPacket {
    public static final int SOF = 0xFF;
    public static final int HEADER_LENGTH = 8;
    /**
     * Largest payload that the 16-bit length field can hold.
     */
    public static final int MAX_PAYLOAD_LENGTH = 0xFFFF;

    private final int vendorId;
    private final int commandId;
    private final byte[] payload;

    protected GaiaPacket(int vendorId, int commandId, byte[] payload) {
        this.vendorId = vendorId;
        this.commandId = commandId;
        // A null payload becomes an empty array, so getPayload and getBytes never see null.
        this.payload = payload == null ? new byte[0] : payload;
    }

    /**
     * The protocol version written in the frame.
     */
    public abstract int getProtocolVersion();

    /**
     * Identifies the command a reply answers: a reply and the packet it answers have the same key.
     */
    public abstract long getReplyKey();

    public int getVendorId() {
        return vendorId;
    }

    /**
     * The command id as it is on the wire, with its flag bits.
     */
    public int getCommandId() {
        return commandId;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[] getBytes() {
        // Frame length is the header plus the payload: the QTIL V1/V2 command 0x0300 with no
        // payload becomes FF 01 00 00 00 0A 03 00.
        byte[] frame = new byte[HEADER_LENGTH + payload.length];
        BytesUtils.setUINT8(SOF, frame, 0);
        BytesUtils.setUINT8(getProtocolVersion(), frame, 1);
        BytesUtils.setUINT16(payload.length, frame, 2);
        BytesUtils.setUINT16(vendorId, frame, 4);
        BytesUtils.setUINT16(commandId, frame, 6);
        System.arraycopy(payload, 0, frame, HEADER_LENGTH, payload.length);
        return frame;
    }

    /**
     * Reads a whole frame (as cut by the transport) into a packet, or null when it is not one.
     */
    public static GaiaPacket fromBytes(byte[] frame) {
        // Rejects a frame shorter than the header, one not starting with 0xFF, or one whose length
        // field disagrees with the bytes after the header, so each call takes exactly one frame
        // and not a stream.
        if (frame.length < HEADER_LENGTH || BytesUtils.getUINT8(frame[0]) != SOF
                || BytesUtils.getUINT16(frame, 2) != frame.length - HEADER_LENGTH) {
            return null;
        }
        int version = BytesUtils.getUINT8(frame[1]);
        int vendor = BytesUtils.getUINT16(frame, 4);
        int command = BytesUtils.getUINT16(frame, 6);
        // Everything after the header; an 8-byte frame gives an empty payload.
        byte[] payload = BytesUtils.getSubArray(frame, HEADER_LENGTH);
        switch (version) {
            case V1V2Packet.PROTOCOL_VERSION:
                return new V1V2Packet(vendor, command, payload);
            case V3Packet.PROTOCOL_VERSION:
                return V3Packet.create(vendor, command, payload);
            default:
                // Unknown versions give null, which dispatch logs and drops.
                return null;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + String.format("{vendor=0x%04X, command=0x%04X, payload=", vendorId, commandId)
                + BytesUtils.getHexadecimalStringFromBytes(payload) + "}";
    }
}
