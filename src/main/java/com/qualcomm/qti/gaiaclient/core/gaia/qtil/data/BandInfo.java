/*
 * Immutable description of one user equalizer band: its id, frequency, Q factor, filter type and
 * gain. It has no setters, so a changed band needs a new instance.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

/**
 * One band of the user equalizer set. Its field names are the keys of its JSON form.
 */
public class BandInfo {
    /**
     * The constructor stores values as given and checks no ranges or nulls.
     */
    private final int id;
    private final int frequency;
    private final double q;
    private final Filter filter;
    private final double gain;

    public BandInfo(int id, int frequency, double q, Filter filter, double gain) {
        this.id = id;
        this.frequency = frequency;
        this.q = q;
        this.filter = filter;
        this.gain = gain;
    }

    public int getId() {
        return id;
    }

    public int getFrequency() {
        return frequency;
    }

    public double getQ() {
        return q;
    }

    public Filter getFilter() {
        return filter;
    }

    public double getGain() {
        return gain;
    }

    @Override
    public String toString() {
        return "BandInfo{id=" + id + ", frequency=" + frequency + ", q=" + q + ", filter=" + filter
                + ", gain=" + gain + "}";
    }
}
