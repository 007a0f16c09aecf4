/*
 * Immutable pair of a double noise level and a byte stage, set only through the constructor.
 */
package com.lorvevel.sdk.api.message;

/** Wind detection: noise level and stage. */
public class LorvevelWindInfo {
    private double level;
    private byte stage;

    public LorvevelWindInfo() {
    }

    public LorvevelWindInfo(double level, byte stage) {
        this.level = level;
        this.stage = stage;
    }

    public double getLevel() {
        return level;
    }

    public byte getStage() {
        return stage;
    }
}
