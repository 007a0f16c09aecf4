/*
 * Pairs each ANC mode with the integer getValue returns: HYBRID 0, PASSTHROUGH 1.
 */
package com.lorvevel.sdk.api.utils;

/** ANC mode carried in LorvevelAncSettings.ancMode. */
public enum LorvevelAncMode {
    HYBRID(0), PASSTHROUGH(1);

    private final int value;

    LorvevelAncMode(int value) { this.value = value; }

    public final int getValue() { return value; }
}
