/*
 * Carries one calibration result from the device to the caller, and the same fields back out when
 * coefficients are written. All fields are plain mutable values with no checks.
 */
package com.lorvevel.libanc.model;

/** Result or input of the user-triggered ANC calibration: status, filter, and per-ear offset and coefficients. */
public class AncUserTriggerSettings {
    /**
     * The answer status if it is nonzero, otherwise the status byte at the start of the data.
     */
    private int status;
    private int filter;
    /**
     * Holds a byte widened with its sign, so 0xF0 is stored as -16; writing casts it back to 0xF0.
     */
    private int leftAncOffset;
    private int rightAncOffset;
    /**
     * Stored and returned as the same array. It is null when the answer carried no such block.
     */
    private byte[] leftAncData;
    private byte[] rightAncData;

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getFilter() { return filter; }
    public void setFilter(int filter) { this.filter = filter; }
    public int getLeftAncOffset() { return leftAncOffset; }
    public void setLeftAncOffset(int v) { leftAncOffset = v; }
    public int getRightAncOffset() { return rightAncOffset; }
    public void setRightAncOffset(int v) { rightAncOffset = v; }
    public byte[] getLeftAncData() { return leftAncData; }
    public void setLeftAncData(byte[] v) { leftAncData = v; }
    public byte[] getRightAncData() { return rightAncData; }
    public void setRightAncData(byte[] v) { rightAncData = v; }
}
