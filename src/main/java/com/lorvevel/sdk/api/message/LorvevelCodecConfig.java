/*
 * Three public int fields written directly, with no accessors; all start at 0.
 */
package com.lorvevel.sdk.api.message;

/** LC3 codec configuration of an LE Audio sub-group. */
public class LorvevelCodecConfig {
    public int samplingRate;
    public int frameDuration;
    public int frameSize;

    public LorvevelCodecConfig() {
    }
}
