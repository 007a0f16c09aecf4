/*
 * Bridges the Galvozo earbud SDK and the app's DeviceModel in both directions. initRepository
 * creates the singleton, prepares DeviceRepository, ScannerRepository and OtaService, and
 * registers permanent observers on the device's LiveData values; each observer decodes a raw value
 * and pushes it into DeviceModel fields and subjects. Instance methods wrap get and set request
 * objects and pass them down the chain sendRequestAndWaitSuccess, sendRequest,
 * sendRequestExpectAllSuccess, sendRequestAndRefetch, sendRawRequest to DeviceRepository's comm
 * manager. After a request with one of nine listed command codes completes, a follow-up get is
 * sent so the observers publish the device's current value. Firmware upgrades run through
 * OtaService, whose listener mirrors progress and outcome into DeviceModel.upgradeState.
 */
package jp.melvalia.rubthelamp.galvozo

import android.content.Context
import android.util.Log
import com.galvozo.devicemanager.DeviceCommManager
import com.galvozo.devicemanager.DeviceManagerApi
import com.galvozo.devicemanager.cmd.Request
import com.galvozo.devicemanager.cmd.request.GetASMRRequest
import com.galvozo.devicemanager.cmd.request.GetEqPresetRequest
import com.galvozo.devicemanager.cmd.request.GetGuidanceVolumeRequest
import com.galvozo.devicemanager.cmd.request.GetMultiPointRequest
import com.galvozo.devicemanager.cmd.request.GetPromptVolumeRequest
import com.galvozo.devicemanager.cmd.request.GetSerialNumberRequest
import com.galvozo.devicemanager.cmd.request.GetSleepModeRequest
import com.galvozo.devicemanager.cmd.request.GetUiOperationRequest
import com.galvozo.devicemanager.cmd.request.GetVoicePromptRequest
import com.galvozo.devicemanager.cmd.request.GetVolumeStepRequest
import com.galvozo.devicemanager.cmd.request.SetASMRRequest
import com.galvozo.devicemanager.cmd.request.SetEqPresetRequest
import com.galvozo.devicemanager.cmd.request.SetGuidanceVolumeRequest
import com.galvozo.devicemanager.cmd.request.SetMultiPointRequest
import com.galvozo.devicemanager.cmd.request.SetPromptPlayRequest
import com.galvozo.devicemanager.cmd.request.SetSleepModeRequest
import com.galvozo.devicemanager.cmd.request.SetUiOperationRequest
import com.galvozo.devicemanager.cmd.request.SetVoicePromptRequest
import com.galvozo.devicemanager.cmd.request.SetVolumeStepRequest
import com.galvozo.devicemanager.models.DevicePower
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.EarbudPosition
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin
import jp.melvalia.lib.baristacore.BaristaUpgrade
import jp.melvalia.rubthelamp.data.BatteryLevel
import jp.melvalia.rubthelamp.data.DeviceConnectionEvent
import jp.melvalia.rubthelamp.data.DeviceModel
import jp.melvalia.rubthelamp.data.FirmwareVersion
import jp.melvalia.rubthelamp.data.ProductInfo
import timber.log.Timber

class GalvozoRepository {
    /**
     * An instance property, so the companion's handlers reach it through instance!!, which
     * requires initRepository to have run first.
     */
    val TAG = "GalvozoRepository"

