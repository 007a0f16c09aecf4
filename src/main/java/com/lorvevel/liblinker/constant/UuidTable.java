/*
 * Holds the fixed UUIDs a host uses to open its RACE links: one for the SPP service, and three for
 * the GATT service with its write and notify characteristics. It also holds the standard
 * descriptor written to enable notifications.
 */
package com.lorvevel.liblinker.constant;

import java.util.UUID;

/** UUIDs of the RACE links: the SPP service and the GATT service with its TX/RX characteristics. */
public class UuidTable {
    public static final UUID LORVEVEL_SPP_UUID = UUID.fromString("6c6f7276-0000-1000-8000-00000000a001");
    public static final UUID LORVEVEL_GATT_SERVICE_UUID = UUID.fromString("6c6f7276-0000-1000-8000-00000000b000");
    public static final UUID LORVEVEL_GATT_TX_UUID = UUID.fromString("6c6f7276-0000-1000-8000-00000000b001");
    public static final UUID LORVEVEL_GATT_RX_UUID = UUID.fromString("6c6f7276-0000-1000-8000-00000000b002");
    /** The standard Client Characteristic Configuration descriptor. */
    public static final UUID SPEC_GATT_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
