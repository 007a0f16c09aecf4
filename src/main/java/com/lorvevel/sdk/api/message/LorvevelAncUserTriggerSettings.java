/*
 * Mutable holder with getters, setters and no checks. The offset and data fields come in left and
 * right pairs, one per earbud. The no-argument constructor leaves ints at 0 and references null.
 */
package com.lorvevel.sdk.api.message;

/** State and data of the user-triggered ANC calibration. */
public class LorvevelAncUserTriggerSettings {
    private int status;
    private int filter;
    /**
     * Paths are stored as given; nothing in this class opens them.
     */
    private String inputPath;
    private String outputPath;
    private int leftAncOffset;
    private int rightAncOffset;
    /**
     * Both arrays are kept by reference, so changes the caller makes after setting them show
     * through the getters.
     */
    private byte[] leftAncData;
    private byte[] rightAncData;

    public LorvevelAncUserTriggerSettings() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFilter() {
        return filter;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public String getInputPath() {
        return inputPath;
    }

    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public int getLeftAncOffset() {
        return leftAncOffset;
    }

    public void setLeftAncOffset(int leftAncOffset) {
        this.leftAncOffset = leftAncOffset;
    }

    public int getRightAncOffset() {
        return rightAncOffset;
    }

    public void setRightAncOffset(int rightAncOffset) {
        this.rightAncOffset = rightAncOffset;
    }

    public byte[] getLeftAncData() {
        return leftAncData;
    }

    public void setLeftAncData(byte[] leftAncData) {
        this.leftAncData = leftAncData;
    }

    public byte[] getRightAncData() {
        return rightAncData;
    }

    public void setRightAncData(byte[] rightAncData) {
        this.rightAncData = rightAncData;
    }
}
