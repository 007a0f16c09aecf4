/*
 * Two independent per-ear switches set only by the constructor. Built with no arguments, both stay
 * false and no setter can change them.
 */
package com.lorvevel.sdk.api.message;

/** Hearing-aid feedback cancellation per ear. */
public class LorvevelHaAfcSetting {
    private boolean leftAfcOnOff;
    private boolean rightAfcOnOff;

    public LorvevelHaAfcSetting() {
    }

    public LorvevelHaAfcSetting(boolean leftAfcOnOff, boolean rightAfcOnOff) {
        this.leftAfcOnOff = leftAfcOnOff;
        this.rightAfcOnOff = rightAfcOnOff;
    }

    public boolean getLeftAfcOnOff() {
        return leftAfcOnOff;
    }

    public boolean getRightAfcOnOff() {
        return rightAfcOnOff;
    }
}
