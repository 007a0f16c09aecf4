/*
 * Feature switches of one hearing-aid mode, fixed by the eight-argument constructor with getters
 * only. They cover per-ear MFA and low-cut switches, a noise-reduction switch with a level, and a
 * beamforming switch.
 */
package com.lorvevel.sdk.api.message;

/** Feature switches of a hearing-aid mode. */
public class LorvevelHaSpecificModeTable {
    private int modeIndex;
    private boolean leftMFAOnOff;
    private boolean rightMFAOnOff;
    private boolean leftLowCutOnOff;
    private boolean rightLowCutOnOff;
    private boolean NROnOff;
    /**
     * Stored as given even when NROnOff is false; nothing clamps it.
     */
    private int NRLevel;
    private boolean beamformingOnOff;

    public LorvevelHaSpecificModeTable() {
    }

    /**
     * Arguments run left before right for each feature, then the NR switch, the NR level and
     * beamforming. Swapping two booleans of the same type still compiles, so keep this order.
     */
    public LorvevelHaSpecificModeTable(int modeIndex, boolean leftMFAOnOff, boolean rightMFAOnOff, boolean leftLowCutOnOff, boolean rightLowCutOnOff, boolean NROnOff, int NRLevel, boolean beamformingOnOff) {
        this.modeIndex = modeIndex;
        this.leftMFAOnOff = leftMFAOnOff;
        this.rightMFAOnOff = rightMFAOnOff;
        this.leftLowCutOnOff = leftLowCutOnOff;
        this.rightLowCutOnOff = rightLowCutOnOff;
        this.NROnOff = NROnOff;
        this.NRLevel = NRLevel;
        this.beamformingOnOff = beamformingOnOff;
    }

    public int getModeIndex() {
        return modeIndex;
    }

    public boolean getLeftMFAOnOff() {
        return leftMFAOnOff;
    }

    public boolean getRightMFAOnOff() {
        return rightMFAOnOff;
    }

    public boolean getLeftLowCutOnOff() {
        return leftLowCutOnOff;
    }

    public boolean getRightLowCutOnOff() {
        return rightLowCutOnOff;
    }

    public boolean getNROnOff() {
        return NROnOff;
    }

    public int getNRLevel() {
        return NRLevel;
    }

    public boolean getBeamformingOnOff() {
        return beamformingOnOff;
    }
}
