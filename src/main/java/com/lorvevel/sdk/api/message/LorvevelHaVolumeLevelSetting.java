/*
 * Bundles three hearing-aid capability values (haEnables, modeMaxCount, supportHybrid) with the
 * current level and volume indexes of each ear and two sync switches. The three-argument
 * constructor fills only the capability fields, so the indexes start at 0 and the switches at
 * false until they are set. setLevelIndex and setVolumeIndex write both ears in one call, which
 * gives the same result as calling the two single-ear setters in turn.
 */
package com.lorvevel.sdk.api.message;

/** Hearing-aid level/volume indexes per ear and their sync switches. */
public class LorvevelHaVolumeLevelSetting {
    private int haEnables;
    /**
     * Nothing in this class relates the index fields to modeMaxCount; any range rule is left to
     * callers.
     */
    private int modeMaxCount;
    private int supportHybrid;
    private int leftLevelIndex;
    private int rightLevelIndex;
    private int leftVolumeIndex;
    private int rightVolumeIndex;
    private boolean levelSyncSwitchOnOff;
    private boolean volumeSyncSwitchOnOff;

    public LorvevelHaVolumeLevelSetting() {
    }

    public LorvevelHaVolumeLevelSetting(int haEnables, int modeMaxCount, int supportHybrid) {
        this.haEnables = haEnables;
        this.modeMaxCount = modeMaxCount;
        this.supportHybrid = supportHybrid;
    }

    public int getHaEnables() {
        return haEnables;
    }

    public void setHaEnables(int haEnables) {
        this.haEnables = haEnables;
    }

    public int getModeMaxCount() {
        return modeMaxCount;
    }

    public void setModeMaxCount(int modeMaxCount) {
        this.modeMaxCount = modeMaxCount;
    }

    public int getSupportHybrid() {
        return supportHybrid;
    }

    public void setSupportHybrid(int supportHybrid) {
        this.supportHybrid = supportHybrid;
    }

    public int getLeftLevelIndex() {
        return leftLevelIndex;
    }

    public void setLeftLevelIndex(int leftLevelIndex) {
        this.leftLevelIndex = leftLevelIndex;
    }

    public int getRightLevelIndex() {
        return rightLevelIndex;
    }

    public void setRightLevelIndex(int rightLevelIndex) {
        this.rightLevelIndex = rightLevelIndex;
    }

    public int getLeftVolumeIndex() {
        return leftVolumeIndex;
    }

    public void setLeftVolumeIndex(int leftVolumeIndex) {
        this.leftVolumeIndex = leftVolumeIndex;
    }

    public int getRightVolumeIndex() {
        return rightVolumeIndex;
    }

    public void setRightVolumeIndex(int rightVolumeIndex) {
        this.rightVolumeIndex = rightVolumeIndex;
    }

    public boolean getLevelSyncSwitchOnOff() {
        return levelSyncSwitchOnOff;
    }

    public void setLevelSyncSwitchOnOff(boolean levelSyncSwitchOnOff) {
        this.levelSyncSwitchOnOff = levelSyncSwitchOnOff;
    }

    public boolean getVolumeSyncSwitchOnOff() {
        return volumeSyncSwitchOnOff;
    }

    public void setVolumeSyncSwitchOnOff(boolean volumeSyncSwitchOnOff) {
        this.volumeSyncSwitchOnOff = volumeSyncSwitchOnOff;
    }

    /**
     * Sets both level indexes together: setLevelIndex(2, 3) leaves leftLevelIndex 2 and
     * rightLevelIndex 3. The level sync switch is not consulted, so equal values are the caller's
     * choice.
     */
    public void setLevelIndex(int left, int right) {
        this.leftLevelIndex = left;
        this.rightLevelIndex = right;
    }

    /**
     * Same pattern for the volume indexes; both sync switches are only stored and have no effect
     * inside this class.
     */
    public void setVolumeIndex(int left, int right) {
        this.leftVolumeIndex = left;
        this.rightVolumeIndex = right;
    }
}
