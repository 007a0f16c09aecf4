/*
 * Two int status codes, left and right, fixed at construction with no setters. Built without
 * arguments, both read 0.
 */
package com.lorvevel.sdk.api.message;

/** A per-ear status pair. */
public class LorvevelHaStatus {
    private int leftStatus;
    private int rightStatus;

    public LorvevelHaStatus() {
    }

    public LorvevelHaStatus(int leftStatus, int rightStatus) {
        this.leftStatus = leftStatus;
        this.rightStatus = rightStatus;
    }

    public int getLeftStatus() {
        return leftStatus;
    }

    public int getRightStatus() {
        return rightStatus;
    }
}
