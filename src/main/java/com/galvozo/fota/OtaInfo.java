/*
 * Holds the device's answer to the OTA info request: whether it accepts the image and which
 * firmware version it runs now.
 */
package com.galvozo.fota;

/**
 * The device's answer to the OTA info request: whether it takes the image, and the firmware
 * version it runs now.
 */
public class OtaInfo {

    private final boolean allowed;
    private final int currentVersion;

    public OtaInfo(boolean allowed, int currentVersion) {
        this.allowed = allowed;
        this.currentVersion = currentVersion;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public int getCurrentVersion() {
        return currentVersion;
    }
}
