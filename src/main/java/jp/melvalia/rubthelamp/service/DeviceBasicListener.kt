/*
 * Turns replies from the Barista basics channel into updates of the shared DeviceModel. Version,
 * product ID and serial number go to staticInfo, while custom-command responses in
 * onFinalCustomCommand go to dynamicInfo, configuration or the sendRequestResponse stream. Setter
 * responses never write the new value themselves: on success they ask BaristaFinal to read the
 * setting back, and the matching getter response then stores it. The model therefore holds only
 * values the device has reported, and each callback also logs under TAG.
 */
package jp.melvalia.rubthelamp.service

import android.content.Context
import android.util.Log

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.FinalCustomCommandSubscriber

import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.rubthelamp.BaristaFinal
import jp.melvalia.rubthelamp.data.BatteryLevel
import jp.melvalia.rubthelamp.data.DeviceModel
import jp.melvalia.rubthelamp.data.FirmwareVersion

class DeviceBasicListener(val context: Context) : Barista.BasicsListener() {
    override fun onGetApplicationVersion(version: String) {
        Log.d(TAG, "onGetApplicationVersion: $version")
        // The raw version string is wrapped in FirmwareVersion before it is stored, so observers
        // of applicationVersion receive the wrapped form rather than the string.
        val firmwareVersion = FirmwareVersion(rawString = version)
        Log.d(TAG, "onGetApplicationVersion update")
        DeviceModel.staticInfo.applicationVersion.update(firmwareVersion)
    }

    override fun onGetCurrentBatteryLevel(level: Int) {
        Log.d(TAG, "onGetCurrentBatteryLevel: $level")
        updateBattery(level)
    }

    override fun onGetProductId(id: Int) {
        Log.d(TAG, "onGetProductId: $id")
        DeviceModel.staticInfo.productId.update(id)
    }

    /**
     * Pushed battery changes take the same path as the one-off read in onGetCurrentBatteryLevel.
     */
    override fun onBatteryLevelUpdate(level: Int) {
        Log.d(TAG, "onBatteryLevelUpdate: $level")
        updateBattery(level)
    }

    override fun onBatteryCharged() {
        Log.d(TAG, "onBatteryCharged")
    }

    override fun onChargerConnection(connected: Boolean) {
        Log.d(TAG, "onChargerConnection: $connected")
    }

