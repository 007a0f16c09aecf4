/*
 * Stores one int result per ear; each defaults to 0 and is set separately, and this class gives
 * the values no meaning.
 */
package com.lorvevel.sdk.api.message;

/** Fit-test result per ear. */
public class LorvevelSealingInfo {
    private int leftSealing;
    private int rightSealing;

    public LorvevelSealingInfo() {
    }

    public int getLeftSealing() {
        return leftSealing;
    }

    public void setLeftSealing(int leftSealing) {
        this.leftSealing = leftSealing;
    }

    public int getRightSealing() {
        return rightSealing;
    }

    public void setRightSealing(int rightSealing) {
        this.rightSealing = rightSealing;
    }
}
