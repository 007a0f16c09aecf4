/*
 * Wraps a spatial audio mode byte; the boolean constructor maps true to MODE_FIXED and false to
 * MODE_OFF.
 */
package com.galvozo.devicemanager.models;

public class SpatialAudioMode {

    public static final byte MODE_OFF = 0;
    public static final byte MODE_FIXED = 1;
    public static final byte MODE_HEAD_TRACKING = 2;

    private final byte mode;

    public SpatialAudioMode(byte mode) {
        this.mode = mode;
    }

    public SpatialAudioMode(boolean on) {
        this(on ? MODE_FIXED : MODE_OFF);
    }

    public byte getMode() {
        return mode;
    }

    /**
     * Any value other than MODE_OFF counts as on, including bytes outside the three defined modes.
     */
    public boolean isOn() {
        return mode != MODE_OFF;
    }
}
