package com.lorvevel.sdk.api.message;

/** Coarse user EQ of both ears. */
public class LorvevelHaCoarseUserEQSetting {
    private boolean leftOnOff;
    private LorvevelHaCoarseUserEQPayload left;
    private boolean rightOnOff;
    private LorvevelHaCoarseUserEQPayload right;

    public LorvevelHaCoarseUserEQSetting() {
    }

    public LorvevelHaCoarseUserEQSetting(boolean leftOnOff, LorvevelHaCoarseUserEQPayload left, boolean rightOnOff, LorvevelHaCoarseUserEQPayload right) {
        this.leftOnOff = leftOnOff;
        this.left = left;
        this.rightOnOff = rightOnOff;
        this.right = right;
    }

    public boolean getLeftOnOff() {
        return leftOnOff;
    }

    public LorvevelHaCoarseUserEQPayload getLeft() {
        return left;
    }

    public boolean getRightOnOff() {
        return rightOnOff;
    }

    public LorvevelHaCoarseUserEQPayload getRight() {
        return right;
    }
}
