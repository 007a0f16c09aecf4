/*
 * Single app-wide bridge to the earbuds: initRepository builds it once, connect opens the SPP
 * link, and onConnected publishes a connection event and asks for every setting. Replies arrive
 * through receiveResponse, which splits them and lets handleReply write each value into
 * DeviceModel while caching the EQ bank and gains that later edits resend. startUpgrade links the
 * upgrade presenter and waits for showDeviceVersionInformation before starting the transfer. The
 * upgrading and upgradeWaitsForLink flags decide which presenter callbacks end the upgrade, and
 * upgradeEnded reports the outcome once.
 */
package jp.melvalia.rubthelamp.wuqi

import android.app.Application
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.net.Uri
import android.util.Log
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin
import jp.melvalia.lib.baristacore.BaristaUpgrade
import jp.melvalia.rubthelamp.data.BatteryLevel
import jp.melvalia.rubthelamp.data.DeviceConnectionEvent
import jp.melvalia.rubthelamp.data.DeviceModel
import jp.melvalia.rubthelamp.data.FirmwareVersion
import per.zhou.bluespp.BluetoothSpp
import java.io.File
import kotlin.math.roundToInt

/**
 * The WuQi earbuds as MainActivity and DeviceListenerService see them: settings go out as custom
 * commands through CustomCommandPresenter, the replies (`[seq][cmd][type][frameSeq][len][payload]`,
 * payload = the value now in force) are written into DeviceModel, and the firmware upgrade runs
 * through UpgradePresenter, whose status reaches DeviceModel.upgradeState.
 */
class WQRepository private constructor(private val app: Application) : WQCustomCommandListener, UpgradeContract.Listener {

    companion object {
        private const val TAG = "WQRepository"
        /**
         * Prefix of firmware paths that name a packaged asset rather than a file.
         */
        private const val ASSET_PREFIX = "file:///android_asset/"

        /** Centre frequency (Hz) given to each EQ band, in band order. */
        private val EQ_FREQUENCIES = intArrayOf(32, 64, 125, 250, 500, 1000, 2000, 4000, 8000, 16000)

        /**
         * Set once by initRepository and never cleared in the shown code; null until then.
         */
        @JvmField
        var instance: WQRepository? = null

        @JvmStatic
        fun getInstance(): WQRepository? = instance

        /** Called on every resume; only the first call builds the repository and the SPP links. */
        fun initRepository(context: Context) {
            if (instance != null) return
            val app = context.applicationContext as Application
            // SPP setup and the broadcast registration happen only on this first call.
            BluetoothSpp.getInstance().initSpp(app)
            BluetoothSpp.getInstance().registerBroadcast()
            instance = WQRepository(app)
        }
    }

    /**
     * Replies from the presenter come back to this object as its WQCustomCommandListener.
     */
    private val presenter = CustomCommandPresenter(app, this)
    private var upgradePresenter: UpgradePresenter? = null
    /**
     * Remembered so a disconnect event can name the device and an upgrade can target it.
     */
    private var device: BluetoothDevice? = null

    // EQ as the device last reported it; a band edit sends the whole set again
    private var eqBank = 0
    private var eqGains = ByteArray(EQ_FREQUENCIES.size)

    /**
     * True from startUpgrade until upgradeEnded, which uses it to report only once per upgrade.
     */
    private var upgrading = false
    /**
     * True after startUpgrade until the device reports its versions; while set, a failed connect
     * ends the upgrade.
     */
    private var upgradeWaitsForLink = false

    fun connect(device: BluetoothDevice) {
        this.device = device
        BluetoothModeSpp.shared.setUUID(BluetoothMode.FUNCTION_TYPE_OTA)
        // Callbacks in order: connected, disconnected, failed; onConnected may run once per
        // channel.
        BluetoothModeSpp.shared.connect(device, { onConnected(device) }, { onDisconnected() }, { onConnectFailed() })
    }

    fun disconnect() {
        BluetoothModeSpp.shared.disConnect()
        // Called here as well as from the link callback; the isGAIASessionOpened check in
        // onDisconnected sends the disconnect event only once.
        onDisconnected()
    }

    /** Called once per channel, so the reads go out again once the second channel is up. */
    private fun onConnected(device: BluetoothDevice) {
        DeviceModel.isConnectingWuqi = false
        // The guard publishes the connected event only for the first channel; a second call only
        // repeats the reads.
        if (!DeviceModel.connectionState.isGAIASessionOpened.value) {
            DeviceModel.connectionState.isGAIASessionOpened.update(true)
            DeviceModel.connectionState.gaiaSubject.onNext(DeviceConnectionEvent(device, true))
        }
        // Each get sends a custom command; the replies land in handleReply.
        presenter.getSerialNumber()
        presenter.getCurrentBattery()
        presenter.getEQParameter()
        presenter.getNoiseControl()
        presenter.getGamingMode()
        presenter.getMultipointMode()
        presenter.getVoicePromptLang()
        presenter.getVoiceGuidanceTone()
        presenter.getTouchControl()
    }

