/*
 * Mutable holder for each ear's audiogram points and threshold arrays. The two-argument
 * constructor leaves the threshold arrays null, while the four-argument one fills all fields.
 * Arrays are stored and returned by reference, not copied.
 */
package com.lorvevel.sdk.api.message;

/** Audiograms of both ears, and the hearing thresholds (dB per test frequency) the fitting starts from. */
public class LorvevelHaAudiogramInfo {
    /**
     * Entries are not checked for null, and no order by frequency is enforced.
     */
    private LorvevelAudiogramPoint[] leftAudiogram;
    private LorvevelAudiogramPoint[] rightAudiogram;
    /**
     * Null when built with the two-argument or no-argument constructor, so readers must check
     * before indexing.
     */
    private int[] leftFog;
    /**
     * Nothing here requires its length to match rightAudiogram or leftFog.
     */
    private int[] rightFog;

    public LorvevelHaAudiogramInfo() {
    }

    public LorvevelHaAudiogramInfo(LorvevelAudiogramPoint[] leftAudiogram, LorvevelAudiogramPoint[] rightAudiogram) {
        this.leftAudiogram = leftAudiogram;
        this.rightAudiogram = rightAudiogram;
    }

    public LorvevelHaAudiogramInfo(LorvevelAudiogramPoint[] leftAudiogram, LorvevelAudiogramPoint[] rightAudiogram, int[] leftFog, int[] rightFog) {
        this.leftAudiogram = leftAudiogram;
        this.rightAudiogram = rightAudiogram;
        this.leftFog = leftFog;
        this.rightFog = rightFog;
    }

    public LorvevelAudiogramPoint[] getLeftAudiogram() {
        return leftAudiogram;
    }

    public void setLeftAudiogram(LorvevelAudiogramPoint[] leftAudiogram) {
        this.leftAudiogram = leftAudiogram;
    }

    public LorvevelAudiogramPoint[] getRightAudiogram() {
        return rightAudiogram;
    }

    public void setRightAudiogram(LorvevelAudiogramPoint[] rightAudiogram) {
        this.rightAudiogram = rightAudiogram;
    }

    public int[] getLeftFog() {
        return leftFog;
    }

    public void setLeftFog(int[] leftFog) {
        this.leftFog = leftFog;
    }

    public int[] getRightFog() {
        return rightFog;
    }

    public void setRightFog(int[] rightFog) {
        this.rightFog = rightFog;
    }
}
