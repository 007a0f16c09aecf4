/*
 * Wraps a map from frequency to reference value, stored and returned as the same HashMap, so
 * callers can change it. The map is null when built without arguments.
 */
package com.lorvevel.sdk.api.message;

import java.util.HashMap;

/** Speaker reference values by frequency of one ear. */
public class LorvevelHaTestSpeakerRef {
    private HashMap<Integer, Integer> refs;

    public LorvevelHaTestSpeakerRef() {
    }

    public LorvevelHaTestSpeakerRef(HashMap<Integer, Integer> refs) {
        this.refs = refs;
    }

    public HashMap<Integer, Integer> getRefs() {
        return refs;
    }
}
