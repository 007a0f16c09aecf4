package com.lorvevel.sdk.api.utils;

/** Kinds of pushed device-operation reports. */
public enum LorvevelDeviceOperationNotifyType {
    NOTIFY_DEVICE_LINK_STATUS, NOTIFY_PAIRING_MODE_STATE
}
