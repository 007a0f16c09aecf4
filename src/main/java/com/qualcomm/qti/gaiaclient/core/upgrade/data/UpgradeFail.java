/*
 * Immutable pair of an UpgradeErrorStatus and a device error code, with text forms for logs.
 */
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

/**
 * A failed upgrade: its cause and, for errors reported by the device, the device's error code.
 */
public class UpgradeFail {
    private final UpgradeErrorStatus status;
    private final int errorCode;

    public UpgradeFail(UpgradeErrorStatus status) {
        // errorCode defaults to 0 for failures that the device did not report.
        this(status, 0);
    }

    public UpgradeFail(UpgradeErrorStatus status, int errorCode) {
        this.status = status;
        this.errorCode = errorCode;
    }

    public UpgradeErrorStatus getStatus() {
        return status;
    }

    public int getErrorType() {
        return status.errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        // For example, new UpgradeFail(NO_FILE) gives "NO_FILE (code 0)" here and
        // "UpgradeFail{NO_FILE (code 0)}" from toString, and getErrorType gives 6.
        return status + " (code " + errorCode + ")";
    }

    @Override
    public String toString() {
        return "UpgradeFail{" + getMessage() + "}";
    }
}
