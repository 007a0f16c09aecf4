/*
 * Immutable pair of an audio curation feature and an optional state, used both to name the feature
 * asked for and to report its state.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

/**
 * An audio curation feature with its state; the state is null when only the feature is named
 * (as when asking for it).
 */
public class ACFeatureState {
    private final ACFeature feature;
    private final ACState state;

    public ACFeatureState(ACFeature feature, ACState state) {
        this.feature = feature;
        this.state = state;
    }

    /**
     * With a null state, V3AudioCurationPlugin.encode returns null for this value, so it can only
     * name the feature, not set it.
     */
    public ACFeatureState(ACFeature feature) {
        this(feature, null);
    }

    public ACFeature getFeature() {
        return feature;
    }

    public ACState getState() {
        return state;
    }

    @Override
    public String toString() {
        return "ACFeatureState{" + feature + ", " + state + "}";
    }
}
