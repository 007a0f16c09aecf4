/*
 * Since the ordinal is what goes on the wire, reordering or inserting constants changes what is
 * sent.
 */
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

/**
 * Questions the device asks during an upgrade; on the wire a confirmation is its ordinal.
 */
public enum UpgradeConfirmation {
    BATTERY_LOW_ON_DEVICE, COMMIT, IN_PROGRESS, TRANSFER_COMPLETE, WARNING_FILE_IS_DIFFERENT
}
