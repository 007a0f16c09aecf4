/*
 * Declaration order is the priority: takeNext picks the lowest ordinal first.
 */
package com.lorvevel.liblinker.constant;

/** Order in which the TxScheduler sends waiting data: High first. */
public enum TxSchedulePriority {
    High, Normal, Low
}
