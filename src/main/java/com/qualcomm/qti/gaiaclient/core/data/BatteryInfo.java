/*
 * Three battery event kinds, with ordinals 0 to 2 in declared order.
 */
package com.qualcomm.qti.gaiaclient.core.data;

/**
 * Battery events of the legacy plugin.
 */
public enum BatteryInfo {
    LEVEL, CHARGED, CHARGER_CONNECTION
}
