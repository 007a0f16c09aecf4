/*
 * Wraps one coarse user EQ setting, fixed by the constructor and returned as the same reference.
 * Built without arguments, it holds null.
 */
package com.lorvevel.sdk.api.message;

/** The coarse user EQ as read back. */
public class LorvevelHaCoarseUserEQInfo {
    private LorvevelHaCoarseUserEQSetting coarseUserEQ;

    public LorvevelHaCoarseUserEQInfo() {
    }

    public LorvevelHaCoarseUserEQInfo(LorvevelHaCoarseUserEQSetting coarseUserEQ) {
        this.coarseUserEQ = coarseUserEQ;
    }

    public LorvevelHaCoarseUserEQSetting getCoarseUserEQ() {
        return coarseUserEQ;
    }
}
