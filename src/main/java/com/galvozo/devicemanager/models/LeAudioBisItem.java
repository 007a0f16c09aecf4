/*
 * Immutable record of one LE Audio broadcast entry, built from already-decoded fields. Apart from
 * the identifier, every field is a nullable object, so a missing value stays null. The TYPE
 * constants give one code per field.
 */
package com.galvozo.devicemanager.models;

public class LeAudioBisItem {

    public static final byte TYPE_IDENTIFIER = 0x01;
    public static final byte TYPE_BROADCAST_ADDRESS = 0x02;
    public static final byte TYPE_RSSI = 0x03;
    public static final byte TYPE_BROADCAST_NAME = 0x04;
    public static final byte TYPE_PROGRAM_INFO = 0x05;
    public static final byte TYPE_CONNECTION_STATUS = 0x06;

    private final int identifier;
    /**
     * getBroadcastAddress reads indices 0 to 5 of this array.
     */
    private final byte[] broadcastAddressBytes;
    private final Integer rssi;
    private final String broadcastName;
    private final String programInfo;
    private final Boolean connected;

    public LeAudioBisItem(int identifier, byte[] broadcastAddressBytes, Integer rssi, String broadcastName, String programInfo, Boolean connected) {
        this.identifier = identifier;
        this.broadcastAddressBytes = broadcastAddressBytes;
        this.rssi = rssi;
        this.broadcastName = broadcastName;
        this.programInfo = programInfo;
        this.connected = connected;
    }

    public int getIdentifier() {
        return identifier;
    }

    public String getBroadcastAddress() {
        if (broadcastAddressBytes != null) {
            // Formats the six bytes as colon-separated uppercase hex; for example, {0x0A, 0x1B,
            // 0x2C, 0x3D, 0x4E, 0x5F} gives 0A:1B:2C:3D:4E:5F. A null array returns null, and
            // fewer than six bytes throw ArrayIndexOutOfBoundsException.
            return String.format("%02X:%02X:%02X:%02X:%02X:%02X", broadcastAddressBytes[0], broadcastAddressBytes[1], broadcastAddressBytes[2], broadcastAddressBytes[3], broadcastAddressBytes[4], broadcastAddressBytes[5]);
        } else {
            return null;
        }
    }

    public Integer getRssi() {
        return rssi;
    }

    public String getBroadcastName() {
        return broadcastName;
    }

    public String getProgramInfo() {
        return programInfo;
    }

    /**
     * Returns a Boolean, so callers must handle null when no status was supplied.
     */
    public Boolean isConnected() {
        return connected;
    }
}
