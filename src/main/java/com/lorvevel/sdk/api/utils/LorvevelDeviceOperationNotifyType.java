/*
 * Each report kind keeps its id in mValue, starting at 1. getValue returns it, and there is no
 * lookup here from an id back to a constant.
 */
package com.lorvevel.sdk.api.utils;

/** Kinds of pushed device-operation reports, by the id they carry. */
public enum LorvevelDeviceOperationNotifyType {
    NOTIFY_PAIRING_MODE_STATE(1), NOTIFY_DEVICE_LINK_STATUS(2);

    private final int mValue;

    LorvevelDeviceOperationNotifyType(int value) {
        mValue = value;
    }

    public final int getValue() {
        return mValue;
    }
}
