/*
 * Immutable music processing pre-set, identified only by its number, so it works as a map key or a
 * set element.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

/**
 * A music processing pre-set, known by its number; two pre-sets with the same number are equal.
 */
public class PreSet {
    private final int value;

    public PreSet(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PreSet && ((PreSet) o).value == value;
    }

    @Override
    public int hashCode() {
        // The number itself is the hash, which stays consistent with equals because both compare
        // only the number.
        return value;
    }

    @Override
    public String toString() {
        return "PreSet{" + value + "}";
    }
}
