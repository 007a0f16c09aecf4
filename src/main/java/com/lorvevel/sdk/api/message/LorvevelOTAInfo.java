/*
 * Holds the device's current FotaStatus, which stays null until setFotaStatus is called because
 * the default constructor sets nothing.
 */
package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.FotaStatus;

/** FOTA state of the connected device. */
public class LorvevelOTAInfo {
    private FotaStatus fotaStatus;

    public LorvevelOTAInfo() {
    }

    public FotaStatus getFotaStatus() {
        return fotaStatus;
    }

    public void setFotaStatus(FotaStatus fotaStatus) {
        this.fotaStatus = fotaStatus;
    }
}
