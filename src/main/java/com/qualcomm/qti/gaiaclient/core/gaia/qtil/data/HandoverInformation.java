/*
 * Immutable handover delay: getValue returns the milliseconds, which toString prints as delay.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

/**
 * Handover announced by the earbuds: the delay in milliseconds before the primary role moves.
 */
public class HandoverInformation {
    private final int value;

    public HandoverInformation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "HandoverInformation{delay=" + value + "}";
    }
}