    companion object {
        /**
         * Exposed as a plain static field to Java callers; it stays null until initRepository
         * runs.
         */
        @JvmField
        var instance: GalvozoRepository? = null

        fun getInstance() = instance

        /**
         * Only the first call does any work; later calls return at once, so observers are never
         * registered twice. instance is assigned before any observer is attached because the
         * handlers dereference instance!!.TAG, and observeForever can deliver a value that is
         * already set at once.
         */
        fun initRepository(context: Context) {
            if (instance == null) {
                instance = GalvozoRepository()

                val api = DeviceManagerApi(context)
                // Must run before the getInstance calls below, which read the repository this
                // creates; the same api object is shared with ScannerRepository.
                DeviceRepository.prepare(
                    context,
                    api,
                    DefaultDeviceCommManager()
                )
                // observeForever has no lifecycle owner, so these observers stay attached for the
                // life of the process and feed every later device value into DeviceModel.
                DeviceRepository.getInstance().deviceConnectionState.observeForever {
                    onDeviceConnectionStateChanged(
                        it
                    )
                }
                DeviceRepository.getInstance().devicePower.observeForever { onReceiveDevicePower(it) }
                DeviceRepository.getInstance().deviceFirmwareVersion.observeForever {
                    onReceiveFirmwareVersion(
                        it
                    )
                }
                DeviceRepository.getInstance().serialNumber.observeForever {
                    onReceiveSerialNumber(
                        it
                    )
                }
                DeviceRepository.getInstance().volumeStepPattern.observeForever {
                    onReceiveVolumeStepPattern(
                        it
                    )
                }
                DeviceRepository.getInstance().asmrMode.observeForever { onReceiveASMRMode(it) }
                DeviceRepository.getInstance().voicePrompt.observeForever { onReceiveVoicePrompt(it) }
                DeviceRepository.getInstance().uiOperation.observeForever { onReceiveUiOperation(it) }
                DeviceRepository.getInstance().sleepMode.observeForever { onReceiveSleepMode(it) }
                DeviceRepository.getInstance().promptVolume.observeForever { onReceivePromptVolume(it) }
                DeviceRepository.getInstance().eqPreset.observeForever { onReceiveEqPreset(it) }
                DeviceRepository.getInstance().guidanceVolume.observeForever { onReceiveGuidanceVolume(it) }
                DeviceRepository.getInstance().multiPointMode.observeForever { onReceiveMultiPointMode(it) }

                ScannerRepository.prepare(
                    context,
                    api
                )

                OtaService.prepare()
            }
        }

        fun onDeviceConnectionStateChanged(state: Int?) {
            if (state != null) {
                Log.d(
                    "GalvozoRepository",
                    "onDeviceConnectionStateChanged: ${DeviceRepository.getConnectionStateName(state)}"
                )
                // STATE_DISCONNECTED clears the model and marks the GAIA session closed.
                // STATE_CONNECTING to STATE_AUTHENTICATING change nothing here.
                if (state == DeviceCommManager.STATE_DISCONNECTED) {
                    DeviceModel.staticInfo.model.update(ProductInfo.Unknown)
                    DeviceModel.reset()
                    DeviceModel.connectionState.isGAIASessionOpened.update(false)
                } else if (DeviceCommManager.STATE_CONNECTING == state) {

                } else if (DeviceCommManager.STATE_CONNECTED == state) {
                } else if (DeviceCommManager.STATE_DISCOVERING_SERVICES == state) {
                } else if (DeviceCommManager.STATE_ENABLING_NOTIFICATIONS == state) {

                } else if (DeviceCommManager.STATE_AUTHENTICATING == state) {
                } else if (DeviceCommManager.STATE_READY == state) {
                    // STATE_READY opens the session and publishes the active device. It assumes
                    // activeDevice is set, otherwise this throws.
                    DeviceModel.connectionState.isGAIASessionOpened.update(true)

                    val device =
                        DeviceRepository.getInstance().activeDevice.value!!.device
                    // The beacon names the product; ZE500 and KDT3000 have lookups of their own.
                    val beacon = DeviceRepository.getInstance().activeDevice.value!!.beacon
                    when {
                        // Brand is checked before product, so a beacon carrying the KDT brand id
                        // is treated as KDT3000 even if its product id matches ZE500.
                        beacon.brandId.toInt() == BuildConfig.KDT_BRAND_ID -> DeviceModel.staticInfo.setDeviceKDT3000(device)
                        beacon.productId.toInt() == BuildConfig.PRODUCT_ID_ZE500 -> DeviceModel.staticInfo.setDeviceZE500ASMR(device)
                        else -> DeviceModel.staticInfo.setDevice(device)
                    }
                    // Emitted only after staticInfo has been filled in, so subscribers reacting to
                    // the connection event can read the device model.
                    DeviceModel.connectionState.gaiaSubject.onNext(
                        DeviceConnectionEvent(
                            device,
                            true
                        )
                    )
                }
            }
        }

        // バッテリー情報_更新Callback
        private fun onReceiveDevicePower(power: DevicePower?) {
            if (power != null) {
                // Left and right power are read separately so the combination of charging flag and
                // level can decide which earbud is primary below.
                val batteryLevelLeft = power.leftSidePower.powerLevel
                val chargingLeft = power.leftSidePower.isCharging
                val batteryLevelRight = power.rightSidePower.powerLevel
                val chargingRight = power.rightSidePower.isCharging

                Log.d(
                    instance!!.TAG,
                    "onReceiveDevicePower: left=${batteryLevelLeft}, right=${batteryLevelRight}"
                )

                DeviceModel.dynamicInfo.batteryLevel.update(
                    BatteryLevel(
                        batteryLevelLeft,
                        batteryLevelRight
                    )
                )

                // 左右の充電状態と残量から主側イヤホンの位置を判定する
                if (!(!chargingLeft && batteryLevelLeft != 0 ||
                            chargingRight && batteryLevelRight == 0)
                ) {
                    DeviceModel.connectionState.primaryEarbudPosition.onNext(EarbudPosition.RIGHT)
                    DeviceModel.connectionState.secondEarbudConnected.onNext(false)
                } else if (!(chargingLeft && batteryLevelLeft == 0 ||
                            !chargingRight && batteryLevelRight != 0)
                ) {
                    DeviceModel.connectionState.primaryEarbudPosition.onNext(EarbudPosition.LEFT)
                    DeviceModel.connectionState.secondEarbudConnected.onNext(false)
                } else {
                    DeviceModel.connectionState.secondEarbudConnected.onNext(true)
                }

                val batteryLevelCase = power.casePower.powerLevel
                val chargingCase = power.casePower.isCharging

            }
        }

        private fun onReceiveFirmwareVersion(version: Int?) {
            // The version is packed one field per byte, with the top byte ignored. Example:
            // 0x010203 gives major 1, minor 2, patch 3 and the string "1.2.3".
            Log.d(instance!!.TAG, "version: $version")
            if (version != null) {
                val major = (version shr 16) and 0xFF
                val minor = (version shr 8) and 0xFF
                val patch = version and 0xFF
                val firmwareStr = "${major}.${minor}.${patch}"
                val firmware = FirmwareVersion(
                    major, minor, patch, firmwareStr,
                )
                Log.d(instance!!.TAG, "onReceiveFirmwareVersion: $firmwareStr")
                DeviceModel.staticInfo.applicationVersion.update(firmware)
            }
        }

        private fun onReceiveSerialNumber(number: ByteArray?) {
            if (number == null) return
            Log.d(instance!!.TAG, "onReceiveSerialNumber: ${number.contentToString()}")
            var serialNumber = ""
            for (i in number.indices) {
                // Each byte becomes two hex digits and only the second, low-nibble digit is kept.
                // Example: 0x3A yields "3A", then "A". Negative bytes still format as two digits,
                // e.g. -1 as "FF".
                val hex = String.format("%02X", number[i])
                serialNumber += hex.drop(0x1) // 下位4ビットの桁のみ使用
            }
            // Keeps the last 12 digits, one per byte from the last 12 bytes, so the input must
            // carry at least 12 bytes or substring throws.
            serialNumber = serialNumber.substring(serialNumber.length - 12)
            DeviceModel.staticInfo.serialNumber.update(serialNumber)
        }

        private fun onReceiveVolumeStepPattern(pattern: Byte?) {
            if (pattern != null) {
                Log.d(instance!!.TAG, "onReceiveVolumeStepPattern: $pattern")
                DeviceModel.configuration.volumeStepPattern.update(pattern.toInt())
            }
        }

        private fun onReceiveASMRMode(mode: Byte?) {
            if (mode != null) {
                Log.d(instance!!.TAG, "onReceiveASMRMode: $mode")
                // Only 0x01 means on; every other byte, including 0x02, is stored as off.
                DeviceModel.configuration.asmrMode.update(mode == 0x01.toByte())
            }
        }

        private fun onReceiveVoicePrompt(prompt: Byte?) {
            if (prompt == null) return
            Log.d(instance!!.TAG, "onReceiveVoicePrompt: $prompt")
            // A byte with no matching language returns early, so the model keeps its previous
            // language.
            val value =
                FinalCustomCommandPlugin.VoicePromptLanguage.findByValue(prompt.toInt()) ?: return
            DeviceModel.dynamicInfo.voicePromptLanguage.update(value)
        }

        private fun onReceiveUiOperation(mode: Byte?) {
            if (mode == null) return
            Log.d(instance!!.TAG, "onReceiveUiOperation: $mode")
            DeviceModel.configuration.uiOperation.update(mode.toInt())
        }

        private fun onReceiveSleepMode(mode: ByteArray?) {
            if (mode == null) return
            Log.d(instance!!.TAG, "onReceiveSleepMode: ${mode.contentToString()}")
            val modeList = mutableListOf<Int>()
            // Bytes are widened as signed values, so 0xC8 arrives in the list as -56.
            for (i in mode.indices) {
                modeList.add(mode[i].toInt())
            }
            DeviceModel.configuration.sleepMode.update(modeList)
        }

        private fun onReceivePromptVolume(level: Byte?) {
            if (level == null) return
            Log.d(instance!!.TAG, "onReceivePromptVolume: $level")
            DeviceModel.configuration.promptVolume.update(level.toInt())
        }

        private fun onReceiveEqPreset(preset: Byte?) {
            if (preset != null) {
                Log.d(instance!!.TAG, "onReceiveEqPreset: $preset")
                DeviceModel.configuration.eqPreset.update(preset.toInt())
            }
        }

        private fun onReceiveGuidanceVolume(volume: Byte?) {
            if (volume != null) {
                Log.d(instance!!.TAG, "onReceiveGuidanceVolume: $volume")

                // Device byte 3 means OFF; any other byte b maps to enum value b + 1 and must have
                // a match, or !! throws. Example: byte 1 gives value 2, the inverse of
                // setGuidanceVolume, which turns 2 into byte 1.
                val value =
                    if (volume == 0x03.toByte()) FinalCustomCommandPlugin.VoiceGuidanceVolume.OFF else FinalCustomCommandPlugin.VoiceGuidanceVolume.findByValue(
                        volume + 1
                    )!!
                DeviceModel.configuration.voiceGuidanceVolume.updateValue(value)
            }
        }

        private fun onReceiveMultiPointMode(mode: Byte?) {
            if (mode == null) return
            Log.d(instance!!.TAG, "onReceiveMultiPointMode: $mode")
            // Only 0x01 enables multipoint; any other byte publishes false.
            if (mode == 0x01.toByte()) {
                DeviceModel.connectionState.isMultiPointEnabled.onNext(true)
            } else {
                DeviceModel.connectionState.isMultiPointEnabled.onNext(false)
            }
        }
    }