    private fun onDisconnected() {
        DeviceModel.isConnectingWuqi = false
        // Reset and event happen only while a session is marked open.
        if (DeviceModel.connectionState.isGAIASessionOpened.value) {
            DeviceModel.reset()
            device?.let { DeviceModel.connectionState.gaiaSubject.onNext(DeviceConnectionEvent(it, false)) }
        }
    }

    private fun onConnectFailed() {
        Log.w(TAG, "connect failed")
        DeviceModel.isConnectingWuqi = false
    }

    fun getSerialNumber() = presenter.getSerialNumber()

    fun getMultipointMode() = presenter.getMultipointMode()

    fun setMultipointMode(mode: Int) = presenter.setMultipointMode(mode)

    fun getNoiseControl() = presenter.getNoiseControl()

    fun setNoiseControl(mode: Int) = presenter.setNoiseControl(mode)

    fun getVoicePromptLang() = presenter.getVoicePromptLang()

    fun setVoicePromptLang(language: Int) = presenter.setVoicePromptLang(language)

    fun getVoiceGuidanceTone() = presenter.getVoiceGuidanceTone()

    fun setVoiceGuidanceTone(mode: Int) = presenter.setVoiceGuidanceTone(mode)

    fun getTouchControl() = presenter.getTouchControl()

    fun setTouchControl(mode: Int) = presenter.setTouchControl(mode)

    fun getGamingMode() = presenter.getGamingMode()

    fun setGamingMode(mode: Int) = presenter.setGamingMode(mode)

    fun getEQParameter() = presenter.getEQParameter()

    fun setEqBank(bank: Int) = presenter.setEqBank(bank)

    /** Gains go to the device as signed whole dB. */
    fun setEQParameter(band: Int, gain: Double) {
        // roundToInt rounds half up, e.g. 2.5 gives 3 and -2.5 gives -2; band must be a valid
        // index of eqGains.
        eqGains[band] = gain.roundToInt().toByte()
        // The whole gain set goes out, so bands not edited keep the values last reported by the
        // device, or 0 if none were.
        presenter.setEQParameter(eqBank, eqBank, eqGains)
    }

    fun setEQParamList(gains: List<Double>) {
        // Replaces the cached set; its size follows the list, not the number of EQ frequencies.
        eqGains = ByteArray(gains.size) { gains[it].roundToInt().toByte() }
        presenter.setEQParameter(eqBank, eqBank, eqGains)
    }

    /** One read may hold several replies; each is `[seq][cmd][type][frameSeq][len][payload]`. */
    override fun receiveResponse(response: ByteArray?) {
        val data = response ?: return
        var offset = 0
        // Needs the 5 header bytes; a shorter leftover at the end is ignored.
        while (offset + 5 <= data.size) {
            // end is clamped to the data size: a length byte of 6 at offset 0 of a 9-byte read
            // gives payload bytes 5 to 8 only.
            val end = minOf(offset + 5 + (data[offset + 4].toInt() and 0xFF), data.size)
            // data[offset + 1] is the command byte; sequence, type and frame sequence are not
            // checked.
            handleReply(data[offset + 1], data.copyOfRange(offset + 5, end))
            offset = end
        }
    }

