/*
 * Mutable holder of five int values, all 0 until set. The switch and the status are ints rather
 * than booleans, so values other than 0 and 1 pass through unchanged.
 */
package com.lorvevel.sdk.api.message;

/** Ear-canal compensation switch and filters. */
public class LorvevelEarCanalCompensationInfo {
    private int earCanalCompensationOnOff;
    /**
     * Separate from filter and defaultFilter below; each of the three is set and read on its own,
     * and nothing here relates them.
     */
    private int earCanalCompensationFilter;
    private int defaultFilter;
    private int filter;
    /**
     * An int code stored as given; this class applies no range check.
     */
    private int earCanalCompensationStatus;

    public LorvevelEarCanalCompensationInfo() {
    }

    public int getEarCanalCompensationOnOff() {
        return earCanalCompensationOnOff;
    }

    public void setEarCanalCompensationOnOff(int earCanalCompensationOnOff) {
        this.earCanalCompensationOnOff = earCanalCompensationOnOff;
    }

    public int getEarCanalCompensationFilter() {
        return earCanalCompensationFilter;
    }

    public void setEarCanalCompensationFilter(int earCanalCompensationFilter) {
        this.earCanalCompensationFilter = earCanalCompensationFilter;
    }

    public int getDefaultFilter() {
        return defaultFilter;
    }

    public void setDefaultFilter(int defaultFilter) {
        this.defaultFilter = defaultFilter;
    }

    public int getFilter() {
        return filter;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public int getEarCanalCompensationStatus() {
        return earCanalCompensationStatus;
    }

    public void setEarCanalCompensationStatus(int earCanalCompensationStatus) {
        this.earCanalCompensationStatus = earCanalCompensationStatus;
    }
}