    fun disconnect() {
        DeviceRepository.getInstance().disconnect()
    }

    fun getSerialNumber() {
        // Every get and set here passes a null callback, so the outcome is only logged; the read
        // values reach DeviceModel through the observers registered in initRepository.
        sendRequestAndWaitSuccess(GetSerialNumberRequest(), null)
    }

    fun getVoiceGuidanceLanguage() {
        sendRequestAndWaitSuccess(GetVoicePromptRequest(), null)
    }

    fun setVoiceGuidanceLanguage(mode: Int) {
        // toByte keeps the low 8 bits, so mode 200 is sent as -56 and 256 as 0.
        sendRequestAndWaitSuccess(SetVoicePromptRequest(mode.toByte()), null)
    }

    fun getVolumeStepMode() {
        sendRequestAndWaitSuccess(GetVolumeStepRequest(), null)
    }

    fun setVolumeStepMode(mode: Int) {
        sendRequestAndWaitSuccess(SetVolumeStepRequest(mode.toByte()), null)
    }

    fun getAsmrMode() {
        sendRequestAndWaitSuccess(GetASMRRequest(), null)
    }

    fun setAsmrMode(mode: Boolean) {
        // true is sent as 0x01 and false as 0x00, the same encoding onReceiveASMRMode decodes.
        val value = if (mode) byteArrayOf(0x01.toByte()) else byteArrayOf(0x00.toByte())
        sendRequestAndWaitSuccess(SetASMRRequest(value[0]), null)
    }

