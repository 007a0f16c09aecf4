/*
 * Callbacks through which the 1562 FOTA engine reports to its listeners: free-text status, errors
 * carrying a FotaErrorEnum ordinal plus a second code, interruption and completion, state
 * snapshots of one device or a pair, ROFS versions, file-system type, battery levels,
 * command-count progress and the next single or dual action.
 */
package com.lorvevel.libfota1562;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.constant.FotaDualActionEnum;
import com.lorvevel.libfota1562.constant.FotaDualInfo;
import com.lorvevel.libfota1562.constant.FotaSingleActionEnum;
import com.lorvevel.libfota1562.constant.FotaSingleInfo;

/** Events of the 1562 FOTA engine. */
public interface Lorvevel1562FotaListener {
    void notifyStatus(String status);
    void notifyError(int errorCode, int error1562Code, String message);
    void notifyInterrupted(String message);
    void notifyCompleted(String status);
    void onSingleFotaInfoUpdated(FotaSingleInfo info);
    void onDualFotaInfoUpdated(FotaDualInfo info);
    void onFileSystemVersionReceived(AgentPartnerEnum role, String version);
    void onFileSystemTypeReceived(boolean isBinFile);
    void onBatteryStatusReceived(byte role, int level);
    void onProgressUpdated(String status, int cmdStatusCode, int remainingCmdCount, int realEraseCmdCount, int totalCmdCount);
    void onAvailableSingleActionUpdated(FotaSingleActionEnum action);
    void onAvailableDualActionUpdated(FotaDualActionEnum action);
}
