/*
 * Immutable value holding one audio path's mix-mode settings: a master switch, then for the left
 * and the right ear a DRC switch, an MFA switch and a gain, all fixed by the constructor and read
 * through getters.
 */
package com.lorvevel.libha.model;

/** Mix-mode parameters of one audio path: on/off, and per ear DRC, MFA and gain. */
public class HaMixModeParameter {
    private final boolean mOnOff;
    private final boolean mLeftDrcOnOff;
    private final boolean mLeftMfaOnOff;
    private final int mLeftGain;
    private final boolean mRightDrcOnOff;
    private final boolean mRightMfaOnOff;
    private final int mRightGain;

    /**
     * Arguments run master switch, then left DRC, MFA and gain, then the same three for the right
     * ear; gains are stored without a range check.
     */
    public HaMixModeParameter(boolean onOff, boolean leftDrc, boolean leftMfa, int leftGain, boolean rightDrc, boolean rightMfa, int rightGain) {
        mOnOff = onOff;
        mLeftDrcOnOff = leftDrc;
        mLeftMfaOnOff = leftMfa;
        mLeftGain = leftGain;
        mRightDrcOnOff = rightDrc;
        mRightMfaOnOff = rightMfa;
        mRightGain = rightGain;
    }

    public final boolean getOnOff() { return mOnOff; }
    public final boolean getLeftDrcOnOff() { return mLeftDrcOnOff; }
    public final boolean getLeftMfaOnOff() { return mLeftMfaOnOff; }
    public final int getLeftGain() { return mLeftGain; }
    public final boolean getRightDrcOnOff() { return mRightDrcOnOff; }
    public final boolean getRightMfaOnOff() { return mRightMfaOnOff; }
    public final int getRightGain() { return mRightGain; }
}
