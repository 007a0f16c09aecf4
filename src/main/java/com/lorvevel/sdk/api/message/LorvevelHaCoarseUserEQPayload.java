/*
 * One overall gain and a band array fixed at construction, with no setters. The array is returned
 * by reference, so its elements can still be replaced.
 */
package com.lorvevel.sdk.api.message;

/** Overall gain and coarse bands of one ear. */
public class LorvevelHaCoarseUserEQPayload {
    private int overall;
    private LorvevelHaEQBand[] bands;

    public LorvevelHaCoarseUserEQPayload() {
    }

    public LorvevelHaCoarseUserEQPayload(int overall, LorvevelHaEQBand[] bands) {
        this.overall = overall;
        this.bands = bands;
    }

    public int getOverall() {
        return overall;
    }

    public LorvevelHaEQBand[] getBands() {
        return bands;
    }
}
