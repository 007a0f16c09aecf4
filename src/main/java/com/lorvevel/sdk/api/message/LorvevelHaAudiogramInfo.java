package com.lorvevel.sdk.api.message;

/** Audiograms of both ears, with their fog (frequency-of-gain) flags. */
public class LorvevelHaAudiogramInfo {
    private LorvevelAudiogramPoint[] leftAudiogram;
    private LorvevelAudiogramPoint[] rightAudiogram;
    private boolean leftFog;
    private boolean rightFog;

    public LorvevelHaAudiogramInfo() {
    }

    public LorvevelHaAudiogramInfo(LorvevelAudiogramPoint[] leftAudiogram, LorvevelAudiogramPoint[] rightAudiogram) {
        this.leftAudiogram = leftAudiogram;
        this.rightAudiogram = rightAudiogram;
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

    public boolean getLeftFog() {
        return leftFog;
    }

    public void setLeftFog(boolean leftFog) {
        this.leftFog = leftFog;
    }

    public boolean getRightFog() {
        return rightFog;
    }

    public void setRightFog(boolean rightFog) {
        this.rightFog = rightFog;
    }
}
