/*
 * A switch and a frame size fixed by the constructor, with getters only. The size is an int stored
 * as given, with no check that it is positive.
 */
package com.lorvevel.sdk.api.message;

/** Howling detection switch and suppression frame size. */
public class LorvevelHaHowlingDetectionSetting {
    private boolean enable;
    private int suppressionFrameSize;

    public LorvevelHaHowlingDetectionSetting() {
    }

    public LorvevelHaHowlingDetectionSetting(boolean enable, int suppressionFrameSize) {
        this.enable = enable;
        this.suppressionFrameSize = suppressionFrameSize;
    }

    public boolean getEnable() {
        return enable;
    }

    public int getSuppressionFrameSize() {
        return suppressionFrameSize;
    }
}
