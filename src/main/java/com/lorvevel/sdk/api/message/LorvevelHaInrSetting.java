/*
 * Six values, a switch, a sensitivity and an intensity for each ear, set only through the
 * constructor and read through getters. The no-argument constructor leaves the switches false and
 * the numbers 0.
 */
package com.lorvevel.sdk.api.message;

/** Impulse noise reduction per ear. */
public class LorvevelHaInrSetting {
    private boolean leftInrOnOff;
    /**
     * Sensitivity and intensity are separate unchecked ints. Keep the constructor's parameter
     * order when calling it: left switch, sensitivity, intensity, then the same three for the
     * right ear.
     */
    private int leftInrSensitivity;
    private int leftInrIntensity;
    private boolean rightInrOnOff;
    private int rightInrSensitivity;
    private int rightInrIntensity;

    public LorvevelHaInrSetting() {
    }

    public LorvevelHaInrSetting(boolean leftInrOnOff, int leftInrSensitivity, int leftInrIntensity, boolean rightInrOnOff, int rightInrSensitivity, int rightInrIntensity) {
        this.leftInrOnOff = leftInrOnOff;
        this.leftInrSensitivity = leftInrSensitivity;
        this.leftInrIntensity = leftInrIntensity;
        this.rightInrOnOff = rightInrOnOff;
        this.rightInrSensitivity = rightInrSensitivity;
        this.rightInrIntensity = rightInrIntensity;
    }

    public boolean getLeftInrOnOff() {
        return leftInrOnOff;
    }

    public int getLeftInrSensitivity() {
        return leftInrSensitivity;
    }

    public int getLeftInrIntensity() {
        return leftInrIntensity;
    }

    public boolean getRightInrOnOff() {
        return rightInrOnOff;
    }

    public int getRightInrSensitivity() {
        return rightInrSensitivity;
    }

    public int getRightInrIntensity() {
        return rightInrIntensity;
    }
}
