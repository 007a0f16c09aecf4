/*
 * Client-facing callbacks for device facts. LorvevelFotaMgr1568 calls onVersionReceived,
 * onAgentChannelReceived, onBatteryStatusReceived and notifyBatterLevelLow from its query answers,
 * and only when this listener is registered. The rest carry progress, state and action updates in
 * the types of the actionEnum and fotaInfo packages.
 */
package com.lorvevel.libfota1568.fota;

import com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum;
import com.lorvevel.libfota1568.fota.actionEnum.SingleActionEnum;
import com.lorvevel.libfota1568.fota.fotaInfo.DualFotaInfo;
import com.lorvevel.libfota1568.fota.fotaInfo.SingleFotaInfo;

/** Device facts a FOTA manager reports: versions, side, battery and FOTA state. */
public interface OnLorvevelFotaStatusClientAppListener {
    /**
     * side is the role byte the version query sent, and version is the ASCII text the device
     * returned.
     */
    void onVersionReceived(byte side, String version);
    /**
     * false also when the side query failed or its answer was too short.
     */
    void onAgentChannelReceived(boolean isRightSide);
    /**
     * Comes just before onFailed with BATTERY_LOW, after the queued stages are dropped.
     */
    void notifyBatterLevelLow();
    void onProgressUpdated(String bdAddr, int currFileIdx, int currBlockIdx, int maxBlockCnt, int cycleTime);
    void onRHO();
    void onFotaComplete();
    void notifyStatus(String status);
    void notifyInterrupted(String reason);
    void notifyError(String error);
    void notifyCompleted(String message);
    void notifyClientExistence(boolean isEmpty);
    void notifyStateEnum(byte stateEnum, String state, int value);
    void onSingleFotaInfoUpdated(SingleFotaInfo info);
    void onDualFotaInfoUpdated(DualFotaInfo info);
    /**
     * level is 0 when the answer frame was too short to hold one.
     */
    void onBatteryStatusReceived(byte side, int level);
    void onTransmitIntervalUpdated(byte side, short interval);
    void onAvailableSingleActionUpdated(SingleActionEnum action);
    void onAvailableDualActionUpdated(DualActionEnum action);
}
