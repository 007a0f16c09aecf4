/*
 * Per-ear tone settings (switch, frequency and level) fixed by the six-argument constructor, with
 * getters only. The two ears are independent, so one side can be on while the other is off.
 */
package com.lorvevel.sdk.api.message;

/** Pure-tone generator per ear: on/off, frequency, level (dBFS). */
public class LorvevelHaPuretoneSetting {
    private boolean leftOnOff;
    private int leftFreq;
    /**
     * Spelled leftdbFS here but rightdBFS for the right ear, and the getters use the same
     * spellings, so each side must be called by its exact name.
     */
    private int leftdbFS;
    private boolean rightOnOff;
    private int rightFreq;
    private int rightdBFS;

    public LorvevelHaPuretoneSetting() {
    }

    public LorvevelHaPuretoneSetting(boolean leftOnOff, int leftFreq, int leftdbFS, boolean rightOnOff, int rightFreq, int rightdBFS) {
        this.leftOnOff = leftOnOff;
        this.leftFreq = leftFreq;
        this.leftdbFS = leftdbFS;
        this.rightOnOff = rightOnOff;
        this.rightFreq = rightFreq;
        this.rightdBFS = rightdBFS;
    }

    public boolean getLeftOnOff() {
        return leftOnOff;
    }

    public int getLeftFreq() {
        return leftFreq;
    }

    public int getLeftdbFS() {
        return leftdbFS;
    }

    public boolean getRightOnOff() {
        return rightOnOff;
    }

    public int getRightFreq() {
        return rightFreq;
    }

    public int getRightdBFS() {
        return rightdBFS;
    }
}
