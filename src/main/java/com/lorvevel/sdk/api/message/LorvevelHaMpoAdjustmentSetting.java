/*
 * A switch and an int adjustment fixed at construction. The value is stored even when the switch
 * is false, and no range is enforced.
 */
package com.lorvevel.sdk.api.message;

/** MPO adjustment switch and value. */
public class LorvevelHaMpoAdjustmentSetting {
    private boolean onOff;
    private int adjustmentValue;

    public LorvevelHaMpoAdjustmentSetting() {
    }

    public LorvevelHaMpoAdjustmentSetting(boolean onOff, int adjustmentValue) {
        this.onOff = onOff;
        this.adjustmentValue = adjustmentValue;
    }

    public boolean getOnOff() {
        return onOff;
    }

    public int getAdjustmentValue() {
        return adjustmentValue;
    }
}
