/*
 * Wraps a list of LorvevelLinkDeviceStatus entries. The list is held as passed, and the
 * no-argument constructor leaves it null.
 */
package com.lorvevel.sdk.api.message;

import java.util.List;

/** The device's link history. */
public class LorvevelLinkHistoryInfo {
    private List<LorvevelLinkDeviceStatus> devices;

    public LorvevelLinkHistoryInfo() {
    }

    public LorvevelLinkHistoryInfo(List<LorvevelLinkDeviceStatus> devices) {
        this.devices = devices;
    }

    public List<LorvevelLinkDeviceStatus> getDevices() {
        return devices;
    }
}
