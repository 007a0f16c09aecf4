/*
 * Builds a V3 packet of the notification type, whose payload carries the data the device reports.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets;

/**
 * A notification sent by the device; its payload is the notification data.
 */
public class NotificationPacket extends V3Packet {

    public NotificationPacket(int vendorId, int feature, int command, byte[] payload) {
        super(vendorId, feature, TYPE_NOTIFICATION, command, payload);
    }
}