    fun getUIOperation() {
        sendRequestAndWaitSuccess(GetUiOperationRequest(), null)
    }

    fun setUIOperation(mode: Int) {
        sendRequestAndWaitSuccess(SetUiOperationRequest(mode.toByte()), null)
    }

    fun getSleepMode() {
        sendRequestAndWaitSuccess(GetSleepModeRequest(), null)
    }

    fun setSleepMode(mode: Int, time: Int, volume: Int) {
        // The payload order is mode, time, volume, one byte each, each truncated to its low 8
        // bits.
        sendRequestAndWaitSuccess(
            SetSleepModeRequest(
                byteArrayOf(
                    mode.toByte(),
                    time.toByte(),
                    volume.toByte()
                )
            ), null
        )
    }

    fun setPromptPlay(prompt: Int, volume: Int) {
        // The bytes go out as volume then prompt, the reverse of the parameter order.
        sendRequestAndWaitSuccess(
            SetPromptPlayRequest(
                byteArrayOf(
                    volume.toByte(),
                    prompt.toByte()
                )
            ), null
        )
    }

    fun getPromptVolume() {
        sendRequestAndWaitSuccess(GetPromptVolumeRequest(), null)
    }

    fun getEqPreset() {
        sendRequestAndWaitSuccess(GetEqPresetRequest(), null)
    }

