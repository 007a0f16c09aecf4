/*
 * Pairs a switch with a band payload for each ear, all fixed by the constructor. The switch and
 * the payload are independent, so a payload may be present while its switch is false.
 */
package com.lorvevel.sdk.api.message;

/** Coarse user EQ of both ears. */
public class LorvevelHaCoarseUserEQSetting {
    private boolean leftOnOff;
    /**
     * Null if the no-argument constructor was used; check before reading its bands.
     */
    private LorvevelHaCoarseUserEQPayload leftBand;
    private boolean rightOnOff;
    private LorvevelHaCoarseUserEQPayload rightBand;

    public LorvevelHaCoarseUserEQSetting() {
    }

    public LorvevelHaCoarseUserEQSetting(boolean leftOnOff, LorvevelHaCoarseUserEQPayload leftBand, boolean rightOnOff, LorvevelHaCoarseUserEQPayload rightBand) {
        this.leftOnOff = leftOnOff;
        this.leftBand = leftBand;
        this.rightOnOff = rightOnOff;
        this.rightBand = rightBand;
    }

    public boolean getLeftOnOff() {
        return leftOnOff;
    }

    public LorvevelHaCoarseUserEQPayload getLeftBand() {
        return leftBand;
    }

    public boolean getRightOnOff() {
        return rightOnOff;
    }

    public LorvevelHaCoarseUserEQPayload getRightBand() {
        return rightBand;
    }
}
