/*
 * Names the link kind a host uses: SPP, GATT over LE, or unknown.
 */
package com.lorvevel.liblinker.constant;

/** Physical link kind of a host. */
public enum LinkTypeEnum {
    SPP, GATT_LE, UNKNOWN
}
