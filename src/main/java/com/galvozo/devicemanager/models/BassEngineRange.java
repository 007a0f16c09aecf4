/*
 * Immutable pair of minimum and maximum byte values; the constructor does not check that the
 * minimum is not above the maximum.
 */
package com.galvozo.devicemanager.models;

public class BassEngineRange {

    private final byte minValue;
    private final byte maxValue;

    public BassEngineRange(byte minValue, byte maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public byte getMinValue() {
        return minValue;
    }

    public byte getMaxValue() {
        return maxValue;
    }
}
