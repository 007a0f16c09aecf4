/*
 * Declares the callbacks that a receiver of hearing-aid events implements, in three groups:
 * request outcomes (success, timeout, stop), generic device status and data updates keyed by an
 * int kind, and one callback per hearing-aid setting. LorvevelHaListenerMgr registers
 * implementations by tag and has a dispatcher with the same name for every method here except
 * OnRespSuccess, which it reaches through notifyAppListenersSuccess.
 */
package com.lorvevel.libha;

/**
 * Callback contract for hearing-aid events. Every method is invoked by LorvevelHaListenerMgr on
 * whichever thread calls its notify method, so an implementation that touches UI state must hand
 * off to the right thread itself.
 */
public interface LorvevelHaListener {
    /**
     * Receives the operation string given to notifyAppListenersSuccess, unchanged.
     */
    void OnRespSuccess(String operation);
    void onResponseTimeout();
    /**
     * Every registered listener gets this tag, whatever tag the listener itself was registered
     * under.
     */
    void onStopped(String tag);

    void notifyUpdateDeviceStatus(int kind, int status);
    /**
     * The runtime type of data is not fixed by this signature, so an implementation has to check
     * it before use.
     */
    void notifyUpdateDeviceData(int kind, Object data);

    /**
     * Each setting callback from here on takes the status byte first, and the manager passes the
     * remaining arguments through without parsing them.
     */
    void notifyHearThroughSwitch(byte status, byte targetIndex);
    void notifyHearThroughMode(byte status, byte targetIndex);
    void notifyHaLevelIndex(byte status, byte[] data);
    void notifyHaLevelSyncSwitch(byte status, byte targetIndex);
    void notifyHaLevelModeMaxCount(byte status, byte[] data);
    void notifyHaVolumeIndex(byte status, byte[] data);
    void notifyHaVolumeSyncSwitch(byte status, byte targetIndex);
    void notifyHaModeIndex(byte status, byte targetIndex);
    /**
     * The single byte comes before the array, unlike most other array callbacks, which take only
     * status and data.
     */
    void notifyHaSpecificModeTable(byte status, byte targetIndex, byte[] data);
    void notifyHaAeaSetting(byte status, byte[] data);
    void notifyHaWnrSwitch(byte status, byte targetIndex);
    void notifyHaBeamformingSetting(byte status, byte[] data);
    void notifyHaAfcSetting(byte status, byte[] data);
    void notifyHaInrSetting(byte status, byte[] data);
    void notifyHaUserEQSwitch(byte status, byte EQStatus, byte targetIndex);
    void notifyHaUserEQGain(byte status, byte[] gainTable);
    void notifyHaSpeakerRefTable(byte status, byte[] refTable);
    void notifyHaPuretoneGenerator(byte status, byte[] puretoneGenerator);
    void notifyHaMixModeSetting(byte status, byte[] data);
    void notifyHaTuningModeStatus(byte status, byte targetIndex);
    void notifyHaTestModeSwitch(byte status, byte targetIndex);
    void notifyHaRestoreSetting(byte status, byte targetIndex);
    void notifyHaMute(byte status, byte targetIndex, byte Mute);
    void notifyVividPtAfcSetting(byte status, byte result);
    void notifyVividPtLdnrSetting(byte status, byte result);
    void notifyHaHowlingDetectionSetting(byte status, byte[] data);
    void notifyHaMpoAdjustment(byte status, byte[] data);
    void notifyHaInearDetectionSwitch(byte status, byte on);
    void notifyHaMicControlChannel(byte status, byte MicControlChannel);
    /**
     * channel arrives as its own byte, apart from the frequency array.
     */
    void notifyHaAudiogram(byte status, byte channel, byte[] frequency);
    void notifyHaHearingTestMode(byte status, byte targetIndex);
}
