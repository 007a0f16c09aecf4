/*
 * Single handset service item, so its ordinal is always 0.
 */
package com.qualcomm.qti.gaiaclient.core.data;

/**
 * Handset service items; MULTIPOINT_TYPE carries a MultipointType.
 */
public enum HandsetServiceInfo {
    MULTIPOINT_TYPE
}