    /**
     * Dispatches on the concrete response type, and a type not listed gets only the log line
     * above. Getter branches that use ?: return leave the model untouched when the device sent no
     * value; because nothing follows the when, returning simply ends the call.
     */
    override fun onFinalCustomCommand(response: FinalCustomCommandSubscriber.Response) {
        Log.d(TAG, "onFinalCustomCommand: $response")
        when (response) {
            is FinalCustomCommandSubscriber.GetHearThroughModeResponse -> {
                val mode = response.mode ?: return
                DeviceModel.dynamicInfo.hearThroughMode.update(mode)
            }
            is FinalCustomCommandSubscriber.SetHearThroughModeResponse -> {
                // The outcome, true or false, is emitted before any read-back, so listeners to
                // hearThroughModeEvent learn the result even when the set failed and nothing is
                // re-read.
                DeviceModel.dynamicInfo.hearThroughModeEvent.onNext(response.isOk)
                if (response.isOk) {
                    // The read-back produces a GetHearThroughModeResponse, and the branch above
                    // stores it in hearThroughMode.
                    BaristaFinal.getHearThroughMode()
                }
            }
            is FinalCustomCommandSubscriber.GetVoicePromptLanguageResponse -> {
                val voicePromptLang = response.language ?: return
                DeviceModel.dynamicInfo.voicePromptLanguage.update(voicePromptLang)
            }
            is FinalCustomCommandSubscriber.SetVoicePromptLanguageResponse -> {
                // Follows the hear-through setter pattern: publish the outcome, then on success
                // re-read so that voicePromptLanguage reflects the device.
                DeviceModel.dynamicInfo.setVoicePromptLanguageEvent.onNext(response.isOk)
                if (response.isOk) {
                    BaristaFinal.getVoicePromptLanguage()
                }
            }
            is FinalCustomCommandSubscriber.GetBatteryLevelResponse -> {
                // The left and right levels are used only when the response carries no reason. Any
                // reason yields a default BatteryLevel, so a failed read still pushes an update
                // instead of leaving the previous value in place.
                val batteryLevel = if (response.reason == null) {
                    BatteryLevel(response.leftLevel, response.rightLevel)
                } else {
                    BatteryLevel()
                }
                DeviceModel.dynamicInfo.batteryLevel.update(batteryLevel)
            }
            is FinalCustomCommandSubscriber.GetVolumeStepModeResponse -> {
                val mode = response.mode ?: return
                // Stored as a boolean: true only when the device reports OPTIMIZED, and false for
                // every other mode.
                DeviceModel.configuration.volumeStepMode.update(mode == FinalCustomCommandPlugin.VolumeStepMode.OPTIMIZED)
            }
            is FinalCustomCommandSubscriber.SetVolumeStepModeResponse -> {
                // None of the setter responses from here on emit an event. A failed set is
                // dropped, and the model keeps its last read value.
                if(response.isOk) {
                    BaristaFinal.getVolumeStepMode()
                }
            }
            is FinalCustomCommandSubscriber.GetVolumeCurvePatternResponse -> {
                // Negative volume values are skipped and leave volumeStep unchanged; 0 and above
                // are stored as reported.
                if(response.volume >= 0)
                    DeviceModel.configuration.volumeStep.updateValue(response.volume)
            }
            is FinalCustomCommandSubscriber.SetVolumeCurvePatternResponse -> {
                if(response.isOk) {
                    BaristaFinal.getVolumeCurvePattern()
                }
            }
            is FinalCustomCommandSubscriber.GetVolumeStepUserModeResponse -> {
                // From here through the tone sound volume branch, each getter stores its non-null
                // mode unchanged with updateValue, and each setter re-reads that setting on
                // success.
                val mode = response.mode ?: return
                DeviceModel.configuration.volumeStepUserMode.updateValue(mode)
            }
            is FinalCustomCommandSubscriber.SetVolumeStepUserModeResponse -> {
                if(response.isOk) {
                    BaristaFinal.getVolumeStepUserMode()
                }
            }
            is FinalCustomCommandSubscriber.GetHighDefinitionModeResponse -> {
                val mode = response.mode ?: return
                DeviceModel.configuration.highDefinitionMode.updateValue(mode)
            }
            is FinalCustomCommandSubscriber.SetHighDefinitionModeResponse -> {
                if(response.isOk) {
                    BaristaFinal.getHighDefinitionMode()
                }
            }
            is FinalCustomCommandSubscriber.GetSoundOptimizerModeResponse -> {
                val mode = response.mode ?: return
                DeviceModel.configuration.soundOptimizeMode.updateValue(mode)
            }
            is FinalCustomCommandSubscriber.SetSoundOptimizerModeResponse -> {
                if(response.isOk) {
                    BaristaFinal.getSoundOptimizerMode()
                }
            }
            is FinalCustomCommandSubscriber.GetTouchOperationResponse -> {
                val mode = response.mode ?: return
                DeviceModel.configuration.touchOperationMode.updateValue(mode)
            }
            is FinalCustomCommandSubscriber.SetTouchOperationResponse -> {
                if(response.isOk) {
                    BaristaFinal.getTouchOperation()
                }
            }
            is FinalCustomCommandSubscriber.GetLEDSettingResponse -> {
                val mode = response.mode ?: return
                DeviceModel.configuration.ledSetting.updateValue(mode)
            }
            is FinalCustomCommandSubscriber.SetLEDSettingResponse -> {
                if(response.isOk) {
                    BaristaFinal.getLEDSetting()
                }
            }
            is FinalCustomCommandSubscriber.GetAutoPowerOffResponse -> {
                val mode = response.mode ?: return
                DeviceModel.configuration.autoPowerOffMode.updateValue(mode)
            }
            is FinalCustomCommandSubscriber.SetAutoPowerOffResponse -> {
                if(response.isOk) {
                    BaristaFinal.getAutoPowerOff()
                }
            }
            is FinalCustomCommandSubscriber.GetGuidanceVolumeResponse -> {
                val mode = response.mode ?: return
                DeviceModel.configuration.voiceGuidanceVolume.updateValue(mode)
            }
            is FinalCustomCommandSubscriber.SetGuidanceVolumeResponse -> {
                if(response.isOk) {
                    BaristaFinal.getGuidanceVolume()
                }
            }
            is FinalCustomCommandSubscriber.GetToneSoundVolumeResponse -> {
                val mode = response.mode ?: return
                DeviceModel.configuration.toneSoundVolume.updateValue(mode)
            }
            is FinalCustomCommandSubscriber.SetToneSoundVolumeResponse -> {
                if(response.isOk) {
                    BaristaFinal.getToneSoundVolume()
                }
            }
            is FinalCustomCommandSubscriber.GetSoundOptimizerEnableResponse -> {
                DeviceModel.configuration.soundOptimizeEnable.updateValue(response.enable)
            }
            is FinalCustomCommandSubscriber.SetSoundOptimizerEnableResponse -> {
                if(response.isOk) {
                    BaristaFinal.getSoundOptimizerEnable()
                }
            }
            is FinalCustomCommandSubscriber.GetNoiseControlResponse -> {
                val mode = response.mode ?: return
                // ancState becomes true only when the mode's value is exactly 1; any other value,
                // including 0, stores false.
                DeviceModel.dynamicInfo.ancState.updateValue(mode.value == 1)
            }
            is FinalCustomCommandSubscriber.SetNoiseControlResponse -> {
                if(response.isOk) {
                    BaristaFinal.getNoiseControl()
                }
            }
            is FinalCustomCommandSubscriber.GetNumberOfDeviceInfoResponse -> {
                // The device count and the per-device info arrive as separate responses and are
                // stored in separate fields, multiPointDeviceNum and multiPointDeviceInfo.
                DeviceModel.dynamicInfo.multiPointDeviceNum.updateValue(response.numberOfDeviceInfo)
            }
            is FinalCustomCommandSubscriber.GetDeviceInfoResponse -> {
                DeviceModel.dynamicInfo.multiPointDeviceInfo.updateValue(response.deviceInfo)
            }
            is FinalCustomCommandSubscriber.RemoveDeviceInfoResponse -> {
                Log.d(TAG, "RemoveDeviceInfoResponse: $response")
                // One sendRequestResponse stream receives the outcome of the remove, connect,
                // disconnect and both pairing commands. A subscriber therefore sees only success
                // or failure and must track for itself which request is pending; isOk maps
                // directly to the emitted boolean.
                if(response.isOk) {
                    DeviceModel.sendRequestResponse.onNext(true)
                }
                else {
                    DeviceModel.sendRequestResponse.onNext(false)
                }
            }
            is FinalCustomCommandSubscriber.Connect2ndDeviceResponse -> {
                Log.d(TAG, "Connect2ndDeviceResponse: $response")
                if(response.isOk) {
                    DeviceModel.sendRequestResponse.onNext(true)
                }
                else {
                    DeviceModel.sendRequestResponse.onNext(false)
                }
            }
            is FinalCustomCommandSubscriber.Disconnect2ndDeviceResponse -> {
                Log.d(TAG, "Disconnect2ndDeviceResponse: $response")
                if(response.isOk) {
                    DeviceModel.sendRequestResponse.onNext(true)
                }
                else {
                    DeviceModel.sendRequestResponse.onNext(false)
                }
            }
            is FinalCustomCommandSubscriber.StartPairingResponse -> {
                Log.d(TAG, "StartPairingResponse: $response")
                if(response.isOk) {
                    DeviceModel.sendRequestResponse.onNext(true)
                }
                else {
                    DeviceModel.sendRequestResponse.onNext(false)
                }
            }
            is FinalCustomCommandSubscriber.StopPairingResponse -> {
                Log.d(TAG, "StopPairingResponse: $response")
                if(response.isOk) {
                    DeviceModel.sendRequestResponse.onNext(true)
                }
                else {
                    DeviceModel.sendRequestResponse.onNext(false)
                }
            }
        }
    }

    override fun onGetSerialNumber(serialNumber: String) {
        Log.d(TAG, "onGetSerialNumber: $serialNumber")
        DeviceModel.staticInfo.serialNumber.update(serialNumber)
    }

    private fun updateBattery(batteryVoltage: Int) {
    }

    override fun onDeviceInfoNotification(payload: ByteArray) {
        Log.d(TAG, "onDeviceInfoNotification: $payload")
        // Only the first payload byte is forwarded, sign-extended to Int, so a byte 0xFF arrives
        // as -1. An empty payload throws ArrayIndexOutOfBoundsException.
        DeviceModel.changeDeviceInfoNotification.onNext(payload[0].toInt())
    }

    companion object {
        private const val TAG = "DeviceBasicListener"
    }
}
