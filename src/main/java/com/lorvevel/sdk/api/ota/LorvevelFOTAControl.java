/*
 * Declares what a FOTA implementation provides: version queries, starting and stopping the
 * transfer, applying new firmware and reporting state and progress. The listener given to
 * startDataTransfer has the same type as the registered listeners, so both receive state and
 * progress callbacks. This interface does not fix the order of preTransferInit,
 * postTransferCleanup and destroy.
 */
package com.lorvevel.sdk.api.ota;

import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.utils.FotaStatus;

/** Firmware upgrade of the connected device. */
public interface LorvevelFOTAControl {
    /** Upgrade state and progress (0..100). */
    interface LorvevelFOTAStatusListener {
        void onFotaStatusChanged(FotaStatus newStatus);
        void onFotaProgressChanged(int progress);
    }

    LorvevelDevice getDevice();
    FotaStatus getOTAStatus();
    int getCurrentProgress();
    FotaInfo requestDFUInfo();
    FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum fotaTarget);
    RofsInfo requestROFSVersion(FotaSettings.FotaTargetEnum fotaTarget);
    boolean startDataTransfer(FotaSettings fotaSettings, LorvevelFOTAStatusListener listener);
    boolean stopDataTransfer();
    boolean applyNewFirmware(int batteryLevelThrd);
    void registerOTAStatusListener(LorvevelFOTAStatusListener listener);
    void unregisterOTAStatusListener(LorvevelFOTAStatusListener listener);
    void preTransferInit();
    void postTransferCleanup();
    void destroy();
}
