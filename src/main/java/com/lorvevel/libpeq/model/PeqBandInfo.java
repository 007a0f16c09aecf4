package com.lorvevel.libpeq.model;

/** One PEQ band: filter type, centre frequency, bandwidth (Hz), gain (dB) and whether it is used. */
public class PeqBandInfo {
    static final int RAW_SIZE = 14;

    private final byte mBandType;
    private final float mFreq;
    private final float mBw;
    private final float mGain;
    private final byte mEnable;

    public PeqBandInfo(byte bandType, float freq, float bw, float gain, byte enable) {
        mBandType = bandType;
        mFreq = freq;
        mBw = bw;
        mGain = gain;
        mEnable = enable;
    }

    public final byte getBandType() { return mBandType; }
    public final float getFreq() { return mFreq; }
    public final float getBw() { return mBw; }
    public final float getGain() { return mGain; }
    public final float getQ() { return mBw == 0 ? 0 : mFreq / mBw; }
    public final boolean isEnable() { return mEnable != 0; }
    public final byte getEnable() { return mEnable; }
}
