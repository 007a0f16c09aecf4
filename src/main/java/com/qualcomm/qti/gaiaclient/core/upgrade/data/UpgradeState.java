/*
 * Ordered upgrade steps; UpgradeProgress.upload always reports UPLOAD as its state.
 */
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

/**
 * Steps of an upgrade.
 */
public enum UpgradeState {
    INITIALISATION, UPLOAD, VALIDATION, REBOOT, VERIFICATION, COMPLETE, END, RECONNECTING, ABORTING, ABORTED
}
