/*
 * Describes a firmware upgrade request. The type, the target and the two binary paths are fixed at
 * construction. The mode, the battery threshold and the partial-read length can be changed and
 * default to Foreground, 50 and 0. The paths are stored as passed without any check, and the
 * numeric setters accept any int.
 */
package com.lorvevel.sdk.api.ota;

/** What a firmware upgrade does: kind, single or both earbuds, the binaries, the mode and the battery threshold. */
public class FotaSettings {
    public enum FotaTypeEnum { Typical, Special }
    public enum FotaTargetEnum { Single, Dual }
    public enum FotaModeEnum { Foreground, Background, Adaptive }

    private final FotaTypeEnum mFotaType;
    private final FotaTargetEnum mFotaTarget;
    private final String mLeftBinFilePath;
    private final String mRightBinFilePath;
    private FotaModeEnum fotaMode = FotaModeEnum.Foreground;
    /**
     * Starts at 50; setBatteryLevelThrd applies no range check.
     */
    private int batteryLevelThrd = 50;
    /**
     * Starts at 0; the value is only stored, with no effect inside this class.
     */
    private int partialReadFlashLengthKB = 0;

    public FotaSettings(FotaTypeEnum type, FotaTargetEnum target, String leftBinFilePath, String rightBinFilePath) {
        mFotaType = type;
        mFotaTarget = target;
        mLeftBinFilePath = leftBinFilePath;
        mRightBinFilePath = rightBinFilePath;
    }

    public FotaTypeEnum getFotaType() { return mFotaType; }
    public FotaTargetEnum getFotaTarget() { return mFotaTarget; }
    public String getLeftBinFilePath() { return mLeftBinFilePath; }
    public String getRightBinFilePath() { return mRightBinFilePath; }
    public FotaModeEnum getFotaMode() { return fotaMode; }
    public void setFotaMode(FotaModeEnum mode) { fotaMode = mode; }
    public int getBatteryLevelThrd() { return batteryLevelThrd; }
    public void setBatteryLevelThrd(int v) { batteryLevelThrd = v; }
    public int getPartialReadFlashLengthKB() { return partialReadFlashLengthKB; }
    public void setPartialReadFlashLengthKB(int v) { partialReadFlashLengthKB = v; }
}
