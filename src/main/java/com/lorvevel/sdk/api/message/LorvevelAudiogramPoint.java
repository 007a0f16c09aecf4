/*
 * Mutable holder pairing one frequency with one hearing level. The no-argument constructor leaves
 * both at 0 until the setters fill them, and no value is range-checked.
 */
package com.lorvevel.sdk.api.message;

/** One audiogram point: frequency (Hz) and hearing level (dB). */
public class LorvevelAudiogramPoint {
    private int freq;
    private int level;

    public LorvevelAudiogramPoint() {
    }

    public LorvevelAudiogramPoint(int freq, int level) {
        this.freq = freq;
        this.level = level;
    }

    public int getFreq() {
        return freq;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
