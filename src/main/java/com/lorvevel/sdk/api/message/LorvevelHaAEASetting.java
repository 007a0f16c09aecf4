/*
 * Four values fixed at construction with getters only: two switches, a noise-reduction level and a
 * detection period. The two numbers are ints with no range check. The no-argument constructor
 * leaves both switches false and both numbers 0.
 */
package com.lorvevel.sdk.api.message;

/** Hearing-aid AEA setting. */
public class LorvevelHaAEASetting {
    private boolean aeaOnOff;
    private boolean aeaNrOnOff;
    private int aeaNrLevel;
    private int aeaDetectionPeriod;

    public LorvevelHaAEASetting() {
    }

    public LorvevelHaAEASetting(boolean aeaOnOff, boolean aeaNrOnOff, int aeaNrLevel, int aeaDetectionPeriod) {
        this.aeaOnOff = aeaOnOff;
        this.aeaNrOnOff = aeaNrOnOff;
        this.aeaNrLevel = aeaNrLevel;
        this.aeaDetectionPeriod = aeaDetectionPeriod;
    }

    public boolean getAeaOnOff() {
        return aeaOnOff;
    }

    public boolean getAeaNrOnOff() {
        return aeaNrOnOff;
    }

    public int getAeaNrLevel() {
        return aeaNrLevel;
    }

    public int getAeaDetectionPeriod() {
        return aeaDetectionPeriod;
    }
}
