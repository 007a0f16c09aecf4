/*
 * Groups the audiograms of both ears with one index per ear and a user EQ setting. All are fixed
 * by the five-argument constructor and readable only through getters.
 */
package com.lorvevel.sdk.api.message;

/** Compensation computed from the audiograms: level index per ear and the user EQ to apply. */
public class LorvevelHaCompensationInfo {
    private LorvevelAudiogramPoint[] leftAudiogram;
    private LorvevelAudiogramPoint[] rightAudiogram;
    /**
     * Plain ints; nothing here bounds them or ties them to the audiogram arrays.
     */
    private int leftIndex;
    private int rightIndex;
    /**
     * Null when built without arguments, like both audiogram arrays.
     */
    private LorvevelHaUserEQSetting userEQ;

    public LorvevelHaCompensationInfo() {
    }

    public LorvevelHaCompensationInfo(LorvevelAudiogramPoint[] leftAudiogram, LorvevelAudiogramPoint[] rightAudiogram, int leftIndex, int rightIndex, LorvevelHaUserEQSetting userEQ) {
        this.leftAudiogram = leftAudiogram;
        this.rightAudiogram = rightAudiogram;
        this.leftIndex = leftIndex;
        this.rightIndex = rightIndex;
        this.userEQ = userEQ;
    }

    public LorvevelAudiogramPoint[] getLeftAudiogram() {
        return leftAudiogram;
    }

    public LorvevelAudiogramPoint[] getRightAudiogram() {
        return rightAudiogram;
    }

    public int getLeftIndex() {
        return leftIndex;
    }

    public int getRightIndex() {
        return rightIndex;
    }

    public LorvevelHaUserEQSetting getUserEQ() {
        return userEQ;
    }
}
