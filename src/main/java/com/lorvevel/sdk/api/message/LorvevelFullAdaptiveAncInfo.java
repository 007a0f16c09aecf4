/*
 * Six byte settings fixed at construction and exposed through getters only. The no-argument
 * constructor leaves every field at 0, and nothing can change them afterwards.
 */
package com.lorvevel.sdk.api.message;

/** Full adaptive ANC settings. */
public class LorvevelFullAdaptiveAncInfo {
    /**
     * Java bytes are signed, so a stored value above 127 reads back negative; mask with 0xFF to
     * read it as unsigned.
     */
    private byte mode;
    private byte powerSavingMode;
    private byte activeRate;
    private byte passiveRate;
    private byte freezeEngineeringMode;
    private byte coefficientUpdateTime;

    public LorvevelFullAdaptiveAncInfo() {
    }

    public LorvevelFullAdaptiveAncInfo(byte mode, byte powerSavingMode, byte activeRate, byte passiveRate, byte freezeEngineeringMode, byte coefficientUpdateTime) {
        this.mode = mode;
        this.powerSavingMode = powerSavingMode;
        this.activeRate = activeRate;
        this.passiveRate = passiveRate;
        this.freezeEngineeringMode = freezeEngineeringMode;
        this.coefficientUpdateTime = coefficientUpdateTime;
    }

    public byte getMode() {
        return mode;
    }

    public byte getPowerSavingMode() {
        return powerSavingMode;
    }

    public byte getActiveRate() {
        return activeRate;
    }

    public byte getPassiveRate() {
        return passiveRate;
    }

    public byte getFreezeEngineeringMode() {
        return freezeEngineeringMode;
    }

    public byte getCoefficientUpdateTime() {
        return coefficientUpdateTime;
    }
}
