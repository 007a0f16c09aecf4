/*
 * Frequency and gain pair with no setters. The no-argument form leaves both at 0 permanently.
 */
package com.lorvevel.sdk.api.message;

/** One hearing-aid EQ band: frequency and gain. */
public class LorvevelHaEQBand {
    private int freq;
    private int gain;

    public LorvevelHaEQBand() {
    }

    public LorvevelHaEQBand(int freq, int gain) {
        this.freq = freq;
        this.gain = gain;
    }

    public int getFreq() {
        return freq;
    }

    public int getGain() {
        return gain;
    }
}
