/*
 * Only one band type is defined, and its stored value is 2, not its ordinal 0.
 */
package com.lorvevel.sdk.api.utils;

/** Filter type of one EQ band. */
public enum LorvevelEQBandType {
    BAND_PASS(2);

    private final int value;

    LorvevelEQBandType(int value) { this.value = value; }

    public final int getValue() { return value; }
}