    private fun handleReply(command: Byte, payload: ByteArray) {
        // Empty payloads are dropped, so value below always exists.
        if (payload.isEmpty()) return
        // Unsigned first payload byte, which most settings use as the value in force.
        val value = payload[0].toInt() and 0xFF
        when (command) {
            // The whole payload is taken as ASCII text.
            WQCustomCommand.COMMAND_GET_SERIALNUMBER ->
                DeviceModel.staticInfo.serialNumber.update(String(payload, Charsets.US_ASCII))
            WQCustomCommand.COMMAND_GET_EQ_PARAMETER, WQCustomCommand.COMMAND_SET_EQ_PARAMETER -> updateEq(payload)
            WQCustomCommand.COMMAND_GET_NOISE_CONTROL, WQCustomCommand.COMMAND_SET_NOISE_CONTROL -> {
                // Any nonzero mode counts as noise control on; the raw mode is stored too.
                DeviceModel.dynamicInfo.ancState.update(value != 0)
                DeviceModel.dynamicInfo.ancMode.update(value)
                // Only a set reply raises hearThroughModeEvent; reads never do.
                if (command == WQCustomCommand.COMMAND_SET_NOISE_CONTROL) {
                    DeviceModel.dynamicInfo.hearThroughModeEvent.onNext(true)
                }
            }
            WQCustomCommand.COMMAND_GET_GAMING_MODE, WQCustomCommand.COMMAND_SET_GAMING_MODE ->
                DeviceModel.configuration.gamingMode.update(value != 0)
            WQCustomCommand.COMMAND_GET_MULTIPOINT_MODE, WQCustomCommand.COMMAND_SET_MULTIPOINT_MODE ->
                DeviceModel.connectionState.isMultiPointEnabled.onNext(value != 0)
            WQCustomCommand.COMMAND_GET_VOICE_PROMPT_LANG, WQCustomCommand.COMMAND_SET_VOICE_PROMPT_LANG -> {
                // An unknown language value leaves the stored one unchanged.
                FinalCustomCommandPlugin.VoicePromptLanguage.findByValue(value)?.let {
                    DeviceModel.dynamicInfo.voicePromptLanguage.update(it)
                }
                if (command == WQCustomCommand.COMMAND_SET_VOICE_PROMPT_LANG) {
                    DeviceModel.dynamicInfo.setVoicePromptLanguageEvent.onNext(true)
                }
            }
            WQCustomCommand.COMMAND_GET_VOICE_GUIDANCE_TONE, WQCustomCommand.COMMAND_SET_VOICE_GUIDANCE_TONE ->
                DeviceModel.dynamicInfo.voicePromptSystemSound.update(value != 0)
            WQCustomCommand.COMMAND_GET_TOUCH_CONTROL, WQCustomCommand.COMMAND_SET_TOUCH_CONTROL ->
                FinalCustomCommandPlugin.TouchOperationMode.findByValue(value)?.let {
                    DeviceModel.configuration.touchOperationMode.update(it)
                }
            // Battery needs two payload bytes; value and the second byte make the BatteryLevel.
            WQCustomCommand.COMMAND_GET_CURRENT_BATTERY ->
                if (payload.size >= 2) {
                    DeviceModel.dynamicInfo.batteryLevel.update(BatteryLevel(value, payload[1].toInt() and 0xFF))
                }
            WQCustomCommand.COMMAND_GET_EQ_BANK, WQCustomCommand.COMMAND_SET_EQ_BANK -> {
                // Cached so the next EQ edit goes to this bank.
                eqBank = value
                DeviceModel.configuration.changeEqBank(value)
            }
        }
    }

    /** `[group][bank in use][gain per band, signed dB]`; the bands are shown when the group is in use. */
    private fun updateEq(payload: ByteArray) {
        // Fewer than 2 bytes carry no bank and are ignored.
        if (payload.size < 2) return
        eqBank = payload[1].toInt() and 0xFF
        DeviceModel.configuration.changeEqBank(eqBank)
        // When the group differs from the bank in use, only the bank is updated and the cached
        // gains stay.
        if (payload[0] != payload[1]) return
        // E.g. payload 01 01 03 FE sets bank 1 and shows 32 Hz at +3 dB and 64 Hz at -2 dB; bands
        // beyond the frequency table get 0 Hz.
        eqGains = payload.copyOfRange(2, payload.size)
        eqGains.forEachIndexed { band, gain ->
            DeviceModel.configuration.updateEqBand(band, EQ_FREQUENCIES.getOrElse(band) { 0 }, gain.toDouble())
        }
    }

    /**
     * Connects the upgrade channel; the transfer starts once the device has told its versions.
     * Asset firmware (file:///android_asset/...) is copied to the cache first.
     */
    fun startUpgrade(path: String) {
        // One presenter is kept and reused for later upgrades.
        val presenter = upgradePresenter ?: UpgradePresenter(app, this).also { upgradePresenter = it }
        // Falls back to the address in DeviceModel when connect was never called here.
        UpgradePresenter.bluetoothDevice = device ?: DeviceModel.staticInfo.deviceAddress.value
        upgrading = true
        // Flags are set before connect so link callbacks arriving while connecting already see an
        // upgrade in progress.
        upgradeWaitsForLink = true
        presenter.connect()
        // The path is null when an asset could not be copied.
        presenter.initUpgradeContext(localFile(path))
    }

    fun cancelUpgrade() {
        upgradePresenter?.cancelUpgrade()
    }

