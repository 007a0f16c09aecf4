/*
 * Callbacks an app implements to receive LorvevelMmiMgr results and device reports. They are
 * invoked through LorvevelMmiListenerMgr.all(), either by its notify methods or directly from the
 * manager's stage callbacks. Where a byte status is passed, 0 means success; the isSuccesfully
 * flags are that test already applied, and devRole is an AgentPartnerEnum id.
 */
package com.lorvevel.libmmi;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.model.A2dpInfo;
import com.lorvevel.libmmi.model.AntennaInfo;
import com.lorvevel.libmmi.model.FieldTrialRelatedNV;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;

import java.util.List;

/** Results and device reports of the MMI manager. */
public interface LorvevelMmiListener {
    void OnAncTurnOff(byte status);
    void OnAncTurnOn(byte status);
    void OnBattery(byte role, byte batteryValue);
    /**
     * Receives the status of the find-me set, not a state read from the device.
     */
    void OnFindMeState(byte state);
    void OnPassThrough(byte status);
    void OnRespSuccess(String stage);
    void notifyA2dpInfo(A2dpInfo a2dpInfo);
    void notifyAgentIsRight(boolean isRight);
    void notifyAncStatus(byte value, short gain);
    void notifyAncStatus(byte ancOnOffStatus, short overall_gain, byte ancIndex);
    void notifyCustomResp(byte[] data);
    void notifyDeviceAddr(byte devRole, boolean isSuccesfully, String deviceAddr);
    void notifyDeviceName(byte devRole, boolean isSuccesfully, boolean isDefaultName, String deviceName);
    void notifyFieldTrialRelatedNV(byte b, FieldTrialRelatedNV fieldTrialRelatedNV);
    /**
     * vendor_id and prod_id arrive as four hex digits each, such as "0E94".
     */
    void notifyFwInfo(byte devRole, String vendor_id, String prod_id);
    void notifyFwVersion(byte devRole, String fwVersion);
    void notifyGameModeState(byte status);
    void notifyGetAntennaInfo(byte b, AntennaInfo antennaInfo);
    void notifyGetKeyMap(byte devRole, boolean isSuccesfully, List<LorvevelGestureInfo> keyMap);
    void notifyGetPassThruGain(short value);
    void notifyGetVaIndex(byte devRole, boolean isExisted, byte aiIndex);
    void notifyGetVpIndex(byte curIndex);
    /**
     * Gets the auto play/pause value, or 0xFF when the read or set failed.
     */
    void notifyIrOnOff(byte IrOnOff);
    /**
     * resultValue is the first data byte; sealingValue is the rest, or null when there is none.
     */
    void notifyLeakageDetectionStatus(byte status, byte resultValue, byte[] sealingValue, AgentPartnerEnum whichService);
    void notifyPartnerIsExisting(boolean isExisting);
    void notifyQueryVpLanguage(List<String> vpList);
    void notifyReadAncNv(byte[] data);
    void notifyReloadNv(byte devRole, boolean isSuccesfully);
    void notifyRhoDone(boolean b, int i);
    void notifySdkVersion(String sdkVersion);
    void notifySetAncPassThruGain(short value);
    void notifySetAncPassThruPureGainOnly(short gain);
    void notifySetAudioPath(byte b);
    void notifySetDeviceName(byte devRole, boolean isSuccesfully);
    void notifySetKeyMap(byte devRole, boolean isSuccesfully);
    void notifySetVaIndex(byte devRole, boolean isSuccesfully);
    void notifySetVpIndex(boolean status);
    void notifyTouchOnOff(byte b);
    void notifyUpdateDeviceData(int i, Object o);
    /**
     * Fed by 0x2C81 notifications: the module id, and the value byte read as 0 to 255.
     */
    void notifyUpdateDeviceStatus(int notifyModuleId, int notifyModuleData);
    void onAudioPathChanged(byte b);
    /**
     * True only when game mode was switched on and the device answered status 0.
     */
    void onGameModeStateChanged(boolean isEnabled);
    void onResponseTimeout();
    void onStopped(String reason);
}
