/*
 * Holds a success flag and three arrays per earbud (frequency, performance and reference). All are
 * fixed by the constructor and returned without copies, so callers share the arrays with whoever
 * built the object.
 */
package com.lorvevel.sdk.api.message;

/** Full adaptive ANC performance curves of both earbuds. */
public class LorvevelFullAdaptiveAncPerformanceInfo {
    /**
     * False when built without arguments, and the arrays then stay null, so check both before
     * reading the arrays.
     */
    private boolean success;
    /**
     * Nothing here checks that an earbud's frequency, performance and reference arrays have equal
     * length.
     */
    private double[] leftFrequency;
    private double[] leftPerformance;
    private double[] leftReference;
    private double[] rightFrequency;
    private double[] rightPerformance;
    private double[] rightReference;

    public LorvevelFullAdaptiveAncPerformanceInfo() {
    }

    public LorvevelFullAdaptiveAncPerformanceInfo(boolean success, double[] leftFrequency, double[] leftPerformance, double[] leftReference, double[] rightFrequency, double[] rightPerformance, double[] rightReference) {
        this.success = success;
        this.leftFrequency = leftFrequency;
        this.leftPerformance = leftPerformance;
        this.leftReference = leftReference;
        this.rightFrequency = rightFrequency;
        this.rightPerformance = rightPerformance;
        this.rightReference = rightReference;
    }

    public boolean getSuccess() {
        return success;
    }

    public double[] getLeftFrequency() {
        return leftFrequency;
    }

    public double[] getLeftPerformance() {
        return leftPerformance;
    }

    public double[] getLeftReference() {
        return leftReference;
    }

    public double[] getRightFrequency() {
        return rightFrequency;
    }

    public double[] getRightPerformance() {
        return rightPerformance;
    }

    public double[] getRightReference() {
        return rightReference;
    }
}