    fun setEqPreset(mode: Int) {
        sendRequestAndWaitSuccess(SetEqPresetRequest(mode.toByte()), null)
    }

    fun getGuidanceVolume() {
        sendRequestAndWaitSuccess(GetGuidanceVolumeRequest(), null)
    }

    fun setGuidanceVolume(mode: Int) {
        // UI value 0 is sent as byte 3, the device's OFF code; any other mode m is sent as m - 1.
        // Example: mode 1 sends byte 0.
        sendRequestAndWaitSuccess(
            SetGuidanceVolumeRequest(
                if (mode == 0) 0x03.toByte() else (mode - 1).toByte()
            ), null
        )
    }

    fun getMultiPointMode() {
        sendRequestAndWaitSuccess(GetMultiPointRequest(), null)
    }

    fun setMultiPointMode(mode: Int) {
        sendRequestAndWaitSuccess(
            SetMultiPointRequest(
                mode.toByte()
            ), null
        )
    }


    fun startUpgrade(filePath: String) {
        // initialize runs before the listener is attached and the transfer starts, and the
        // listener is set before startUpdate so events raised by the transfer reach the model.
        OtaService.getInstance().initialize()
        OtaService.getInstance().setListener(otaServiceListener)
        OtaService.getInstance().startUpdate(filePath)
    }

    fun abortUpgrade() {
        OtaService.getInstance().abort()
    }

    private fun sendRequestAndWaitSuccess(request: Request, callback: RequestOutcomeCallback?) {
        startWaitingResponse()
        // The wrapper callback logs the result and then forwards it to the optional caller
        // callback; a timeout is forwarded through onTimeout instead of onComplete.
        sendRequest(request, object : RequestOutcomeCallback {
            override fun onComplete(result: Boolean) {
                Log.d(TAG, "sendRequest result = $result")
                stopWaitingResponse()
                callback?.onComplete(result)
            }

            override fun onTimeout() {
                Timber.w("Request timeout")
                stopWaitingResponse()
                callback?.onTimeout()
            }
        })
    }

