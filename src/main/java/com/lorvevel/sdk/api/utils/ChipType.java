/*
 * Lists the chip families with UNKNOWN first; getName returns the exact constant name, so renaming
 * a constant changes that string.
 */
package com.lorvevel.sdk.api.utils;

/** Chip families the SDK tells apart from the chip name the device reports. */
public enum ChipType {
    UNKNOWN, AB155x, AB1562, AB1562E, AB1565_DUAL, AB1565_DUAL_V3, AB1568, AB1568_V3, AB1568_DUAL, AB1568_DUAL_V3,
    AB157x, AB157x_DUAL, AB158x, AB158x_DUAL, AB159x;

    public final String getName() { return name(); }
}
