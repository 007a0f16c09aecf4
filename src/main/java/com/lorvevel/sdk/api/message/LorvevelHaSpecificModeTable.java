package com.lorvevel.sdk.api.message;

/** Feature switches of a hearing-aid mode. */
public class LorvevelHaSpecificModeTable {
    private int modeIndex;
    private boolean aeaOnOff;
    private boolean wnrOnOff;
    private boolean beamformingOnOff;
    private boolean afcOnOff;
    private boolean inrOnOff;
    private int gain;
    private boolean userEqOnOff;

    public LorvevelHaSpecificModeTable() {
    }

    public LorvevelHaSpecificModeTable(int modeIndex, boolean aeaOnOff, boolean wnrOnOff, boolean beamformingOnOff, boolean afcOnOff, boolean inrOnOff, int gain, boolean userEqOnOff) {
        this.modeIndex = modeIndex;
        this.aeaOnOff = aeaOnOff;
        this.wnrOnOff = wnrOnOff;
        this.beamformingOnOff = beamformingOnOff;
        this.afcOnOff = afcOnOff;
        this.inrOnOff = inrOnOff;
        this.gain = gain;
        this.userEqOnOff = userEqOnOff;
    }

    public int getModeIndex() {
        return modeIndex;
    }

    public boolean getAeaOnOff() {
        return aeaOnOff;
    }

    public boolean getWnrOnOff() {
        return wnrOnOff;
    }

    public boolean getBeamformingOnOff() {
        return beamformingOnOff;
    }

    public boolean getAfcOnOff() {
        return afcOnOff;
    }

    public boolean getInrOnOff() {
        return inrOnOff;
    }

    public int getGain() {
        return gain;
    }

    public boolean getUserEqOnOff() {
        return userEqOnOff;
    }
}
