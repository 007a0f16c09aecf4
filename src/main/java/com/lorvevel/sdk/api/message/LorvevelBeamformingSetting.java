/*
 * Holds two independent boolean switches, set either through the two-argument constructor or
 * through the setters. Both default to false.
 */
package com.lorvevel.sdk.api.message;

/** Beamforming switch and its mode-control switch. */
public class LorvevelBeamformingSetting {
    private boolean beamformingOnOff;
    private boolean beamformingModeControlOnOff;

    public LorvevelBeamformingSetting() {
    }

    public LorvevelBeamformingSetting(boolean beamformingOnOff, boolean beamformingModeControlOnOff) {
        this.beamformingOnOff = beamformingOnOff;
        this.beamformingModeControlOnOff = beamformingModeControlOnOff;
    }

    public boolean getBeamformingOnOff() {
        return beamformingOnOff;
    }

    public void setBeamformingOnOff(boolean beamformingOnOff) {
        this.beamformingOnOff = beamformingOnOff;
    }

    /**
     * The name has a lowercase b after get, unlike its setter, so callers must use this exact
     * spelling.
     */
    public boolean getbeamformingModeControlOnOff() {
        return beamformingModeControlOnOff;
    }

    public void setBeamformingModeControlOnOff(boolean beamformingModeControlOnOff) {
        this.beamformingModeControlOnOff = beamformingModeControlOnOff;
    }
}
