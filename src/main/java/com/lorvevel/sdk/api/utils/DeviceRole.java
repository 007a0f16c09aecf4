/*
 * Lists the roles a device can take; no values or ordinals are used here.
 */
package com.lorvevel.sdk.api.utils;

/** Role of a device in a link. */
public enum DeviceRole {
    MASTER, TWS_MASTER, TWS_SLAVE
}
