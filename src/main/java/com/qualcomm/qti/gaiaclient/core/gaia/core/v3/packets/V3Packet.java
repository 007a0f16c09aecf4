/*
 * Packs and unpacks the 16-bit V3 command id shared by all V3 packet types. create splits a
 * received id into feature, type and command and builds the matching subclass. The getters
 * re-derive the same fields from the id that GaiaPacket stores.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets;

import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;

/**
 * A V3 packet. Its command id is [feature 7 bits][type 2 bits][command 7 bits]; the command is
 * local to the feature. Types: 0 command, 1 notification, 2 response, 3 error.
 */
public abstract class V3Packet extends GaiaPacket {
    public static final int PROTOCOL_VERSION = 3;
    public static final int TYPE_COMMAND = 0;
    public static final int TYPE_NOTIFICATION = 1;
    public static final int TYPE_RESPONSE = 2;
    public static final int TYPE_ERROR = 3;

    protected V3Packet(int vendorId, int feature, int type, int command, byte[] payload) {
        // Each part is masked to its width before shifting, so too-large values lose high bits
        // instead of spilling into a neighbour. For example, feature 2, type 2 and command 1 give
        // 0x0400 | 0x0100 | 1 = 0x0501.
        super(vendorId, ((feature & 0x7F) << 9) | ((type & 0x03) << 7) | (command & 0x7F), payload);
    }

    public static V3Packet create(int vendorId, int commandId, byte[] payload) {
        int feature = (commandId >> 9) & 0x7F;
        int command = commandId & 0x7F;
        // Two type bits give 0..3; type 0 falls to the default and becomes a CommandPacket.
        switch ((commandId >> 7) & 0x03) {
            case TYPE_NOTIFICATION:
                return new NotificationPacket(vendorId, feature, command, payload);
            case TYPE_RESPONSE:
                return new ResponsePacket(vendorId, feature, command, payload);
            case TYPE_ERROR:
                return new ErrorPacket(vendorId, feature, command, payload);
            default:
                return new CommandPacket(vendorId, feature, command, payload);
        }
    }

    @Override
    public int getProtocolVersion() {
        return PROTOCOL_VERSION;
    }

    @Override
    public long getReplyKey() {
        // The key leaves out the type bits, so a response or error gets the same key as the
        // command it answers. Version 3, the vendor and feature-plus-command sit at bits 32, 16
        // and 0.
        return ((long) PROTOCOL_VERSION << 32) | ((long) getVendorId() << 16) | (getFeature() << 9) | getCommand();
    }

    public int getFeature() {
        return (getCommandId() >> 9) & 0x7F;
    }

    public int getType() {
        return (getCommandId() >> 7) & 0x03;
    }

    /**
     * The feature-local command id.
     */
    public int getCommand() {
        return getCommandId() & 0x7F;
    }
}
