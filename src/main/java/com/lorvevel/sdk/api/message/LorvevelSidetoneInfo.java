/*
 * Immutable pair of a sidetone on/off flag and a short level, fixed at construction; the default
 * constructor gives false and 0.
 */
package com.lorvevel.sdk.api.message;

/** Sidetone switch and level. */
public class LorvevelSidetoneInfo {
    private boolean on;
    private short level;

    public LorvevelSidetoneInfo() {
    }

    public LorvevelSidetoneInfo(boolean on, short level) {
        this.on = on;
        this.level = level;
    }

    public boolean isOn() {
        return on;
    }

    public short getLevel() {
        return level;
    }
}
