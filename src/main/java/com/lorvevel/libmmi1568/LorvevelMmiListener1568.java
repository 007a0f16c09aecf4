/*
 * Callbacks through which LorvevelMmiMgr1568 reports module read and write results, stage outcomes
 * and unsolicited device reports to its listeners.
 */
package com.lorvevel.libmmi1568;

/** Results and device reports of the 1568 MMI manager. */
public interface LorvevelMmiListener1568 {
    void notifyAdvancedPassthroughOnOff(byte onOff);
    void notifyAutoPowerOffStatus(byte status, int interval);
    void notifyGameChatMixRatio(byte value);
    void notifyGameMicVolume(byte value);
    void notifyLeAudioState(byte state);
    void notifySetAutoPowerOffStatus(byte status);
    void notifySetShareModeStatus(byte status);
    void notifyShareModeState(byte status);
    void notifySidetoneLevel(short level);
    void notifySidetoneState(byte onOff);
    void OnRespSuccess(String stageName);
    void onStopped(String stageName);
    void onResponseTimeout();
    void notifyIrOnOff(byte onOff);
    void notifyTouchOnOff(byte onOff);
    void notifyReadAncNv(byte[] data);
    /**
     * moduleId is the reported module plus 200, so module 7 arrives as 207, and data is the report
     * byte.
     */
    void notifyUpdateDeviceStatus(int moduleId, int data);
    void notifyUpdateDeviceData(int moduleId, Object data);
}
