/*
 * Mutable holder for three battery readings, filled through setters; every field starts at 0.
 */
package com.lorvevel.sdk.api.message;

/** Battery levels of the agent (master), the partner (slave; -1 if absent) and the case. */
public class LorvevelBatteryInfo {
    private int masterLevel;
    /**
     * Starts at 0, not -1, so the absent marker is present only if the code filling this object
     * sets it.
     */
    private int slaveLevel;
    private int boxLevel;

    public LorvevelBatteryInfo() {
    }

    public int getMasterLevel() {
        return masterLevel;
    }

    public void setMasterLevel(int masterLevel) {
        this.masterLevel = masterLevel;
    }

    public int getSlaveLevel() {
        return slaveLevel;
    }

    public void setSlaveLevel(int slaveLevel) {
        this.slaveLevel = slaveLevel;
    }

    public int getBoxLevel() {
        return boxLevel;
    }

    public void setBoxLevel(int boxLevel) {
        this.boxLevel = boxLevel;
    }
}
