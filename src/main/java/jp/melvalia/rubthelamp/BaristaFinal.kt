/*
 * Static facade over Barista.basics for the device's custom settings. Every method forwards its
 * arguments unchanged and returns Unit, so a get method only starts the request and its value is
 * not returned here. No method keeps state or checks input, which leaves ranges and validity to
 * Barista.basics.
 */
package jp.melvalia.rubthelamp

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin
import jp.melvalia.lib.baristacore.Barista

class BaristaFinal {
    companion object {
        /**
         * Forwards to fetchFactoryReset; the name differs, but nothing else is added.
         */
        fun sendFactoryResetCommand() {
            Barista.basics.fetchFactoryReset()
        }

        fun fetchCurrentBatteryLevel() {
            Barista.basics.fetchCurrentBatteryLevel()
        }

        fun getHearThroughMode() {
            Barista.basics.getHearThroughMode()
        }

        /**
         * Typed with a FinalCustomCommandPlugin enum, so callers can pass only the modes that enum
         * defines; the same holds for the other enum-typed setters.
         */
        fun setHearThroughMode(mode: FinalCustomCommandPlugin.HearThroughMode) {
            Barista.basics.setHearThroughMode(mode)
        }

        fun getVoicePromptLanguage() {
            Barista.basics.getVoicePromptLanguage()
        }

        fun setVoicePromptLanguage(lang: FinalCustomCommandPlugin.VoicePromptLanguage) {
            Barista.basics.setVoicePromptLanguage(lang)
        }

        /**
         * The pattern number is passed as is, and no range is checked here.
         */
        fun setVolumeCurvePattern(value: Int) {
            Barista.basics.setVolumeCurvePattern(value)
        }

        fun getVolumeCurvePattern() {
            Barista.basics.getVolumeCurvePattern()
        }

        /**
         * True and false are passed straight through; what each one selects is decided inside
         * Barista.basics.
         */
        fun setVolumeStepMode(isCustom: Boolean) {
            Barista.basics.setVolumeStepMode(isCustom)
        }

        fun getVolumeStepMode() {
            Barista.basics.getVolumeStepMode()
        }

        fun setVolumeStepUserMode(userMode: FinalCustomCommandPlugin.VolumeStepUserMode) {
            Barista.basics.setVolumeStepUserMode(userMode)
        }

        fun getVolumeStepUserMode() {
            Barista.basics.getVolumeStepUserMode()
        }

        fun getHighDefinitionMode() {
            Barista.basics.getHighDefinitionMode()
        }

        fun setHighDefinitionMode(mode: FinalCustomCommandPlugin.HighDefinitionMode) {
            Barista.basics.setHighDefinitionMode(mode)
        }

        /**
         * Start and stop are separate calls with no tracking here, so calling either one twice
         * makes two calls to Barista.basics.
         */
        fun startPairingMode() {
            Barista.basics.startPairingMode()
        }

        fun stopPairingMode() {
            Barista.basics.stopPairingMode()
        }

        fun getSoundOptimizerMode() {
            Barista.basics.getSoundOptimizerMode()
        }

        fun setSoundOptimizerMode(mode: FinalCustomCommandPlugin.SoundOptimizeMode) {
            Barista.basics.setSoundOptimizerMode(mode)
        }

        fun getTouchOperation() {
            Barista.basics.getTouchOperation()
        }

        fun setTouchOperation(mode: FinalCustomCommandPlugin.TouchOperationMode) {
            Barista.basics.setTouchOperation(mode)
        }

        fun getLEDSetting() {
            Barista.basics.getLEDSetting()
        }

        fun setLEDSetting(mode: FinalCustomCommandPlugin.LEDSetting) {
            Barista.basics.setLEDSetting(mode)
        }

        fun getAutoPowerOff() {
            Barista.basics.getAutoPowerOff()
        }

        fun setAutoPowerOff(mode: FinalCustomCommandPlugin.AutoPowerOffMode) {
            Barista.basics.setAutoPowerOff(mode)
        }

        fun getGuidanceVolume() {
            Barista.basics.getGuidanceVolume()
        }

        fun setGuidanceVolume(mode: FinalCustomCommandPlugin.VoiceGuidanceVolume) {
            Barista.basics.setGuidanceVolume(mode)
        }

        fun getToneSoundVolume() {
            Barista.basics.getToneSoundVolume()
        }

        fun setToneSoundVolume(mode: FinalCustomCommandPlugin.ToneSoundVolume) {
            Barista.basics.setToneSoundVolume(mode)
        }

        fun getSoundOptimizerEnable() {
            Barista.basics.getSoundOptimizerEnable()
        }

        /**
         * Unlike most setters here this takes a plain Int, not a FinalCustomCommandPlugin enum, so
         * any value reaches Barista.basics.
         */
        fun setSoundOptimizerEnable(enable: Int) {
            Barista.basics.setSoundOptimizerEnable(enable)
        }

        fun getNoiseControl() {
            Barista.basics.getNoiseControl()
        }

        fun setNoiseControl(mode: FinalCustomCommandPlugin.NoiseControl) {
            Barista.basics.setNoiseControl(mode)
        }

        /**
         * Together with getDeviceInfo this only asks for data; neither call returns the count or
         * the entries.
         */
        fun getNumberOfDeviceInfo() {
            Barista.basics.getNumberOfDeviceInfo()
        }

        fun getDeviceInfo() {
            Barista.basics.getDeviceInfo()
        }

        /**
         * num is passed unchanged, and whether it is zero-based or one-based is not decided here.
         */
        fun removeDeviceInfo(num: Int) {
            Barista.basics.removeDeviceInfo(num)
        }

        /**
         * Handles num the same way as removeDeviceInfo; disconnect2ndDevice below follows the same
         * pattern.
         */
        fun connect2ndDevice(num: Int) {
            Barista.basics.connect2ndDevice(num)
        }

        fun disconnect2ndDevice(num: Int) {
            Barista.basics.disconnect2ndDevice(num)
        }
    }
}
