/*
 * Declares the commands for general headset settings and status: the device info list, factory
 * reset, a second device keyed by a Bluetooth clock, auto power-off, tone and guidance volume,
 * prompt language, noise control, LEDs, touch operation, pairing, volume curve and steps, sound
 * optimizer and high-definition mode. Every method returns Unit, so a get or fetch cannot hand its
 * value back from the call itself. BaristaBasicsListener declares callbacks of matching shape.
 */
package jp.melvalia.lib.baristacore

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin

interface BaristaBasics {
    fun getNumberOfDeviceInfo()
    fun getDeviceInfo()
    fun removeDeviceInfo(deviceIndex: Int)
    fun fetchFactoryReset()
    /**
     * connect2ndDevice and disconnect2ndDevice take the Bluetooth clock as a plain Int, not a
     * BluetoothDevice.
     */
    fun connect2ndDevice(btClock: Int)
    fun disconnect2ndDevice(btClock: Int)
    fun fetchAppVersion()
    fun getAutoPowerOff()
    /**
     * Most setters take an enum nested in FinalCustomCommandPlugin, so only that enum's constants
     * can be passed.
     */
    fun setAutoPowerOff(mode: FinalCustomCommandPlugin.AutoPowerOffMode)
    fun getToneSoundVolume()
    fun setToneSoundVolume(toneVolume: FinalCustomCommandPlugin.ToneSoundVolume)
    fun getVoicePromptLanguage()
    fun setVoicePromptLanguage(language: FinalCustomCommandPlugin.VoicePromptLanguage)
    fun fetchSerialNumber()
    fun subscribeUserActions()
    fun subscribeBatteryLevel()
    fun subscribeBatteryCharged()
    fun subscribeChargerConnection()
    fun fetchCurrentBatteryLevel()
    fun unsubscribeUserActions()
    fun unsubscribeBatteryUpdate()
    fun unsubscribeBatteryCharged()
    fun unsubscribeChargerConnection()
    fun getNoiseControl()
    fun setNoiseControl(mode: FinalCustomCommandPlugin.NoiseControl)
    fun getHearThroughMode()
    fun setHearThroughMode(mode: FinalCustomCommandPlugin.HearThroughMode)
    fun getLEDSetting()
    fun setLEDSetting(mode: FinalCustomCommandPlugin.LEDSetting)
    fun getTouchOperation()
    fun setTouchOperation(operation: FinalCustomCommandPlugin.TouchOperationMode)
    fun stopPairingMode()
    fun startPairingMode()
    fun getVolumeCurvePattern()
    fun setVolumeCurvePattern(curveId: Int)
    fun getVolumeStepMode()
    fun setVolumeStepMode(isCustom: Boolean)
    fun getVolumeStepUserMode()
    fun setVolumeStepUserMode(mode: FinalCustomCommandPlugin.VolumeStepUserMode)
    fun getSoundOptimizerEnable()
    /**
     * Unlike its neighbours, setSoundOptimizerEnable takes a raw Int rather than an enum or
     * Boolean.
     */
    fun setSoundOptimizerEnable(mode: Int)
    fun getSoundOptimizerMode()
    fun setSoundOptimizerMode(mode: FinalCustomCommandPlugin.SoundOptimizeMode)
    fun getHighDefinitionMode()
    fun setHighDefinitionMode(mode: FinalCustomCommandPlugin.HighDefinitionMode)
    fun getGuidanceVolume()
    fun setGuidanceVolume(mode: FinalCustomCommandPlugin.VoiceGuidanceVolume)
}
