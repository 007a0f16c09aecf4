/*
 * Adds the V1/V2 reading of the command id and payload to GaiaPacket. The same first payload byte
 * is a status in an acknowledgement and an event in a notification, so callers check
 * isAcknowledgement or isNotification first.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.core.v1v2.packets;

import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.utils.BytesUtils;

/**
 * A V1/V2 packet. An acknowledgement has the command id of the command it answers with bit 0x8000
 * set, and its payload is [status u8][response payload]. A notification is the command
 * EVENT_NOTIFICATION with the payload [event u8][notification payload].
 */
public class V1V2Packet extends GaiaPacket {
    public static final int PROTOCOL_VERSION = 1;
    public static final int ACKNOWLEDGMENT_MASK = 0x8000;
    public static final int COMMAND_EVENT_NOTIFICATION = 0x4003;

    public V1V2Packet(int vendorId, int commandId, byte[] payload) {
        super(vendorId, commandId, payload);
    }

    @Override
    public int getProtocolVersion() {
        return PROTOCOL_VERSION;
    }

    @Override
    public long getReplyKey() {
        // Built from the command without the acknowledgement bit, so command 0x0300 and its
        // acknowledgement 0x8300 of vendor 0x000A share the key 0x1000A0300, the layout of
        // receiverKey with the command in place of the feature.
        return ((long) PROTOCOL_VERSION << 32) | ((long) getVendorId() << 16) | getCommand();
    }

    /**
     * The command id without the acknowledgement bit.
     */
    public int getCommand() {
        // 0x8300 gives 0x0300.
        return getCommandId() & ~ACKNOWLEDGMENT_MASK;
    }

    public boolean isAcknowledgement() {
        return (getCommandId() & ACKNOWLEDGMENT_MASK) != 0;
    }

    public boolean isNotification() {
        // An acknowledgement of the notification command, 0xC003, is not a notification.
        return !isAcknowledgement() && getCommand() == COMMAND_EVENT_NOTIFICATION;
    }

    public V1V2ErrorStatus getStatus() {
        byte[] payload = getPayload();
        // An empty payload gives UNKNOWN instead of throwing.
        return payload.length == 0 ? V1V2ErrorStatus.UNKNOWN : V1V2ErrorStatus.valueOf(BytesUtils.getUINT8(payload[0]));
    }

    public byte[] getResponsePayload() {
        return BytesUtils.getSubArray(getPayload(), 1);
    }

    public int getEvent() {
        byte[] payload = getPayload();
        // -1 marks an empty payload, a value no unsigned byte can take.
        return payload.length == 0 ? -1 : BytesUtils.getUINT8(payload[0]);
    }

    public byte[] getNotificationPayload() {
        return BytesUtils.getSubArray(getPayload(), 1);
    }
}
