/*
 * Lists the calls that the device control of every chip family offers.
 * LorvevelSDK.getLorvevelDeviceControl picks the class for the reported chip and returns it under
 * this type. dispatch casts the same object to SDKBaseControl to run queued flows. Each call takes
 * the listener that receives its outcome through onRead or onChanged.
 */
package com.lorvevel.sdk.api.control;

import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.message.LorvevelNvkeyInfo;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;

import java.util.List;

/** The device controls of every chip family offer these calls; each result goes to the listener passed in. */
public interface LorvevelDeviceControl {
    /** The chip family's MMI manager. */
    Object getLorvevelMmiMgr();

    /**
     * The implementations inherit SDKBaseControl's version: null and repeated listeners are
     * ignored. A registered listener hears every read and push, not only those of calls it made.
     */
    void registerGlobalListener(LorvevelDeviceListener listener);

    void getAdaptiveEqDetectionRuntimeStatus(LorvevelDeviceListener listener);
    void getAdaptiveEqDetectionStatus(LorvevelDeviceListener listener);
    void getAdaptiveEqInfo(LorvevelDeviceListener listener);
    void getAdaptiveEqOutOfEarDetectionStatus(LorvevelDeviceListener listener);
    void getAdaptiveEqSuspendUpdateStatus(LorvevelDeviceListener listener);
    void getAdvancedPassthroughStatus(LorvevelDeviceListener listener);
    void getAncSetting(LorvevelDeviceListener listener);
    void getAudioFeatureCapability(LorvevelDeviceListener listener);
    void getAutoPlayPauseStatus(LorvevelDeviceListener listener);
    void getAutoPowerOffStatus(LorvevelDeviceListener listener);
    void getBatteryInfo(LorvevelDeviceListener listener);
    void getDeviceInfo(LorvevelDeviceListener listener);
    void getEarCanalCompensationStatus(LorvevelDeviceListener listener);
    void getEnvironmentDetectionInfo(LorvevelDeviceListener listener);
    void getEnvironmentDetectionStatus(LorvevelDeviceListener listener);
    void getFindMyBuds(LorvevelDeviceListener listener);
    void getFullAdaptiveAncPerformance(int type, LorvevelDeviceListener listener);
    void getFullAdaptiveAncStatus(LorvevelDeviceListener listener);
    void getGameChatMixRatio(LorvevelDeviceListener listener);
    void getGameMicVolume(LorvevelDeviceListener listener);
    /**
     * gestureid selects one gesture; resetGestureStatus takes the same kind of id, while
     * setGestureStatus writes a whole list in one call.
     */
    void getGestureStatus(int gestureid, LorvevelDeviceListener listener);
    void getLeAudioBisState(LorvevelDeviceListener listener);
    void getLinkHistory(LorvevelDeviceListener listener);
    void getMultiAIStatus(LorvevelDeviceListener listener);
    /**
     * key is a Java short, so an id of 0x8000 or above must be passed with a cast and arrives
     * negative; for example, (short) 0x8001 is -32767.
     */
    void getNvkeyInfo(boolean isNv, short key, LorvevelDeviceListener listener);
    void getPairingModeState(LorvevelDeviceListener listener);
    void getRunningOTAInfo(LorvevelDeviceListener listener);
    void getSealingStatus(LorvevelDeviceListener listener);
    void getSealingStatusWithMusic(String filePath, LorvevelDeviceListener listener);
    void getShareModeState(LorvevelDeviceListener listener);
    void getSidetoneState(LorvevelDeviceListener listener);
    void getSmartSwitchStatus(LorvevelDeviceListener listener);
    void getTouchStatus(LorvevelDeviceListener listener);
    void getTwsConnectStatus(LorvevelDeviceListener listener);
    void getWindDetectionStatus(LorvevelDeviceListener listener);
    void getWindInfo(LorvevelDeviceListener listener);
    void playLeAudioBisSubGroup(LorvevelLeAudioSubGroup subGroup, LorvevelDeviceListener listener);
    void resetGestureStatus(int gestureid, LorvevelDeviceListener listener);
    void resetLeAudioBis(LorvevelDeviceListener listener);
    void restoreAncUserTriggerCoef(LorvevelDeviceListener listener);
    void resumeDsp(boolean isDspDump, LorvevelDeviceListener listener);
    void scanLeAudioBroadcastSource(int scan_state, LorvevelDeviceListener listener);
    void selectLeAudioBroadcastSource(LorvevelLeAudioBroadcastSource broadcastSource, LorvevelDeviceListener listener);
    void sendCustomCommand(LorvevelCmdSettings settings, LorvevelDeviceListener listener);
    void setAdaptiveEqDetectionStatus(int status, LorvevelDeviceListener listener);
    void setAdaptiveEqOutOfEarDetectionStatus(int status, LorvevelDeviceListener listener);
    void setAdaptiveEqSuspendedUpdateStatus(int status, LorvevelDeviceListener listener);
    void setAdvancedPassthroughStatus(int status, LorvevelDeviceListener listener);
    /**
     * The saveOrNot argument is passed apart from LorvevelAncSettings, which has its own saveOrNot
     * field; the two are separate values.
     */
    void setAncSetting(LorvevelAncSettings ancSettings, boolean saveOrNot, LorvevelDeviceListener listener);
    void setAutoPlayPauseStatus(boolean enableOrNot, LorvevelDeviceListener listener);
    void setAutoPowerOffStatus(int powerOffInterval, LorvevelDeviceListener listener);
    void setDeviceLink(byte[] data, int op, LorvevelDeviceListener listener);
    void setDeviceName(String deviceName, LorvevelDeviceListener listener);
    void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo info, LorvevelDeviceListener listener);
    void setEnvironmentDetectionStatus(int status, LorvevelDeviceListener listener);
    void setFindMyBuds(int targetDeviceChannel, int behavior, LorvevelDeviceListener listener);
    void setFullAdaptiveAncStatus(int status, LorvevelFullAdaptiveAncInfo info, LorvevelDeviceListener listener);
    void setGameChatMixRatio(int value, LorvevelDeviceListener listener);
    void setGameMicVolume(int value, LorvevelDeviceListener listener);
    void setGestureStatus(List<LorvevelGestureSettings> gestureList, LorvevelDeviceListener listener);
    /**
     * The broadcast code is passed as raw bytes, not as a string.
     */
    void setLeAudioBroadcastCode(byte[] broadcastcode, LorvevelDeviceListener listener);
    void setMultiAIStatus(int multiAiIndex, LorvevelDeviceListener listener);
    /**
     * Writes the key described by the info object; getNvkeyInfo reads one by its short key.
     */
    void setNvkeyInfo(LorvevelNvkeyInfo info, LorvevelDeviceListener listener);
    void setPairingModeState(int state, LorvevelDeviceListener listener);
    /**
     * The gain is a double, like the gain fields of LorvevelAncSettings.
     */
    void setPureAncGain(double gain, LorvevelDeviceListener listener);
    /**
     * sharemode is a signed Java byte, so values above 127 need a cast and arrive negative.
     */
    void setShareMode(byte sharemode,LorvevelDeviceListener listener);
    void setSidetoneState(LorvevelSidetoneInfo info,LorvevelDeviceListener listener);
    void setSmartSwitchStatus(int status, LorvevelDeviceListener listener);
    void setTouchStatus(int status, LorvevelDeviceListener listener);
    void setWindDetectionStatus(int status, LorvevelDeviceListener listener);
    void startAncUserTrigger(LorvevelAncUserTriggerSettings setting, LorvevelDeviceListener listener);
    void stopAncUserTrigger(LorvevelDeviceListener listener);
    void stopLeAudioBis(LorvevelDeviceListener listener);
    void suspendDsp(boolean isDspDump, LorvevelDeviceListener listener);
    void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings setting, LorvevelDeviceListener listener);
}
