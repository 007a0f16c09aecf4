/*
 * Callbacks through which the 1562 LorvevelMmiMgr hands command results and unsolicited device
 * reports to its listeners. The manager calls them through gLorvevelMmiListenerMgr.all(). Role
 * arguments are AgentPartnerEnum ids. Set results arrive either as a raw status byte or, after the
 * manager converts them, as a boolean that is true when the status was 0.
 */
package com.lorvevel.libmmi1562;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.model.AntennaInfo;
import com.lorvevel.libmmi1562.model.A2dpInfo;
import com.lorvevel.libmmi1562.model.FieldTrialRelatedNV;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;

import java.util.List;

/** Results and device reports of the 1562 MMI manager. */
public interface LorvevelMmiListener {
    void OnRespSuccess(String stage);
    void onResponseTimeout();
    /**
     * The manager passes the stopped stage's name here, not an error text.
     */
    void onStopped(String errorMsg);
    void OnGameModeStateChanged(boolean isOn);
    void OnBattery(byte role, byte bat100_vol);
    void notifyIrOnOff(byte statusGet);
    void notifyCustomResp(byte[] response);
    /**
     * The manager passes the ANC-on answer's status byte as ancIndex; OnAncTurnOff receives the
     * same for the off command.
     */
    void OnAncTurnOn(byte ancIndex);
    void OnPassThrough(byte ancIndex);
    void OnAncTurnOff(byte ancIndex);
    void notifyLeakageDetectionStatus(byte role, byte result, byte[] rfu_data, AgentPartnerEnum agentPartnerEnum);
    void notifyAgentIsRight(boolean rightDeviceAsAgent);
    void notifyPartnerIsExisting(boolean existence);
    void notifyAncStatus(byte ancIndex, short gain);
    void notifyGameModeState(byte state);
    void notifyGetPassThruGain(short gain);
    void notifySetAncPassThruGain(short gain);
    void notifyReadAncNv(byte[] rfuBuf);
    /**
     * exist is false and index is 0xFF when the VA index NV came back empty.
     */
    void notifyGetVaIndex(byte role, boolean exist, byte index);
    void notifySetVaIndex(byte role, boolean exist);
    void notifyGetKeyMap(byte role, boolean status, List<LorvevelGestureInfo> info_list);
    void notifySetKeyMap(byte role, boolean status);
    void notifyReloadNv(byte role, boolean status);
    void notifyFwInfo(byte role, String VID, String PID);
    void notifyFwVersion(byte role, String fwVer);
    void notifyDeviceName(byte role, boolean status, boolean isDefault, String name);
    void notifySetDeviceName(byte role, boolean status);
    /**
     * type is a report id from a 0x2C81 notification, with its value byte read unsigned, or
     * MOD_FIND_ME with the find-me set status.
     */
    void notifyUpdateDeviceStatus(int type, int status);
    /**
     * Used for report ids 1 and 2, whose status is a byte[] holding the notification from index 8
     * to the end.
     */
    void notifyUpdateDeviceData(int type, Object status);
    void notifyA2dpInfo(A2dpInfo a2dpInfo);
    void notifySetShareModeStatus(byte status);
    void notifyShareModeState(byte mode);
    void notifyGetAntennaInfo(byte sppRole, AntennaInfo antennaInfo);
    void notifyPairingModeState(byte mode);
    /**
     * Each entry is one 37-byte record [status, address 6, name 30]. count is the number of
     * complete records, which can be below the count the device declared.
     */
    void notifyLinkHistory(int count, List<byte[]> linkDeviceStatus);
    void notifyLinkDeviceStatus(byte oldStatus, byte newStatus, byte[] address, byte[] name);
    void notifyDeviceType(boolean isAwsModel);
    void notifyFieldTrialRelatedNV(byte role, FieldTrialRelatedNV fieldTrialRelatedNV);
}