    private fun localFile(path: String): String? {
        if (path.startsWith(ASSET_PREFIX)) {
            // Fixed cache name, so each asset upgrade overwrites the previous copy.
            val file = File(app.cacheDir, "wuqi_upgrade.bin")
            return try {
                app.assets.open(path.removePrefix(ASSET_PREFIX)).use { input ->
                    file.outputStream().use { input.copyTo(it) }
                }
                file.path
            } catch (e: Exception) {
                Log.e(TAG, "firmware asset $path: $e")
                null
            }
        }
        return if (path.startsWith("file://")) Uri.parse(path).path else path
    }

    private fun upgradeEnded(success: Boolean) {
        // Only the first end of an upgrade reports; later failure callbacks do nothing.
        if (!upgrading) return
        upgrading = false
        upgradeWaitsForLink = false
        val state = DeviceModel.upgradeState
        if (success) {
            // Success sends the transfer-complete confirmation before finish; both outcomes then
            // reset the state to NONE and progress to 0.
            state.requestConfirmationSubject.onNext(BaristaUpgrade.Confirmation.TRANSFER_COMPLETE)
            state.finishSubject.onNext(Unit)
        } else {
            state.abortSubject.onNext(Unit)
        }
        state.state.update(BaristaUpgrade.State.NONE)
        state.progress.update(Pair(0f, 0))
    }

    override fun attachContext(): Context = app

    /**
     * The presenter's request to turn Bluetooth on ends any running upgrade as failed.
     */
    override fun showOpenBlueToothDeviceView() = upgradeEnded(false)

    override fun showConnectingView() {}

    override fun showConnectSuccessView() {}

    /** Once linked, a failed reconnect is retried by ChangeDeviceState, which ends the upgrade if it gives up. */
    override fun showConnectFailView() {
        onConnectFailed()
        if (upgradeWaitsForLink) upgradeEnded(false)
    }

    /** The upgrade presenter holds the link callback while it is connected. */
    override fun showDisConnectedView() {
        // Ends a running upgrade as failed before the model reset; with no upgrade it only resets.
        upgradeEnded(false)
        onDisconnected()
    }

    override fun showDeviceInformation(deviceInfo: Array<String?>?) {}

    override fun showSettingMtuSuccess(deviceMtu: Int) {}

    override fun showSettingMtuFail(fail: String) {}

    override fun hideMtuView() {}

    /** Versions come as "X.YY" integers, e.g. "123" for 1.23; the first is the running one. */
    override fun showDeviceVersionInformation(deviceVersionInfo: Array<String?>) {
        // "123" gives FirmwareVersion(1, 23, 0, "1.23") and "5" gives 0.05; a non-numeric entry is
        // ignored.
        deviceVersionInfo[0]?.toIntOrNull()?.let {
            DeviceModel.staticInfo.applicationVersion.update(
                FirmwareVersion(it / 100, it % 100, 0, String.format("%d.%02d", it / 100, it % 100))
            )
        }
        if (upgradeWaitsForLink) {
            // Cleared first, so a later version report does not start the transfer again.
            upgradeWaitsForLink = false
            // A false result ends the upgrade; true moves the shown state to DATA_TRANSFER.
            if (upgradePresenter?.handleUpgrade() == true) {
                DeviceModel.upgradeState.state.update(BaristaUpgrade.State.DATA_TRANSFER)
            } else {
                upgradeEnded(false)
            }
        }
    }

    override fun showUpgradeWarnView(errorInfo: String) {
        Log.w(TAG, "upgrade: $errorInfo")
    }

    override fun showUpgradeErrorView(errorInfo: String) {
        Log.e(TAG, "upgrade error: $errorInfo")
        upgradeEnded(false)
    }

    /** 200000 ends the upgrade with an error; other codes only inform. */
    override fun showUpgradeStatusDialog(upgradeRate: String, upgradeState: Int) {
        Log.w(TAG, "upgrade status $upgradeState: $upgradeRate")
        if (upgradeState == 200000) upgradeEnded(false)
    }

    /** A rate such as "42%" is the transfer progress; other texts name the step. */
    override fun showUpgradeStatusLoadingView(upgradeRate: String) {
        if (upgradeRate.endsWith("%")) {
            // "42%" gives 42.0; a number that does not parse is skipped.
            upgradeRate.removeSuffix("%").toFloatOrNull()?.let {
                DeviceModel.upgradeState.progress.update(Pair(it, 0))
            }
        }
    }

    override fun showUpgradeFinishView() {}

    /**
     * This is the only call that ends an upgrade as a success.
     */
    override fun showUpgradeSuccessView() = upgradeEnded(true)

    override fun showUpgradeConnectFailView() {}

    override fun showUpgradeTimeInfo(runTimeInfo: Array<Any>) {}
}
