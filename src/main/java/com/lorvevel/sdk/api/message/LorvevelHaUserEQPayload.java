/*
 * Carries one ear's user EQ as an overall gain and a map of per-band gains; both are set only
 * through the constructor, and there are no setters.
 */
package com.lorvevel.sdk.api.message;

import java.util.HashMap;

/** Overall gain and per-frequency gains of one ear. */
public class LorvevelHaUserEQPayload {
    private int overall;
    private HashMap<Integer, Integer> bands;

    public LorvevelHaUserEQPayload() {
    }

    public LorvevelHaUserEQPayload(int overall, HashMap<Integer, Integer> bands) {
        this.overall = overall;
        // Stores the caller's map itself, not a copy.
        this.bands = bands;
    }

    public int getOverall() {
        return overall;
    }

    public HashMap<Integer, Integer> getBands() {
        return bands;
    }
}
