/*
 * Events the 155x engine reports to its registered listeners: errors, states, versions, battery,
 * side and progress.
 */
package com.lorvevel.libfota155x;

import com.lorvevel.libfota155x.constant.FotaDualActionEnum;
import com.lorvevel.libfota155x.constant.FotaSingleActionEnum;

/** Events of the 155x FOTA engine. */
public interface LorvevelFotaListener {
    /**
     * When sent through LorvevelFotaListenerMgr.notifyAppListenerError, errorCode and param are
     * the FotaErrorEnum and FotaStageEnum ordinals, and errorPath carries the message text.
     */
    void notifyError(int errorCode, int param, String errorPath);
    void notifyInterrupted(String extra);
    /**
     * Sent when the agent battery level from the battery check is below its threshold.
     */
    void notifyBatterLevelLow();
    void notifyStatus(String status);
    void notifyCompleted(String filePath);
    void notifyPartnerTransferComplete();
    void notifyStateEnum(byte stateEnum, String state, int percentage);
    /**
     * The manager passes true only when the answer data has a byte at index 3 equal to 1.
     */
    void onAgentChannelReceived(boolean isRightSide);
    void onAvailableSingleActionUpdated(FotaSingleActionEnum action);
    void onAvailableDualActionUpdated(FotaDualActionEnum action);
    void onModelNameReceived(String modelName);
    void onVersionReceived(byte role, String version);
    void onBatteryStatusReceived(byte role, int level);
    void onRhoNotification(int status);
    void onProgressUpdated(String message, int currentIndex, int totalStage, int currStageStatus, int currProgress, int totalProgress);
}
