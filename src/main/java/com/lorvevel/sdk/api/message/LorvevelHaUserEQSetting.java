/*
 * Pairs an on/off switch with a LorvevelHaUserEQPayload for each ear, so the two sides are set
 * independently. Every field can be changed through its setter. The no-argument constructor leaves
 * both switches false and both payloads null, so readers must check a band for null before using
 * it.
 */
package com.lorvevel.sdk.api.message;

/** User EQ of both ears. */
public class LorvevelHaUserEQSetting {
    private boolean leftOnOff;
    /**
     * Null until set; the payload object is held by reference, not copied.
     */
    private LorvevelHaUserEQPayload leftBand;
    private boolean rightOnOff;
    private LorvevelHaUserEQPayload rightBand;

    public LorvevelHaUserEQSetting() {
    }

    public LorvevelHaUserEQSetting(boolean leftOnOff, LorvevelHaUserEQPayload leftBand, boolean rightOnOff, LorvevelHaUserEQPayload rightBand) {
        this.leftOnOff = leftOnOff;
        this.leftBand = leftBand;
        this.rightOnOff = rightOnOff;
        this.rightBand = rightBand;
    }

    public boolean getLeftOnOff() {
        return leftOnOff;
    }

    public void setLeftOnOff(boolean leftOnOff) {
        this.leftOnOff = leftOnOff;
    }

    public LorvevelHaUserEQPayload getLeftBand() {
        return leftBand;
    }

    public void setLeftBand(LorvevelHaUserEQPayload leftBand) {
        this.leftBand = leftBand;
    }

    public boolean getRightOnOff() {
        return rightOnOff;
    }

    public void setRightOnOff(boolean rightOnOff) {
        this.rightOnOff = rightOnOff;
    }

    public LorvevelHaUserEQPayload getRightBand() {
        return rightBand;
    }

    public void setRightBand(LorvevelHaUserEQPayload rightBand) {
        this.rightBand = rightBand;
    }
}
