/*
 * Holds one parameter set for each of the three audio paths, fixed by the constructor. Any of them
 * may be null, and all three are null when built without arguments.
 */
package com.lorvevel.sdk.api.message;

/** Mix-mode parameters for A2DP, SCO and voice prompts. */
public class LorvevelHaMixModeSetting {
    /**
     * Returned by reference, so every caller shares the same parameter object.
     */
    private LorvevelHaMixModeParameter a2dpParam;
    private LorvevelHaMixModeParameter scoParam;
    private LorvevelHaMixModeParameter vpParam;

    public LorvevelHaMixModeSetting() {
    }

    public LorvevelHaMixModeSetting(LorvevelHaMixModeParameter a2dpParam, LorvevelHaMixModeParameter scoParam, LorvevelHaMixModeParameter vpParam) {
        this.a2dpParam = a2dpParam;
        this.scoParam = scoParam;
        this.vpParam = vpParam;
    }

    public LorvevelHaMixModeParameter getA2dpParam() {
        return a2dpParam;
    }

    public LorvevelHaMixModeParameter getScoParam() {
        return scoParam;
    }

    public LorvevelHaMixModeParameter getVpParam() {
        return vpParam;
    }
}
