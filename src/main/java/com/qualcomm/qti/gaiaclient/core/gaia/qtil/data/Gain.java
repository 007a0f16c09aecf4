/*
 * Immutable ANC leak-through gain; V3ANCPlugin sends it as one byte and decodes it as 0..255.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

/**
 * Leak-through gain of the ANC feature.
 */
public class Gain {
    private final int value;

    public Gain(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Gain{" + value + "}";
    }
}
