/*
 * Callback set of the ANC manager, covering stage outcomes and device reports. Each call is
 * delivered to every registered listener through the manager's fanout. Status parameters carry the
 * device's status byte as received.
 */
package com.lorvevel.libanc;

import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libanc.model.EnvironmentDetectionInfo;
import com.lorvevel.libanc.model.FullAdaptiveAncInfo;
import com.lorvevel.libbase.constant.AgentPartnerEnum;

/** Results and device reports of the ANC manager. */
public interface LorvevelAncListener {
    /**
     * Gets the name of the stage that completed.
     */
    void OnRespSuccess(String stage);
    /**
     * Gets no stage name, so listeners cannot tell which request timed out.
     */
    void onResponseTimeout();
    /**
     * Receives a stage name: both when a stage stops and when a calibration coefficient update or
     * factory restore fails.
     */
    void onStopped(String errorMsg);
    /**
     * Receives the filter that was set, or the device's nonzero status byte in its place when
     * setting failed. It is also called after a successful calibration update.
     */
    void OnAncTurnOn(byte ancIndex);
    void notifyUpdateDeviceStatus(int type, int status);
    /**
     * type is the unsigned module byte of a device report (0 to 255), and status is a byte array
     * holding the report's data.
     */
    void notifyUpdateDeviceData(int type, Object status);
    void notifyAncStatus(byte ancIndex, short ancGain);
    void notifyEnvironmentDetectionInfo(EnvironmentDetectionInfo info);
    void notifyEnvironmentDetectionStatus(byte errorCode, byte status);
    void notifyAdaptiveEqDetectionStatus(byte status, byte enable);
    void notifyAdaptiveEqDetectionRuntimeStatus(byte status, byte enable);
    void notifyAdaptiveEqOutOfEarDetectionStatus(AgentPartnerEnum agentPartnerEnum, byte status);
    /**
     * Gets the wind info answer data unparsed.
     */
    void notifyWindInfo(byte status, byte[] enable);
    void notifyWindDetectionStatus(byte status, byte enable);
    void notifyAdaptiveEqStatus(byte status, byte enable);
    void notifySetAncPassThruGain(short ancIndex);
    void notifyEarCanalCompensationStatus(byte status, byte result, byte enable);
    /**
     * Receives "START", "STOP" or "STOP FAIL".
     */
    void notifyAncUserTriggerState(String state);
    void notifyAdaptiveEqIndex(AgentPartnerEnum agentPartnerEnum, byte mode);
    void notifyAncUserTriggerResult(AncUserTriggerSettings ancUserTriggerSettings);
    void notifyAdaptiveEqSuspendUpdateStatus(byte status, byte enable);
    void notifyFullAdaptiveAncStatus(byte status, FullAdaptiveAncInfo info);
    /**
     * Called once per received part, with status numbering the part.
     */
    void notifyFullAdaptiveAncPerformanceData(AgentPartnerEnum agentPartnerEnum, byte status, byte[] data);
    void notifyFullAdaptiveAncReport(byte status, byte[] report);
}
