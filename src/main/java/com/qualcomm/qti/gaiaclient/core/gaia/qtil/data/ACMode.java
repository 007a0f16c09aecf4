/*
 * Immutable audio curation mode number, sent as one byte and read back as 0..255.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

/**
 * Audio curation mode number.
 */
public class ACMode {
    private final int value;

    public ACMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "ACMode{" + value + "}";
    }
}
