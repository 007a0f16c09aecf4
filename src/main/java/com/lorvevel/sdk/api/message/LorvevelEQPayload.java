/*
 * Mutable description of one custom EQ, built up through setters. It holds a list of EQIDParam
 * bands, each with a type, frequency, gain and Q, plus the sample-rate set, the chosen rate, the
 * index, per-channel gains and a calibration value. The list and the array are stored and returned
 * by reference, so edits the caller makes after set are seen by every reader.
 */
package com.lorvevel.sdk.api.message;

import java.util.List;

/** A custom EQ: its bands (IIR parameters), the sample rates it is built for, and its index (101..104). */
public class LorvevelEQPayload {
    /** One IIR band. */
    public static class EQIDParam {
        private int bandType;
        private float frequency;
        private float gainValue;
        private float qValue;

        public int getBandType() { return bandType; }
        public void setBandType(int bandType) { this.bandType = bandType; }
        public float getFrequency() { return frequency; }
        public void setFrequency(float frequency) { this.frequency = frequency; }
        public float getGainValue() { return gainValue; }
        public void setGainValue(float gainValue) { this.gainValue = gainValue; }
        public float getQValue() { return qValue; }
        public void setQValue(float qValue) { this.qValue = qValue; }
    }

    /**
     * Declared as float although it counts bands, and nothing here ties it to the size of
     * iirParams.
     */
    private float bandCount;
    private List<EQIDParam> iirParams;
    private int[] allSampleRates;
    /**
     * A single rate set on its own; nothing checks that it appears in allSampleRates.
     */
    private int sampleRate;
    private int index;
    private float leftGain;
    private float rightGain;
    private int calibration;

    public float getBandCount() { return bandCount; }
    public void setBandCount(float bandCount) { this.bandCount = bandCount; }
    public List<EQIDParam> getIirParams() { return iirParams; }
    public void setIirParams(List<EQIDParam> iirParams) { this.iirParams = iirParams; }
    public int[] getAllSampleRates() { return allSampleRates; }
    public void setAllSampleRates(int[] allSampleRates) { this.allSampleRates = allSampleRates; }
    public int getSampleRate() { return sampleRate; }
    public void setSampleRate(int sampleRate) { this.sampleRate = sampleRate; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    /** The master gain of the EQ. */
    public float getLeftGain() { return leftGain; }
    public void setLeftGain(float leftGain) { this.leftGain = leftGain; }
    public float getRightGain() { return rightGain; }
    public void setRightGain(float rightGain) { this.rightGain = rightGain; }
    public int getCalibration() { return calibration; }
    public void setCalibration(int calibration) { this.calibration = calibration; }
}
