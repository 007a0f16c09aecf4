/*
 * Because the ordinal is the wire value, adding or reordering constants changes what is sent.
 */
package com.lorvevel.sdk.api.utils;

/** Kind of device; the wire value is the ordinal. */
public enum DeviceType {
    EARBUDS, HEADSET, DONGLE, SPEAKER;

    public final String getName() { return name(); }
}
