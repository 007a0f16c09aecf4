/*
 * Holds one int per side. The no-argument constructor leaves both at 0, and nothing limits their
 * range.
 */
package com.lorvevel.sdk.api.message;

/** Adaptive EQ index of the left and right earbud. */
public class LorvevelAdaptiveEqInfo {
    private int left;
    private int right;

    public LorvevelAdaptiveEqInfo() {
    }

    public LorvevelAdaptiveEqInfo(int left, int right) {
        this.left = left;
        this.right = right;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }
}