    fun sendRequest(request: Request, callback: RequestOutcomeCallback) {
        sendRequestExpectAllSuccess(request, callback)
    }

    fun sendRequestExpectAllSuccess(request: Request, callback: RequestOutcomeCallback) {
        sendRequestAndRefetch(request, callback)
    }

    /**
     * True only if every entry succeeded; an empty map has no failures and so returns true.
     */
    private fun checkIfResponseAllSuccess(results: Map<Byte, Boolean>): Boolean {
        for (entry in results.entries) {
            if (!entry.value) {
                return false
            }
        }
        return true
    }

    fun sendRequestAndRefetch(
        request: Request,
        callback: RequestOutcomeCallback
    ) {
        sendRawRequest(request, object : DeviceCommManager.RequestCallback {
            override fun onComplete(req: Request, result: Any) {
                // A Boolean result is forwarded as is, and a map of per-item results is collapsed
                // to one flag. A result of any other type reaches neither callback, though the
                // follow-up get below still runs.
                if (result is Boolean) {
                    callback.onComplete(result)
                } else if (result is Map<*, *>) {
                    val allSuccess = checkIfResponseAllSuccess(result as Map<Byte, Boolean>)
                    callback.onComplete(allSuccess)
                }

                // 設定コマンド完了後に現在値を再取得する
                when (req.command.toInt()) {
                    57 -> getVolumeStepMode()
                    59 -> getAsmrMode()
                    61 -> getVoiceGuidanceLanguage()
                    63 -> getUIOperation()
                    67 -> getSleepMode()
                    68 -> getPromptVolume()
                    71 -> getEqPreset()
                    73 -> getGuidanceVolume()
                    81 -> getMultiPointMode()
                }
            }

            override fun onTimeout(req: Request) {
                callback.onTimeout()
            }
        })
    }

    fun sendRawRequest(
        request: Request,
        requestCallback: DeviceCommManager.RequestCallback
    ) {
        // All traffic ends here on DeviceRepository's shared comm manager, so
        // DeviceRepository.prepare must have run.
        DeviceRepository.getInstance().deviceCommManager.sendRequest(request, requestCallback)
    }

    private fun startWaitingResponse() {

    }

    private fun stopWaitingResponse() {

    }

    //Callback for OTA
    private val otaServiceListener: OtaService.ServiceListener =
        object : OtaService.ServiceListener {
            override fun onOtaStart() {
                DeviceModel.upgradeState.state.update(BaristaUpgrade.State.DATA_TRANSFER)
            }

            override fun onOtaContinue() {}
            override fun onOtaPause() {}
            override fun onOtaProgress(progress: Int) {
                // Progress is stored as a float in the first slot of the pair, with the second
                // slot always 0.
                DeviceModel.upgradeState.progress.update(Pair(progress.toFloat(), 0))
            }

            override fun onOtaError(errorCode: Int) {
                // Listeners are told of the abort before the state and progress reset to NONE and
                // 0, the same reset onOtaFinish performs.
                DeviceModel.upgradeState.abortSubject.onNext(Unit)
                DeviceModel.upgradeState.state.update(BaristaUpgrade.State.NONE)
                DeviceModel.upgradeState.progress.update(Pair(0.toFloat(), 0))
            }

            override fun onOtaFinish() {
                // The confirmation and finish events are emitted before the reset, so subscribers
                // still see the DATA_TRANSFER state while handling them.
                DeviceModel.upgradeState.requestConfirmationSubject.onNext(BaristaUpgrade.Confirmation.TRANSFER_COMPLETE)
                DeviceModel.upgradeState.finishSubject.onNext(Unit)
                DeviceModel.upgradeState.state.update(BaristaUpgrade.State.NONE)
                DeviceModel.upgradeState.progress.update(Pair(0.toFloat(), 0))
            }
        }
}
