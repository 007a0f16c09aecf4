/*
 * Immutable left and right gains. V3AudioCurationPlugin writes each as one byte and reads it back
 * masked, so only 0..255 survive unchanged.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

/**
 * Leak-through gain of audio curation for the left and the right earbud.
 */
public class ACGain {
    private final int left;
    private final int right;

    public ACGain(int left, int right) {
        this.left = left;
        this.right = right;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    @Override
    public String toString() {
        return "ACGain{" + left + ", " + right + "}";
    }
}
