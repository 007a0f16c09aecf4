/*
 * Holds two int codes for a find-me request: the target channel and the behavior. No values are
 * defined or checked here; both default to 0 and can be set to anything.
 */
package com.lorvevel.sdk.api.message;

/** Find-me request: which earbud and what it does. */
public class LorvevelMyBudsInfo {
    private int targetDeviceChannel;
    private int behavior;

    public LorvevelMyBudsInfo() {
    }

    public int getTargetDeviceChannel() {
        return targetDeviceChannel;
    }

    public void setTargetDeviceChannel(int targetDeviceChannel) {
        this.targetDeviceChannel = targetDeviceChannel;
    }

    public int getBehavior() {
        return behavior;
    }

    public void setBehavior(int behavior) {
        this.behavior = behavior;
    }
}
