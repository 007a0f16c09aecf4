/*
 * Each protocol has a distinct power-of-two value, so several can be OR'ed into one mask; BLE and
 * LEA together give 1 | 4 = 5.
 */
package com.lorvevel.sdk.api.utils;

/** Link kinds; getValue() is a bit of the supported-protocols mask. */
public enum ConnectionProtocol {
    PROTOCOL_UNKNOWN(0, "UNKNOWN"), PROTOCOL_BLE(1, "BLE"), PROTOCOL_SPP(2, "SPP"), PROTOCOL_LEA(4, "LEA");

    private final int mValue;
    private final String mName;

    ConnectionProtocol(int value, String name) {
        mValue = value;
        mName = name;
    }

    public final int getValue() { return mValue; }
    public final String getName() { return mName; }
}
