/*
 * Pairs the left and right LorvevelHaTestSpeakerRef objects, which are fixed by the constructor.
 * The default constructor leaves both null, so either getter may return null.
 */
package com.lorvevel.sdk.api.message;

/** Speaker reference tables of both ears. */
public class LorvevelSpeakerRefTable {
    private LorvevelHaTestSpeakerRef left;
    private LorvevelHaTestSpeakerRef right;

    public LorvevelSpeakerRefTable() {
    }

    public LorvevelSpeakerRefTable(LorvevelHaTestSpeakerRef left, LorvevelHaTestSpeakerRef right) {
        this.left = left;
        this.right = right;
    }

    public LorvevelHaTestSpeakerRef getLeft() {
        return left;
    }

    public LorvevelHaTestSpeakerRef getRight() {
        return right;
    }
}
