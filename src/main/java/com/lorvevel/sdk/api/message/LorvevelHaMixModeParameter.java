/*
 * Settings of one audio path: an overall switch, plus DRC and MFA switches and a gain for each
 * ear. All are fixed by the seven-argument constructor and read only through getters.
 */
package com.lorvevel.sdk.api.message;

/** Mix-mode parameters of one audio path. */
public class LorvevelHaMixModeParameter {
    /**
     * Kept apart from the per-ear switches; this class does not make them depend on it.
     */
    private boolean onOff;
    private boolean leftDrcOnOff;
    private boolean leftMfaOnOff;
    /**
     * An int stored as given; the no-argument constructor leaves it at 0.
     */
    private int leftGain;
    private boolean rightDrcOnOff;
    private boolean rightMfaOnOff;
    private int rightGain;

    public LorvevelHaMixModeParameter() {
    }

    public LorvevelHaMixModeParameter(boolean onOff, boolean leftDrcOnOff, boolean leftMfaOnOff, int leftGain, boolean rightDrcOnOff, boolean rightMfaOnOff, int rightGain) {
        this.onOff = onOff;
        this.leftDrcOnOff = leftDrcOnOff;
        this.leftMfaOnOff = leftMfaOnOff;
        this.leftGain = leftGain;
        this.rightDrcOnOff = rightDrcOnOff;
        this.rightMfaOnOff = rightMfaOnOff;
        this.rightGain = rightGain;
    }

    public boolean getOnOff() {
        return onOff;
    }

    public boolean getLeftDrcOnOff() {
        return leftDrcOnOff;
    }

    public boolean getLeftMfaOnOff() {
        return leftMfaOnOff;
    }

    public int getLeftGain() {
        return leftGain;
    }

    public boolean getRightDrcOnOff() {
        return rightDrcOnOff;
    }

    public boolean getRightMfaOnOff() {
        return rightMfaOnOff;
    }

    public int getRightGain() {
        return rightGain;
    }
}
