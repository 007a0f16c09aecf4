/*
 * Wraps the Lorvevel SDK as one shared repository that connects a Bluetooth device over SPP, reads
 * its state and sends changes back to it. requestLorvevelConnection registers
 * lorvevelConnectListener, starts the connection and stores the linker and target address that
 * getHost needs. When CONNECTED arrives, setupLorvevelDeviceInfo registers the push listener and
 * issues the SDK reads; outside a firmware upgrade it also reads EQ and ANC, adds the raw host
 * listener and queries the firmware version. Raw vendor commands leave through sendCustomCommand,
 * and hostDataListener matches the first eight bytes of each reply against the response headers;
 * after a set reply it sends the matching get again. SDK replies land in the listener objects,
 * which hand results to UI functions through coroutines on the main dispatcher, so those updates
 * run later and in launch order.
 */
package jp.melvalia.rubthelamp.lorvevel

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.util.Log

import com.lorvevel.liblinker.LorvevelLinker
import com.lorvevel.liblinker.constant.UuidTable
import com.lorvevel.liblinker.host.AbstractHost
import com.lorvevel.liblinker.host.HostDataListener
import com.lorvevel.liblinker.host.TxScheduler
import com.lorvevel.liblinker.model.GattLinkParam
import com.lorvevel.liblinker.model.LinkParam
import com.lorvevel.liblinker.model.SppLinkParam
import com.lorvevel.liblogger.LorvevelLogger
import com.lorvevel.sdk.LorvevelConnector
import com.lorvevel.sdk.LorvevelSDK
import com.lorvevel.sdk.api.control.LorvevelDeviceControl
import com.lorvevel.sdk.api.control.LorvevelDeviceListener
import com.lorvevel.sdk.api.device.LorvevelDevice
import com.lorvevel.sdk.api.message.LorvevelAdaptiveEqInfo
import com.lorvevel.sdk.api.message.LorvevelAncSettings
import com.lorvevel.sdk.api.message.LorvevelBaseMsg
import com.lorvevel.sdk.api.message.LorvevelDeviceInfoMsg
import com.lorvevel.sdk.api.message.LorvevelEQPayload
import com.lorvevel.sdk.api.message.LorvevelEQSettings
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl
import com.lorvevel.sdk.api.ota.FotaInfo
import com.lorvevel.sdk.api.ota.FotaSettings
import com.lorvevel.sdk.api.utils.LorvevelAncMode
import com.lorvevel.sdk.api.utils.LorvevelEQBandType
import com.lorvevel.sdk.api.utils.LorvevelMessageID
import com.lorvevel.sdk.api.utils.LorvevelStatusCode
import com.lorvevel.sdk.api.utils.ConnectionProtocol
import com.lorvevel.sdk.api.utils.ConnectionUUID
import com.lorvevel.sdk.api.utils.FotaStatus
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.BandInfo
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.Filter
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin

import java.util.LinkedList
import java.util.UUID

import kotlin.jvm.internal.Ref

import jp.melvalia.rubthelamp.data.BatteryLevel
import jp.melvalia.rubthelamp.data.DeviceModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Instances are meant to come from initRepository, which also sets mContext and initialises the
 * SDK. The listener objects below are fields, so each one is the same object every time it is
 * registered, unregistered or passed to an SDK call.
 */
class LorvevelRepository {
    /**
     * onServiceConnected, onServiceError and onServiceDisconnected are called directly from
     * lorvevelConnectListener.onStatusChanged. They run on whatever thread the SDK delivers status
     * changes on, not on the main thread.
     */
    interface LorvevelListener {
        fun onServiceConnected(device: BluetoothDevice)
        fun onServiceError(error: String)
        fun onServiceDisconnected(device: BluetoothDevice)
        fun onEqGainsObtained(value: List<Double>)

        fun onSerialNumberObtained(value: String)
        fun onControlSettingsObtained(value: String)
        fun onFirmwareVersionObtained(value: String)
        fun onBatteryLevelObtained(value: BatteryLevel)
    }

    /**
     * Set only by initRepository, right after construction. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context
    /**
     * Also serves as the key for addHostDataListener and removeHostDataListener, so adding and
     * removing the raw packet listener pair up by this string.
     */
    internal val TAG = "LorvevelRepository"

    var gLogger: LorvevelLogger = LorvevelLogger.getInstance()

    /**
     * Written by both saveLinkParam overloads together with mTargetPhy and mTargetAddr, so the
     * three always describe the same link.
     */
    private var mLinkParam: LinkParam? = null
    private var mTargetPhy: ConnectionProtocol? = ConnectionProtocol.PROTOCOL_UNKNOWN
    /**
     * getHost needs both this linker and mTargetAddr; requestLorvevelConnection sets the linker
     * first and the address afterwards through saveLinkParam.
     */
    private var mLorvevelLinker: LorvevelLinker? = null
    private var mTargetAddr: String? = null

    /**
     * Sent unchanged by getSerialNumber. Its reply begins with one of the two headers below, and
     * hostDataListener uses that header to choose how many payload bytes to read.
     */
    val getSerialNumberCommand = byteArrayOf(
        0x05, 0x5A, 0x06, 0x00, 0x00, 0x0A, 0x02, 0xF4.toByte(), 0x30, 0x00
    )

    /**
     * Header of the serial reply whose payload is the 16 bytes at indexes 8 to 23.
     */
    val getSerialNumber16Res = byteArrayOf(
        0x05, 0x5B, 0x14, 0x00, 0x00, 0x0A, 0x10, 0x00
    )

    /**
     * Header of the serial reply whose payload is the 19 bytes at indexes 8 to 26.
     */
    val getSerialNumber19Res = byteArrayOf(
        0x05, 0x5B, 0x17, 0x00, 0x00, 0x0A, 0x13, 0x00
    )

    /**
     * Each get command below is sent unchanged. Each set command has one value byte appended by
     * its setter. Each Res array is the eight-byte header that the matching reply starts with, and
     * the reply's value sits at index 8.
     */
    val getVoicePromptSysCommand = byteArrayOf(
        0x05, 0x5A, 0x04, 0x00, 0x31, 0x30, 0x01, 0x01
    )
    val getVoicePromptSysRes = byteArrayOf(
        0x05, 0x5B, 0x05, 0x00, 0x31, 0x30, 0x01, 0x01
    )
    /**
     * The set commands hold only eight bytes here. The setters append a ninth value byte with the
     * plus operator, which builds a new array and leaves this one unchanged.
     */
    val setVoicePromptSysCommand = byteArrayOf(
        0x05, 0x5A, 0x05, 0x00, 0x31, 0x30, 0x01, 0x00
    )
    val setVoicePromptSysRes = byteArrayOf(
        0x05, 0x5B, 0x05, 0x00, 0x31, 0x30, 0x01, 0x00
    )
    val getVoiceGuidanceLanguageCommand = byteArrayOf(
        0x05, 0x5A, 0x04, 0x00, 0x31, 0x30, 0x02, 0x01
    )
    val getVoiceGuidanceLanguageRes = byteArrayOf(
        0x05, 0x5B, 0x05, 0x00, 0x31, 0x30, 0x02, 0x01
    )
    val setVoiceGuidanceLanguageCommand = byteArrayOf(
        0x05, 0x5A, 0x05, 0x00, 0x31, 0x30, 0x02, 0x00
    )
    val setVoiceGuidanceLanguageRes = byteArrayOf(
        0x05, 0x5B, 0x05, 0x00, 0x31, 0x30, 0x02, 0x00
    )
    val getTouchControlCommand = byteArrayOf(
        0x05, 0x5A, 0x04, 0x00, 0x31, 0x30, 0x03, 0x01
    )
    val getTouchControlRes = byteArrayOf(
        0x05, 0x5B, 0x05, 0x00, 0x31, 0x30, 0x03, 0x01
    )
    val setTouchControlCommand = byteArrayOf(
        0x05, 0x5A, 0x05, 0x00, 0x31, 0x30, 0x03, 0x00
    )
    val setTouchControlRes = byteArrayOf(
        0x05, 0x5B, 0x05, 0x00, 0x31, 0x30, 0x03, 0x00
    )
    val getUserPowerOffCommand = byteArrayOf(
        0x05, 0x5A, 0x04, 0x00, 0x31, 0x30, 0x04, 0x01
    )
    val getUserPowerOffRes = byteArrayOf(
        0x05, 0x5B, 0x05, 0x00, 0x31, 0x30, 0x04, 0x01
    )
    val setUserPowerOffCommand = byteArrayOf(
        0x05, 0x5A, 0x05, 0x00, 0x31, 0x30, 0x04, 0x00
    )
    val setUserPowerOffRes = byteArrayOf(
        0x05, 0x5B, 0x05, 0x00, 0x31, 0x30, 0x04, 0x00
    )

    /**
     * Holds a single listener; setListener replaces any earlier one. While it is null, every
     * listener?.call in this class does nothing.
     */
    private var listener: LorvevelListener? = null

    companion object {
        @JvmField
        var instance: LorvevelRepository? = null

        fun getInstance() = instance

        /**
         * The first call creates the repository, stores the context and initialises the SDK with
         * it. Later calls do nothing, so a different context passed later is ignored.
         */
        fun initRepository(context: Context) {
            if (instance == null) {
                instance = LorvevelRepository()
                instance!!.mContext = context
                val lorvevelSDK = LorvevelSDK.getInst()
                lorvevelSDK.init(instance!!.mContext)
            }
        }
    }

    /**
     * Registered by requestLorvevelConnection before connect, so status changes from that
     * connection reach it. It unregisters itself on DISCONNECTED, so each new connection request
     * registers it again.
     */
    private val lorvevelConnectListener: LorvevelConnector.LorvevelConnectionListener =
        object : LorvevelConnector.LorvevelConnectionListener {
            override fun onStatusChanged(status: Int) {
                Log.d(TAG, "onStatusChanged: $status")
                gLogger.d(TAG, "onStatusChanged $status")
                when (status) {
                    LorvevelConnector.INITIALIZATION_FAILED -> {
                        Log.d(TAG, "LorvevelConnector.INITIALIZATION_FAILED")
                        // Errors reach the UI listener only as the constant's name string.
                        // INITIALIZATION_FAILED and CONNECTION_ERROR are the two statuses reported
                        // this way.
                        listener?.onServiceError("LorvevelConnector.INITIALIZATION_FAILED")
                    }
                    // Intermediate states are only logged. The UI learns of a connection only at
                    // CONNECTED.
                    LorvevelConnector.WAITING_CONNECTABLE -> {
                        Log.d(TAG, "LorvevelConnector.WAITING_CONNECTABLE")
                    }
                    LorvevelConnector.CONNECTING -> {
                        Log.d(TAG, "LorvevelConnector.CONNECTING")
                    }
                    LorvevelConnector.CONNECTED -> {
                        Log.d(TAG, "LorvevelConnector.CONNECTED")
                        // Both UI steps are queued on the main thread and run in launch order.
                        // setupLorvevelDeviceInfo runs on the callback thread right away, so it may
                        // start before emitConnectedDevice runs.
                        GlobalScope.launch(Dispatchers.Main) {
                            emitConnectedDevice()
                        }
                        setupLorvevelDeviceInfo()

                        GlobalScope.launch(Dispatchers.Main) {
                            markGaiaSessionOpened()
                        }
                        // This uses the device stored by requestLorvevelConnection. If none was
                        // stored, the listener is not told.
                        connectDevice?.let { listener?.onServiceConnected(it) }
                    }
                    LorvevelConnector.DISCONNECTING -> {
                        Log.d(TAG, "LorvevelConnector.DISCONNECTING")
                    }
                    // releaseListeners runs before unregistering, while mLorvevelLinker and
                    // mTargetAddr still point at the host, so the raw listener can be found and
                    // removed. connectDevice is kept, so onServiceDisconnected gets the device
                    // from the last connection request.
                    LorvevelConnector.DISCONNECTED -> {
                        Log.d(TAG, "LorvevelConnector.DISCONNECTED")
                        GlobalScope.launch(Dispatchers.Main) {
                            resetEqBands()
                        }
                        // The host listener is dropped on disconnect. It is registered again by
                        // setupLorvevelDeviceInfo on the next CONNECTED.
                        releaseListeners()
                        // Inside this object expression, this is the anonymous listener itself,
                        // the same object that requestLorvevelConnection registered.
                        LorvevelSDK.getInst().lorvevelDeviceConnector.unregisterConnectionListener(this)
                        connectDevice?.let { listener?.onServiceDisconnected(it) }
                    }
                    LorvevelConnector.CONNECTION_ERROR -> {
                        Log.d(TAG, "LorvevelConnector.CONNECTION_ERROR")
                        listener?.onServiceError("LorvevelConnector.CONNECTION_ERROR")
                    }
                    else -> Log.d(TAG, "LorvevelConnector.NONE")
                }
            }

            // SDK messages that arrive here are only logged. Replies to SDK reads come through the
            // LorvevelDeviceListener objects passed with each request.
            override fun onDataReceived(lorvevelMessage: LorvevelBaseMsg) {
                Log.d(TAG, "onDataReceived: $lorvevelMessage")
            }
        }

    /**
     * Removes the raw packet listener registered under TAG. With no host it does nothing.
     * startUpgrade calls it too, so raw replies are not parsed during a firmware transfer.
     * startConnectThread adds the listener back only on failure, and setupLorvevelDeviceInfo adds
     * it on the next connect while isUpgrading is false.
     */
    fun releaseListeners() {
        val host: AbstractHost? = getHost()
        if (host != null) {
            host.removeHostDataListener(TAG)
        }
    }

    fun getHost(): AbstractHost? {
        // mLorvevelLinker is set in requestLorvevelConnection. Before that there is no host.
        return mLorvevelLinker?.getHost(mTargetAddr)
    }

    /**
     * The bytes go to the host unchanged. With no linker or no address yet, getHost gives null and
     * the command is dropped without any report.
     */
    fun sendCustomCommand(cmd: ByteArray) {
        val host: AbstractHost? = getHost()
        if (host != null) {
            host.send(cmd)
        }
    }

    /**
     * The reply is parsed in hostDataListener and ends in updateSerialNumber on the main thread.
     */
    fun getSerialNumber() {
        sendCustomCommand(getSerialNumberCommand)
    }

    fun getVoicePromptSystemSound() {
        sendCustomCommand(getVoicePromptSysCommand)
    }

    /**
     * Appends 1 for true and 0 for false. The UI does not change here: the device's set reply
     * makes hostDataListener send a get, and that get's reply updates the UI.
     */
    fun setVoicePromptSystemSound(state: Boolean) {
        sendCustomCommand(setVoicePromptSysCommand + byteArrayOf(if (state) 1 else 0))
    }

    fun getVoiceGuidanceLanguage() {
        sendCustomCommand(getVoiceGuidanceLanguageCommand)
    }

    /**
     * Only 1 is sent as 1; any other value sends 0. For example, lang = 2 sends 0.
     */
    fun setVoiceGuidanceLanguage(lang: Int) {
        val param = if (lang == 1) {
            1
        } else {
            0
        }
        sendCustomCommand(setVoiceGuidanceLanguageCommand + byteArrayOf(param.toByte()))
    }

    fun getTouchControl() {
        sendCustomCommand(getTouchControlCommand)
    }

    /**
     * Same mapping as setVoiceGuidanceLanguage: mode 1 sends 1, and any other mode, such as 2 or
     * -1, sends 0.
     */
    fun setTouchControl(mode: Int) {
        val param = if (mode == 1) {
            1
        } else {
            0
        }
        sendCustomCommand(setTouchControlCommand + byteArrayOf(param.toByte()))
    }

    fun getUserPowerOff() {
        sendCustomCommand(getUserPowerOffCommand)
    }

    /**
     * toByte keeps only the low eight bits of mode. For example, 300 is 0x12C, so the byte sent is
     * 0x2C, which is 44.
     */
    fun setUserPowerOff(mode: Int) {
        sendCustomCommand(setUserPowerOffCommand + byteArrayOf(mode.toByte()))
    }

    fun setListener(listener: LorvevelListener) {
        this.listener = listener
    }

    /**
     * Registered on the host under TAG by setupLorvevelDeviceInfo and by the upgrade-failure path.
     * It returns false for every packet. The eight-byte header is compared through
     * contentToString, which gives the same result as comparing the eight bytes one by one.
     */
    private val hostDataListener: HostDataListener = object : HostDataListener {
        override fun onHostPacketReceived(packet: ByteArray?): Boolean {
            Log.d(TAG, "onHostPacketReceived: $packet")
            // Packets shorter than the eight-byte header are ignored. The branches then read past
            // index 8, so a reply needs its full payload.
            if (packet != null && packet.size >= 8) {
                val commandId = packet.copyOfRange(0, 8)
                if (commandId.contentToString() == getSerialNumber16Res.contentToString()) {
                    // Each payload byte is printed as two hex digits and drop(1) keeps only the
                    // low digit. For example, 0x37 gives "37" and then "7". The 16 digits are then
                    // cut to their last 12 characters, which drops the first 4.
                    val dataBytes = packet.copyOfRange(8, 24)
                    var serialNumberData = ""
                    for (dataByte in dataBytes) {
                        // String.format with %02X on a Byte prints negative bytes as two unsigned
                        // hex digits. For example, 0xC7 gives "C7", so the low digit "7" is kept.
                        serialNumberData += String.format("%02X", dataByte).drop(1)
                    }
                    Log.d(TAG, "responseGetSerialNumber: $serialNumberData")
                    serialNumberData = serialNumberData.substring(serialNumberData.length - 12)
                    GlobalScope.launch(Dispatchers.Main) {
                        updateSerialNumber(serialNumberData)
                    }
                } else if (commandId.contentToString() == getSerialNumber19Res.contentToString()) {
                    // Same digit extraction as the 16-byte reply. Here 19 digits are produced, and
                    // taking the last 12 drops the first 7.
                    val dataBytes = packet.copyOfRange(8, 27)
                    var serialNumberData = ""
                    for (dataByte in dataBytes) {
                        serialNumberData += String.format("%02X", dataByte).drop(1)
                    }
                    Log.d(TAG, "responseGetSerialNumber: $serialNumberData")
                    serialNumberData = serialNumberData.substring(serialNumberData.length - 12)
                    GlobalScope.launch(Dispatchers.Main) {
                        updateSerialNumber(serialNumberData)
                    }
                } else if (commandId.contentToString() == getVoicePromptSysRes.contentToString()) {
                    // Only a value byte of 1 counts as on; 0 and any other value give false.
                    val result = packet[8]
                    Log.d(TAG, "responseGetVoicePromptSystemSound: $result")
                    val data: Boolean = when (result.toInt()) {
                        1 -> true
                        else -> false
                    }
                    GlobalScope.launch(Dispatchers.Main) {
                        updateVoicePromptSystemSound(data)
                    }
                } else if (commandId.contentToString() == setVoicePromptSysRes.contentToString()) {
                    val result = packet[8]
                    Log.d(TAG, "responseSetVoicePromptSystemSound: $result")
                    getVoicePromptSystemSound()
                } else if (commandId.contentToString() == getVoiceGuidanceLanguageRes.contentToString()) {
                    val result = packet[8]
                    Log.d(TAG, "responseGetVoiceGuidance: $result")
                    // If the byte matches no VoicePromptLanguage value, findByValue gives null and
                    // the UI is not updated.
                    val lang = FinalCustomCommandPlugin.VoicePromptLanguage.findByValue(result.toInt())
                    if (lang != null) {
                        GlobalScope.launch(Dispatchers.Main) {
                            updateVoicePromptLanguage(lang)
                        }
                    }
                } else if (commandId.contentToString() == setVoiceGuidanceLanguageRes.contentToString()) {
                    val result = packet[8]
                    Log.d(TAG, "responseSetVoiceGuidance: $result")
                    getVoiceGuidanceLanguage()
                } else if (commandId.contentToString() == getTouchControlRes.contentToString()) {
                    val result = packet[8]
                    Log.d(TAG, "responseGetTouchControl: $result")
                    val data: Boolean = when (result.toInt()) {
                        1 -> true
                        else -> false
                    }
                    GlobalScope.launch(Dispatchers.Main) {
                        updateTouchOperationMode(data)
                    }
                } else if (commandId.contentToString() == setTouchControlRes.contentToString()) {
                    val result = packet[8]
                    Log.d(TAG, "responseSetTouchControl: $result")
                    getTouchControl()
                } else if (commandId.contentToString() == getUserPowerOffRes.contentToString()) {
                    // The raw byte is passed on without mapping, unlike the boolean replies above.
                    val result = packet[8]
                    Log.d(TAG, "responseGetUserPowerOff: $result")
                    GlobalScope.launch(Dispatchers.Main) {
                        updateUserPowerOff(result)
                    }
                } else if (commandId.contentToString() == setUserPowerOffRes.contentToString()) {
                    val result = packet[8]
                    Log.d(TAG, "responseSetUserPowerOff: $result")
                    getUserPowerOff()
                }
            }
            return false
        }

        override fun onHostScheduleTimeout(scheduledData: TxScheduler.ITxScheduledData?) {}
    }

    /**
     * Set by requestLorvevelConnection and not cleared on disconnect. It names the device in
     * onServiceConnected and onServiceDisconnected.
     */
    internal var connectDevice: BluetoothDevice? = null
    /**
     * Kept as a string; getCurrentUUID parses it into a UUID on each call.
     */
    private val CURRENT_UUID = UuidTable.LORVEVEL_SPP_UUID.toString()

    /**
     * Called on each CONNECTED. Each SDK read reports back through the onRead of the listener
     * passed with it. The device info, TWS and battery reads always run. While isUpgrading is
     * true, the EQ read, the ANC read, the raw host listener and the firmware query are skipped,
     * so raw replies stay unparsed until a later connect after the upgrade flag clears.
     */
    private fun setupLorvevelDeviceInfo() {
        val lorvevelDeviceControl: LorvevelDeviceControl =
            LorvevelSDK.getInst().lorvevelDeviceControl
        lorvevelDeviceControl.registerGlobalListener(mUpdateDeviceStatusListener)
        Log.d(TAG, "getDeviceInfo")
        lorvevelDeviceControl.getDeviceInfo(deviceInfoListener)
        Log.d(TAG, "getTwsConnectStatus")
        lorvevelDeviceControl.getTwsConnectStatus(twsConnectStatusListener)
        Log.d(TAG, "getBatteryInfo")
        lorvevelDeviceControl.getBatteryInfo(batteryInfoListener)
        if (!isUpgrading) {
            fetchEq()
            Log.d(TAG, "getAncSetting")
            lorvevelDeviceControl.getAncSetting(ancSettingListener)
            val host: AbstractHost? = getHost()
            if (host != null) {
                host.addHostDataListener(TAG, hostDataListener);
            }
            getFirmwareVersion()
        }
    }

    /**
     * requestDFUInfo returns its answer directly, so this runs on the caller's thread. The result
     * reaches the UI only through applyFirmwareVersion on the main thread.
     */
    fun getFirmwareVersion() {
        val info: FotaInfo? =
            LorvevelSDK.getInst().lorvevelFotaControl.requestDFUInfo(FotaSettings.FotaTargetEnum.Dual)
        // The version string is split on "." and each part is trimmed. No answer, or a version
        // with fewer than four parts, leaves the shown version unchanged.
        val fwVersion = info?.getFwVersion() ?: return
        val tunningVersion = fwVersion.split(".")
        val trimmedArray = tunningVersion.map { it.trim() }
        if (trimmedArray.size < 4) return
        // For "1 . 2 . 0 . 5" the trimmed list is [1, 2, 0, 5] and the log shows 1.2.5, skipping
        // the third part; applyFirmwareVersion receives the whole list.
        Log.d(
            TAG,
            "getFwVersion: " + trimmedArray + ", " + trimmedArray[0] + "." + trimmedArray[1] + "." + trimmedArray[3]
        )
        GlobalScope.launch(Dispatchers.Main) {
            applyFirmwareVersion(trimmedArray)
        }
    }

    /**
     * Registered as the global listener on each connect. It reacts only to successful push
     * messages and matches them by comparing cmdName with the enum constant's string form. A
     * TWS_STATUS push asks for battery info through requestBatteryInfoDelayed. An ANC_STATUS push
     * updates the ANC mode from the first settings entry.
     */
    private val mUpdateDeviceStatusListener: LorvevelDeviceListener = object : LorvevelDeviceListener {
        override fun onChanged(code: LorvevelStatusCode, msg: LorvevelBaseMsg?) {
            gLogger.d(
                TAG,
                "UpdateDeviceStatusListener.onChanged=" + code.getDescription() + ", msg = " + msg?.msgID?.cmdName
            )

            try {
                // If msg is null on a success code, msg!! throws here and the catch below only
                // logs it, so no update happens.
                if (code == LorvevelStatusCode.STATUS_SUCCESS && msg!!.isPush()) {
                    Log.d(
                        TAG,
                        "UpdateDeviceStatusListener: " + "[Push Msg] statusCode = " + code.value + "(" + code.description + ")" + ", msg = " + msg?.msgID?.cmdName
                    )

                    if (msg?.msgID?.cmdName == LorvevelMessageID.TWS_STATUS.toString()) {
                        Log.d(TAG, "UpdateDeviceStatusListener: " + "getBatteryInfo")
                        GlobalScope.launch(Dispatchers.Main) {
                            requestBatteryInfoDelayed(this@LorvevelRepository)
                        }
                    } else if (msg?.msgID?.cmdName == LorvevelMessageID.ANC_STATUS.toString()) {
                        val res: LinkedList<LorvevelAncSettings> =
                            msg.msgContent as LinkedList<LorvevelAncSettings>
                        // filter is an ordinal into UI_ANC_FILTER.values(). An index outside that
                        // array throws, and the catch below logs it.
                        val filter = res[0].filter
                        val ancMode = convertAncMode(
                            LorvevelAncSettings.UI_ANC_FILTER.values()[filter]
                        )
                        GlobalScope.launch(Dispatchers.Main) {
                            updateAncMode(ancMode)
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }
        }

        override fun onRead(code: LorvevelStatusCode, msg: LorvevelBaseMsg?) {}
    }

    /**
     * Reads the first device in the reply, and the second entry when the SDK reports a partner. A
     * message of another class fails the cast, and the catch only logs it.
     */
    private val deviceInfoListener: LorvevelDeviceListener = object : LorvevelDeviceListener {
        override fun onRead(code: LorvevelStatusCode, msg: LorvevelBaseMsg?) {
            Log.d(
                TAG,
                "DeviceInfoListener.onRead=" + code.getDescription() + ", msg = " + msg?.msgID?.cmdName
            )
            try {
                if (code == LorvevelStatusCode.STATUS_SUCCESS) {

                    // The device list is read from the message content, so msg must be a
                    // LorvevelDeviceInfoMsg.
                    val res: LinkedList<LorvevelDevice> =
                        (msg as LorvevelDeviceInfoMsg).msgContent as LinkedList<LorvevelDevice>
                    val result: LorvevelDevice = res[0]
                    if (LorvevelSDK.getInst().isPartnerExisting) {
                        val partnerInfo = res[1]
                        if (partnerInfo.deviceName != null) {
                            val length = partnerInfo.deviceName.length
                        }
                    }
                }
                Log.d(
                    TAG,
                    "getDeviceInfo: " + code.getDescription() + ", msg = " + msg?.msgID?.cmdName
                )
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }
        }

        override fun onChanged(code: LorvevelStatusCode, msg: LorvevelBaseMsg?) {
            Log.d(
                TAG,
                "deviceInfoListener.onChanged=" + code.getDescription() + ", msg = " + msg?.msgID?.cmdName
            )
        }
    }

    /**
     * A successful read is cast to Boolean and logged; other codes are logged with their
     * description.
     */
    private val twsConnectStatusListener: LorvevelDeviceListener = object : LorvevelDeviceListener {
        override fun onRead(code: LorvevelStatusCode, msg: LorvevelBaseMsg?) {
            Log.d(
                TAG,
                "TwsConnectStatusListener.onRead=" + code.getDescription() + ", msg = " + msg?.msgID?.cmdName
            )
            try {
                if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                    val isTwsConnected = msg!!.getMsgContent() as Boolean
                    Log.d(TAG, "isTwsConnected=$isTwsConnected")
                } else {
                    Log.d(
                        TAG,
                        "getTwsConnectStatus: " + code.getDescription() + ", msg = " + msg?.msgID?.cmdName
                    )
                }
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }
        }

        override fun onChanged(code: LorvevelStatusCode, msg: LorvevelBaseMsg?) {
            Log.d(
                TAG,
                "twsConnectStatusListener.onChanged=" + code.getDescription() + ", msg = " + msg?.msgID?.cmdName
            )
        }
    }

    /**
     * Built with this repository and passed to getBatteryInfo in setupLorvevelDeviceInfo.
     */
    internal val batteryInfoListener = BatteryInfoListener(this)

    private val adaptiveEqDetectionStatusListener: LorvevelDeviceListener = object : LorvevelDeviceListener {
        override fun onRead(code: LorvevelStatusCode, msg: LorvevelBaseMsg?) {
            Log.d(
                TAG,
                "AdaptiveEqDetectionStatusListener.onRead=" + code.getDescription()
            )
            try {
                if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                    val isAdaptiveEqDetectionEnabled = msg!!.msgContent as Int
                    val i: Int = isAdaptiveEqDetectionEnabled
                }
                Log.d(TAG, "getAdaptiveEqDetectionStatus: " + code.getDescription())
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }
        }

        override fun onChanged(code: LorvevelStatusCode, msg: LorvevelBaseMsg?) {
            Log.d(
                TAG,
                "AdaptiveEqDetectionStatusListener.onChanged=" + code.getDescription()
            )
            try {
                if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                } else {
                }
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }
        }
    }

    private val adaptiveEqInfoListener: LorvevelDeviceListener = object : LorvevelDeviceListener {
        override fun onRead(code: LorvevelStatusCode, msg: LorvevelBaseMsg?) {
            Log.d(TAG, "AdaptiveEqInfoListener.onRead=" + code.getDescription())
            try {
                if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                    val leftAndRightIndex = msg!!.msgContent as LorvevelAdaptiveEqInfo
                    Log.d(TAG, "leftIndex" + leftAndRightIndex.left)
                    Log.d(TAG, "rightIndex" + leftAndRightIndex.right)
                }
                Log.d(TAG, "getAdaptiveEqInfo: " + code.getDescription())
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }
        }

        override fun onChanged(code: LorvevelStatusCode, msg: LorvevelBaseMsg?) {}
    }

    /**
     * Handles the reply to getAllEQSettings. Entries with status 1 queue setBankForSettings and
     * then changeEqBank, sharing currentBank. The category 101 entry turns into ten bands for
     * applyUserBandsToBank63. After the loop, applyUserBandsToBank runs with whatever bank the
     * queued step stored. If no category 101 entry arrives, or the read fails, ten zero-gain bands
     * go to applyUserBandsToBank0.
     */
    private val getAllEQSettingsListener: LorvevelDeviceListener = object : LorvevelDeviceListener {
        override fun onRead(code: LorvevelStatusCode, msg: LorvevelBaseMsg?) {

            Log.d(
                TAG,
                "GetAllEQSettingsListener.onRead=" + code.getDescription() + ", msg = " + msg?.msgID?.cmdName
            )
            try {
                var isMatched = false
                var eqBandInfoList = emptyList<BandInfo>()
                if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                    val ret = msg!!.msgContent as LinkedList<LorvevelEQSettings>
                    // A shared holder, because the bank is set inside a main-thread coroutine and
                    // read by a later one. Main-dispatcher coroutines run in launch order, so
                    // applyUserBandsToBank sees the value stored by setBankForSettings. With no
                    // status 1 entry the holder keeps its default of 0.
                    val currentBank = Ref.IntRef()

                    for (i in ret.indices) {
                        val lorvevelEQSettings = ret[i]
                        Log.d(TAG, "categoryId: " + lorvevelEQSettings.categoryId)
                        Log.d(TAG, "eqPayload: " + lorvevelEQSettings.eqPayload)
                        // status == 1 marks the current bank; category 101 is bank 63, the others bank 0
                        if (lorvevelEQSettings.status == 1) {
                            GlobalScope.launch(Dispatchers.Main) {
                                setBankForSettings(lorvevelEQSettings, currentBank)
                                DeviceModel.configuration.changeEqBank(currentBank.element)
                            }
                        }
                        if (lorvevelEQSettings.categoryId == 101) {
                            isMatched = true
                            Log.d(
                                TAG,
                                "categoryId: " + lorvevelEQSettings.categoryId + ", eqPayload: " + lorvevelEQSettings.eqPayload?.iirParams
                            )
                            val eqPayload = lorvevelEQSettings.eqPayload
                            if (eqPayload != null) {
                                // Band i uses freqs[i], Q 2.0 and the gain of iirParams[i]. For
                                // example, a gainValue of 3.5f gives band 3 a gain of 3.5.
                                // iirParams needs at least ten EQIDParam entries; a shorter or
                                // different list throws, and the catch only logs it.
                                eqBandInfoList = listOf(
                                    BandInfo(
                                        0,
                                        freqs[0],
                                        2.0,
                                        Filter.PARAMETRIC_EQUALIZER,
                                        (eqPayload.iirParams[0] as LorvevelEQPayload.EQIDParam).gainValue.toDouble()
                                    ),
                                    BandInfo(
                                        1,
                                        freqs[1],
                                        2.0,
                                        Filter.PARAMETRIC_EQUALIZER,
                                        (eqPayload.iirParams[1] as LorvevelEQPayload.EQIDParam).gainValue.toDouble()
                                    ),
                                    BandInfo(
                                        2,
                                        freqs[2],
                                        2.0,
                                        Filter.PARAMETRIC_EQUALIZER,
                                        (eqPayload.iirParams[2] as LorvevelEQPayload.EQIDParam).gainValue.toDouble()
                                    ),
                                    BandInfo(
                                        3,
                                        freqs[3],
                                        2.0,
                                        Filter.PARAMETRIC_EQUALIZER,
                                        (eqPayload.iirParams[3] as LorvevelEQPayload.EQIDParam).gainValue.toDouble()
                                    ),
                                    BandInfo(
                                        4,
                                        freqs[4],
                                        2.0,
                                        Filter.PARAMETRIC_EQUALIZER,
                                        (eqPayload.iirParams[4] as LorvevelEQPayload.EQIDParam).gainValue.toDouble()
                                    ),
                                    BandInfo(
                                        5,
                                        freqs[5],
                                        2.0,
                                        Filter.PARAMETRIC_EQUALIZER,
                                        (eqPayload.iirParams[5] as LorvevelEQPayload.EQIDParam).gainValue.toDouble()
                                    ),
                                    BandInfo(
                                        6,
                                        freqs[6],
                                        2.0,
                                        Filter.PARAMETRIC_EQUALIZER,
                                        (eqPayload.iirParams[6] as LorvevelEQPayload.EQIDParam).gainValue.toDouble()
                                    ),
                                    BandInfo(
                                        7,
                                        freqs[7],
                                        2.0,
                                        Filter.PARAMETRIC_EQUALIZER,
                                        (eqPayload.iirParams[7] as LorvevelEQPayload.EQIDParam).gainValue.toDouble()
                                    ),
                                    BandInfo(
                                        8,
                                        freqs[8],
                                        2.0,
                                        Filter.PARAMETRIC_EQUALIZER,
                                        (eqPayload.iirParams[8] as LorvevelEQPayload.EQIDParam).gainValue.toDouble()
                                    ),
                                    BandInfo(
                                        9,
                                        freqs[9],
                                        2.0,
                                        Filter.PARAMETRIC_EQUALIZER,
                                        (eqPayload.iirParams[9] as LorvevelEQPayload.EQIDParam).gainValue.toDouble()
                                    ),
                                )
                            } else {
                                // A category 101 entry without a payload still counts as matched,
                                // so the flat bands go to bank 63 rather than bank 0.
                                eqBandInfoList = listOf(
                                    BandInfo(0, freqs[0], 2.0, Filter.PARAMETRIC_EQUALIZER, 0.0),
                                    BandInfo(1, freqs[1], 2.0, Filter.PARAMETRIC_EQUALIZER, 0.0),
                                    BandInfo(2, freqs[2], 2.0, Filter.PARAMETRIC_EQUALIZER, 0.0),
                                    BandInfo(3, freqs[3], 2.0, Filter.PARAMETRIC_EQUALIZER, 0.0),
                                    BandInfo(4, freqs[4], 2.0, Filter.PARAMETRIC_EQUALIZER, 0.0),
                                    BandInfo(5, freqs[5], 2.0, Filter.PARAMETRIC_EQUALIZER, 0.0),
                                    BandInfo(6, freqs[6], 2.0, Filter.PARAMETRIC_EQUALIZER, 0.0),
                                    BandInfo(7, freqs[7], 2.0, Filter.PARAMETRIC_EQUALIZER, 0.0),
                                    BandInfo(8, freqs[8], 2.0, Filter.PARAMETRIC_EQUALIZER, 0.0),
                                    BandInfo(9, freqs[9], 2.0, Filter.PARAMETRIC_EQUALIZER, 0.0),
                                )
                            }
                            GlobalScope.launch(Dispatchers.Main) {
                                applyUserBandsToBank63(eqBandInfoList)
                            }
                        }
                    }
                    // Launched after the loop, so it also runs after every coroutine the loop
                    // queued. eqBandInfoList is the last category 101 result, or empty when none
                    // arrived.
                    GlobalScope.launch(Dispatchers.Main) {
                        applyUserBandsToBank(currentBank.element, eqBandInfoList)
                    }
                }
                // isMatched stays false when the read fails or when no entry has category 101.
                // Then a flat ten-band table goes to bank 0.
                if (!isMatched) {
                    val eqBandInfoList = listOf(
                        BandInfo(0, freqs[0], 2.0, Filter.PARAMETRIC_EQUALIZER, 0.0),
                        BandInfo(1, freqs[1], 2.0, Filter.PARAMETRIC_EQUALIZER, 0.0),
                        BandInfo(2, freqs[2], 2.0, Filter.PARAMETRIC_EQUALIZER, 0.0),
                        BandInfo(3, freqs[3], 2.0, Filter.PARAMETRIC_EQUALIZER, 0.0),
                        BandInfo(4, freqs[4], 2.0, Filter.PARAMETRIC_EQUALIZER, 0.0),
                        BandInfo(5, freqs[5], 2.0, Filter.PARAMETRIC_EQUALIZER, 0.0),
                        BandInfo(6, freqs[6], 2.0, Filter.PARAMETRIC_EQUALIZER, 0.0),
                        BandInfo(7, freqs[7], 2.0, Filter.PARAMETRIC_EQUALIZER, 0.0),
                        BandInfo(8, freqs[8], 2.0, Filter.PARAMETRIC_EQUALIZER, 0.0),
                        BandInfo(9, freqs[9], 2.0, Filter.PARAMETRIC_EQUALIZER, 0.0),
                    )
                    GlobalScope.launch(Dispatchers.Main) {
                        applyUserBandsToBank0(eqBandInfoList)
                    }
                }
                Log.d(
                    TAG,
                    "getAllEQSettings: " + code.getDescription() + ", msg = " + msg?.msgID?.cmdName
                )
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }
        }

        override fun onChanged(code: LorvevelStatusCode, msg: LorvevelBaseMsg?) {}
    }

    /**
     * Ten band centre frequencies, each roughly double the one before, indexed like the bands. The
     * same index builds both BandInfo and EQIDParam, so these values define the band layout on
     * both the read and write paths.
     */
    internal val freqs = arrayOf(31, 63, 125, 250, 500, 1000, 2000, 4000, 8000, 16000)

    /**
     * Passed to every setEQSetting call in this class, and the SDK's answer arrives in onChanged.
     * A category 1 entry queues resetEqBankAndLog, and a category 101 entry sends its ten gains to
     * updateEqBands. Entries of any other category are only logged.
     */
    private val setEQSettingsListener: LorvevelDeviceListener = object : LorvevelDeviceListener {
        override fun onRead(code: LorvevelStatusCode, msg: LorvevelBaseMsg?) {}

        override fun onChanged(code: LorvevelStatusCode, msg: LorvevelBaseMsg?) {
            Log.d(
                TAG,
                "SetEQSettingsListener.onChanged=" + code.getDescription() + ", msg = " + msg?.msgID?.cmdName
            )
            try {
                if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                    val eqSettingsList = msg!!.msgContent as LinkedList<LorvevelEQSettings>
                    for (i in eqSettingsList.indices) {
                        val lorvevelEQSettings = eqSettingsList[i]
                        Log.d(
                            TAG,
                            "setEQSettings: " + lorvevelEQSettings.categoryId + ", payloads: " + lorvevelEQSettings.eqPayload + "status: " + lorvevelEQSettings.status
                        )
                        // The current preset is read for each entry only to log it; the branches
                        // below do not use it.
                        val currentBank = DeviceModel.configuration.getCurrentEqBandSet().preset
                        Log.d(TAG, "currentBank: " + currentBank.value)


                        if (lorvevelEQSettings.categoryId == 1) {

                            GlobalScope.launch(Dispatchers.Main) {
                                resetEqBankAndLog(this@LorvevelRepository)
                            }

                        }


                        if (lorvevelEQSettings.categoryId == 101) {
                            Log.d(
                                TAG,
                                "categoryId: " + lorvevelEQSettings.categoryId + ", eqPayload: " + lorvevelEQSettings.eqPayload.iirParams
                            )
                            val eqPayload = lorvevelEQSettings.eqPayload
                            if (eqPayload != null) {
                                Log.d(
                                    TAG,
                                    (eqPayload.getIirParams()
                                        .get(0) as LorvevelEQPayload.EQIDParam).getGainValue().toString() + ", " +
                                            (eqPayload.getIirParams()[1] as LorvevelEQPayload.EQIDParam).getGainValue()
                                                .toString() + ", " +
                                            (eqPayload.getIirParams()[2] as LorvevelEQPayload.EQIDParam).getGainValue()
                                                .toString()
                                )

                                // Same band layout as in getAllEQSettingsListener: freqs[i], Q
                                // 2.0, and the gain of iirParams[i] for band i.
                                val eqBandInfoList = listOf(
                                    BandInfo(
                                        0,
                                        freqs[0],
                                        2.0,
                                        Filter.PARAMETRIC_EQUALIZER,
                                        (eqPayload.getIirParams()
                                            .get(0) as LorvevelEQPayload.EQIDParam).getGainValue().toDouble()
                                    ),
                                    BandInfo(
                                        1,
                                        freqs[1],
                                        2.0,
                                        Filter.PARAMETRIC_EQUALIZER,
                                        (eqPayload.getIirParams()
                                            .get(1) as LorvevelEQPayload.EQIDParam).getGainValue().toDouble()
                                    ),
                                    BandInfo(
                                        2,
                                        freqs[2],
                                        2.0,
                                        Filter.PARAMETRIC_EQUALIZER,
                                        (eqPayload.getIirParams()
                                            .get(2) as LorvevelEQPayload.EQIDParam).getGainValue().toDouble()
                                    ),
                                    BandInfo(
                                        3,
                                        freqs[3],
                                        2.0,
                                        Filter.PARAMETRIC_EQUALIZER,
                                        (eqPayload.getIirParams()
                                            .get(3) as LorvevelEQPayload.EQIDParam).getGainValue().toDouble()
                                    ),
                                    BandInfo(
                                        4,
                                        freqs[4],
                                        2.0,
                                        Filter.PARAMETRIC_EQUALIZER,
                                        (eqPayload.getIirParams()
                                            .get(4) as LorvevelEQPayload.EQIDParam).getGainValue().toDouble()
                                    ),
                                    BandInfo(
                                        5,
                                        freqs[5],
                                        2.0,
                                        Filter.PARAMETRIC_EQUALIZER,
                                        (eqPayload.getIirParams()
                                            .get(5) as LorvevelEQPayload.EQIDParam).getGainValue().toDouble()
                                    ),
                                    BandInfo(
                                        6,
                                        freqs[6],
                                        2.0,
                                        Filter.PARAMETRIC_EQUALIZER,
                                        (eqPayload.getIirParams()
                                            .get(6) as LorvevelEQPayload.EQIDParam).getGainValue().toDouble()
                                    ),
                                    BandInfo(
                                        7,
                                        freqs[7],
                                        2.0,
                                        Filter.PARAMETRIC_EQUALIZER,
                                        (eqPayload.getIirParams()
                                            .get(7) as LorvevelEQPayload.EQIDParam).getGainValue().toDouble()
                                    ),
                                    BandInfo(
                                        8,
                                        freqs[8],
                                        2.0,
                                        Filter.PARAMETRIC_EQUALIZER,
                                        (eqPayload.getIirParams()
                                            .get(8) as LorvevelEQPayload.EQIDParam).getGainValue().toDouble()
                                    ),
                                    BandInfo(
                                        9,
                                        freqs[9],
                                        2.0,
                                        Filter.PARAMETRIC_EQUALIZER,
                                        (eqPayload.getIirParams()
                                            .get(9) as LorvevelEQPayload.EQIDParam).getGainValue().toDouble()
                                    )
                                )


                                GlobalScope.launch(Dispatchers.Main) {
                                    updateEqBands(eqBandInfoList)
                                }

                            }
                        }
                    }
                }
                Log.d(
                    TAG,
                    "setEQSettings: " + code.getDescription() + ", msg = " + msg?.msgID?.cmdName
                )
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }
        }
    }

    /**
     * Set by startUpgrade, and cleared on FOTA success, cancel, low battery, any other failure
     * status, and a failed start. STARTED and REBOOT leave it set. setupLorvevelDeviceInfo reads
     * it to skip the EQ, ANC, raw listener and firmware steps.
     */
    private var isUpgrading = false

    /**
     * Only sets toneFilterUpdatingStatus to 1 in the local configuration. No request is sent to
     * the device here.
     */
    fun fetchEqState() {
        DeviceModel.configuration.toneFilterUpdatingStatus.update(1)
    }

    /**
     * fetchEq and getEqBank send the same request with the same listener, so both lead to the same
     * UI updates.
     */
    fun fetchEq() {
        Log.d(TAG, "getAllEQSettings")
        LorvevelSDK.getInst().lorvevelEQControl.getAllEQSettings(getAllEQSettingsListener);
    }

    fun getEqBank() {
        val lorvevelEQControl = LorvevelSDK.getInst().lorvevelEQControl
        lorvevelEQControl.getAllEQSettings(getAllEQSettingsListener)
    }

    /**
     * Bank 63 sends the temporary band table as category 101 and saves it. Any other bank sends
     * category 1 with no payload and saves it. Both answers arrive in
     * setEQSettingsListener.onChanged.
     */
    fun setEqBank(bank: Int) {
        Log.d(TAG, "setEqBank: $bank")
        // 63 selects the custom EQ bank
        if (bank == 63) {
            setEqAllSettings(false, true)
        } else {
            LorvevelSDK.getInst().lorvevelEQControl.setEQSetting(1, null, true, setEQSettingsListener);
        }
    }

    /**
     * Switches the local bank to 63 before sending, so the UI changes before the device answers.
     * The gains come from eqBandTableTemp, which must hold non-null bands 0 to 9, or !! throws
     * here with nothing to catch it. saveOrNot is passed through to setEQSetting unchanged.
     */
    fun setEqAllSettings(
        support_LDAC: Boolean,
        saveOrNot: Boolean
    ) {
        val iirParams = LinkedList<LorvevelEQPayload.EQIDParam>()

        DeviceModel.configuration.changeEqBank(63)

        val eqList = DeviceModel.configuration.eqBandTableTemp.bands
        Log.d(TAG, "setEqAllSettings: $eqList")
        val gains = floatArrayOf(
            eqList[0]!!.gain.toFloat(),
            eqList[1]!!.gain.toFloat(),
            eqList[2]!!.gain.toFloat(),
            eqList[3]!!.gain.toFloat(),
            eqList[4]!!.gain.toFloat(),
            eqList[5]!!.gain.toFloat(),
            eqList[6]!!.gain.toFloat(),
            eqList[7]!!.gain.toFloat(),
            eqList[8]!!.gain.toFloat(),
            eqList[9]!!.gain.toFloat(),
        )
        // Builds one BAND_PASS parameter per band at Q 2, in freqs order, so iirParams[i] matches
        // band i when the reply is parsed.
        for (i in 0..9) {
            val freq = freqs[i].toFloat()
            val gain = gains[i]
            val iirParam = LorvevelEQPayload.EQIDParam()
            iirParam?.bandType = LorvevelEQBandType.BAND_PASS.value
            iirParam?.frequency = freq
            iirParam?.gainValue = gain
            iirParam?.qValue = 2F
            iirParams.add(iirParam)
        }

        val eqPayload = LorvevelEQPayload()
        // Four sample rates are listed with LDAC support and two without.
        if (support_LDAC) {
            eqPayload.allSampleRates = intArrayOf(
                44100,
                48000,
                88200,
                96000
            )
        } else {
            eqPayload.allSampleRates = intArrayOf(
                44100,
                48000
            )
        }
        // Index 101 matches the category passed to setEQSetting, which the reply listeners look
        // for.
        eqPayload.bandCount = 10f
        eqPayload.iirParams = iirParams
        eqPayload.index = 101

        LorvevelSDK.getInst().lorvevelEQControl.setEQSetting(101, eqPayload, saveOrNot, setEQSettingsListener);
    }

    /**
     * Starts from the current band set and replaces one gain. For example, band = 3 and gain =
     * -2.0 send the current gains with gains[3] = -2.0f. A band outside 0 to 9 throws
     * ArrayIndexOutOfBoundsException here. The local configuration is not changed before the
     * device answers.
     */
    fun setEqSettings(
        support_LDAC: Boolean,
        saveOrNot: Boolean,
        band: Int,
        gain: Double
    ) {
        val iirParams = LinkedList<LorvevelEQPayload.EQIDParam>()

        val eqList = DeviceModel.configuration.getCurrentEqBandSet().bands
        Log.d(TAG, "eqList: $eqList, band: $band, gain: $gain")
        val gains = floatArrayOf(
            eqList[0]!!.gain.toFloat(),
            eqList[1]!!.gain.toFloat(),
            eqList[2]!!.gain.toFloat(),
            eqList[3]!!.gain.toFloat(),
            eqList[4]!!.gain.toFloat(),
            eqList[5]!!.gain.toFloat(),
            eqList[6]!!.gain.toFloat(),
            eqList[7]!!.gain.toFloat(),
            eqList[8]!!.gain.toFloat(),
            eqList[9]!!.gain.toFloat(),
        )
        gains[band] = gain.toFloat()

        for (i in 0..9) {
            val freq = freqs[i].toFloat()
            val gain = gains[i]
            val iirParam = LorvevelEQPayload.EQIDParam()
            iirParam?.bandType = LorvevelEQBandType.BAND_PASS.value
            iirParam?.frequency = freq
            iirParam?.gainValue = gain
            iirParam?.qValue = 2F
            iirParams.add(iirParam)
        }

        val eqPayload = LorvevelEQPayload()
        if (support_LDAC) {
            eqPayload.allSampleRates = intArrayOf(
                44100,
                48000,
                88200,
                96000
            )
        } else {
            eqPayload.allSampleRates = intArrayOf(
                44100,
                48000
            )
        }
        eqPayload.bandCount = 10f
        eqPayload.iirParams = iirParams
        eqPayload.index = 101

        LorvevelSDK.getInst().lorvevelEQControl.setEQSetting(101, eqPayload, saveOrNot, setEQSettingsListener);
    }

    /**
     * Uses the first ten values of gains in order; extra values are ignored, and fewer than ten
     * throw IndexOutOfBoundsException. Unlike setEqAllSettings, it does not change the local bank.
     */
    fun setEqSettingList(
        support_LDAC: Boolean,
        saveOrNot: Boolean,
        gains: List<Double>
    ) {
        val iirParams = LinkedList<LorvevelEQPayload.EQIDParam>()

        val eqList = gains;
        Log.d(TAG, " gains: $eqList")

        val gainValues = floatArrayOf(
            eqList[0].toFloat(),
            eqList[1].toFloat(),
            eqList[2].toFloat(),
            eqList[3].toFloat(),
            eqList[4].toFloat(),
            eqList[5].toFloat(),
            eqList[6].toFloat(),
            eqList[7].toFloat(),
            eqList[8].toFloat(),
            eqList[9].toFloat(),
        )

        for (i in 0..9) {
            val freq = freqs[i].toFloat()
            val gain = gainValues[i]
            val iirParam = LorvevelEQPayload.EQIDParam()
            iirParam?.bandType = LorvevelEQBandType.BAND_PASS.value
            iirParam?.frequency = freq
            iirParam?.gainValue = gain
            iirParam?.qValue = 2F
            iirParams.add(iirParam)
        }

        val eqPayload = LorvevelEQPayload()
        if (support_LDAC) {
            eqPayload.allSampleRates = intArrayOf(
                44100,
                48000,
                88200,
                96000
            )
        } else {
            eqPayload.allSampleRates = intArrayOf(
                44100,
                48000
            )
        }
        eqPayload.bandCount = 10f
        eqPayload.iirParams = iirParams
        eqPayload.index = 101

        LorvevelSDK.getInst().lorvevelEQControl.setEQSetting(101, eqPayload, saveOrNot, setEQSettingsListener);
    }

    /**
     * Passed both to FotaSettings in startConnectThread and to applyNewFirmware in delayedCommit,
     * so both steps use the same battery threshold.
     */
    internal val mBatteryLevelThrd = 20
    /**
     * Registered by startUpgrade before the transfer starts, so STARTED can reach it. Each status
     * queues one UI step on the main thread, and success also queues a delayed firmware-version
     * request. The msg object built in each branch is used only for the log line.
     */
    private val mStatusListener: LorvevelFOTAControl.LorvevelFOTAStatusListener =
        object : LorvevelFOTAControl.LorvevelFOTAStatusListener {
        override fun onFotaStatusChanged(newStatus: FotaStatus) {
            gLogger.d(
                TAG,
                "onFotaStatusChanged: newStatus= " + newStatus.name
            )
            var msg = LorvevelBaseMsg()
            when (newStatus) {
                FotaStatus.STATUS_STARTED -> {
                    msg.setMsgContent("FOTA Started")
                    GlobalScope.launch(Dispatchers.Main) {
                        setDataTransferState()
                    }
                }

                FotaStatus.STATUS_REBOOT -> {
                    msg = LorvevelBaseMsg()
                    msg.msgContent = "FOTA Reboot"
                    GlobalScope.launch(Dispatchers.Main) {
                        onFotaTransferComplete(this@LorvevelRepository)
                    }
                }

                // resetFotaProgress is launched before requestFirmwareVersionDelayed, so on the
                // main thread it runs first.
                FotaStatus.STATUS_SUCCEED -> {
                    msg.setMsgContent("FOTA Succeed")
                    isUpgrading = false
                    GlobalScope.launch(Dispatchers.Main) {
                        resetFotaProgress()
                    }
                    GlobalScope.launch(Dispatchers.Main) {
                        requestFirmwareVersionDelayed(this@LorvevelRepository)
                    }
                }

                FotaStatus.USER_CANCELLED -> {
                    msg.setMsgContent("FOTA Cancelled")
                    isUpgrading = false
                    GlobalScope.launch(Dispatchers.Main) {
                        abortFotaProgress()
                    }
                }

                // Low battery is reported through reportReceivedDeviceError, while every unlisted
                // status falls to the generic branch below.
                FotaStatus.BATTERY_LOW -> {
                    msg.setMsgContent("FOTA Battery Low")
                    isUpgrading = false
                    GlobalScope.launch(Dispatchers.Main) {
                        reportReceivedDeviceError()
                    }
                }

                else -> {
                    msg.setMsgContent("FOTA Fail")
                    isUpgrading = false
                    GlobalScope.launch(Dispatchers.Main) {
                        reportUnknownError()
                    }
                }
            }
            Log.d(TAG, "onFotaStatusChanged: msg= $msg")
        }

        // Each progress value becomes its own main-thread coroutine, so updates reach
        // updateFotaProgress in the order they arrive.
        override fun onFotaProgressChanged(progress: Int) {
            GlobalScope.launch(Dispatchers.Main) {
                updateFotaProgress(progress)
            }

        }

        // Sleeps on a new thread and then calls applyNewFirmware with the battery threshold. An
        // interrupted sleep is logged, and the commit still runs straight away.
        fun delayedCommit(delayMs: Int) {
            Log.d(TAG, "delayedCommit: $delayMs")
            object : Thread() {
                override fun run() {
                    try {
                        sleep(delayMs.toLong())
                    } catch (e: Exception) {
                        gLogger.e(e)
                    }
                    LorvevelSDK.getInst().lorvevelFotaControl.applyNewFirmware(
                        mBatteryLevelThrd
                    )
                }
            }.start()
        }
    }

    /**
     * onRead handles replies to getAncSetting and passes them to applyAncSettings; onChanged
     * handles replies to setAncSetting and passes them to readAncSettings. Both paths cache the
     * gains that setAncSettingForState uses later.
     */
    private val ancSettingListener: LorvevelDeviceListener = object : LorvevelDeviceListener {
        override fun onRead(code: LorvevelStatusCode, msg: LorvevelBaseMsg?) {
            Log.d(
                TAG,
                "AncSettingListener.onRead=" + code.getDescription() + ", msg = " + msg?.msgID?.cmdName
            )
            try {
                if (code == LorvevelStatusCode.STATUS_SUCCESS) {

                    val result = msg!!.msgContent as LinkedList<LorvevelAncSettings>
                    val filter: Int = result[0].filter
                    val gain = result[0].ancGain
                    val passThroughGain = result[0].passthruGain

                    Log.d(
                        TAG,
                        "getAncSetting, filter: " + LorvevelAncSettings.UI_ANC_FILTER.values()[filter] + ", ancGain: " + gain + ", passthruGain: " + passThroughGain
                    )

                    val ancMode = convertAncMode(LorvevelAncSettings.UI_ANC_FILTER.values()[filter])
                    // Caches the device's gains so that switching between ANC and pass-through
                    // later resends the gain last reported for that mode.
                    tempAncGain = gain
                    tempPassThroughGain = passThroughGain

                    GlobalScope.launch(Dispatchers.Main) {
                        applyAncSettings(ancMode, gain, passThroughGain)
                    }

                }
                Log.d(
                    TAG,
                    "getAncSetting: " + code.getDescription() + ", msg = " + msg?.msgID?.cmdName
                )
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }
        }

        override fun onChanged(code: LorvevelStatusCode, msg: LorvevelBaseMsg?) {
            Log.d(
                TAG,
                "AncSettingListener.onChanged=" + code.getDescription() + ", msg = " + msg?.msgID?.cmdName
            )
            try {
                if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                    val result = msg!!.msgContent as LinkedList<LorvevelAncSettings>
                    val filter: Int = result[0].filter
                    val gain = result[0].ancGain
                    val passThroughGain = result[0].passthruGain

                    Log.d(
                        TAG,
                        "getAncSetting, filter: " + LorvevelAncSettings.UI_ANC_FILTER.values()[filter] + ", ancGain: " + gain + ", passthruGain: " + passThroughGain
                    )
                    val ancMode = convertAncMode(LorvevelAncSettings.UI_ANC_FILTER.values()[filter])

                    // Every setAncSetting reply refreshes the cache, including one caused by
                    // setAncSettingForGain.
                    tempAncGain = gain
                    tempPassThroughGain = passThroughGain

                    GlobalScope.launch(Dispatchers.Main) {
                        readAncSettings(ancMode, gain, passThroughGain)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }
        }
    }

    /**
     * The order matters. The flag is set first, and the raw listener is removed so replies are not
     * parsed during the transfer. The status listener is then registered before the transfer
     * starts. If lorvevelFotaControl is null, nothing happens and no error is reported.
     */
    fun startUpgrade(file: String) {

        if (LorvevelSDK.getInst().lorvevelFotaControl != null) {
            Log.d(TAG, "registerOTAStatusListener")
            isUpgrading = true
            releaseListeners()
            LorvevelSDK.getInst().lorvevelFotaControl.registerOTAStatusListener(mStatusListener)
            startConnectThread(file)
        }
    }

    /**
     * Only asks the SDK to stop the transfer. isUpgrading and the UI change only when a FOTA
     * status arrives in mStatusListener.
     */
    fun abortUpgrade() {
        LorvevelSDK.getInst().lorvevelFotaControl.stopDataTransfer()
    }

    /**
     * Calls startDataTransfer directly on the caller's thread, with null as its second argument.
     */
    private fun startConnectThread(file: String) {
        try {
            val fotaSettings = FotaSettings(
                FotaSettings.FotaTypeEnum.Typical,
                FotaSettings.FotaTargetEnum.Dual,
                file,
                file
            )
            // Adaptive mode and the shared battery threshold are set on the settings before the
            // transfer starts.
            fotaSettings.fotaMode = FotaSettings.FotaModeEnum.Adaptive
            Log.d(TAG, "fota_mode= " + fotaSettings.fotaMode)
            fotaSettings.batteryLevelThrd = mBatteryLevelThrd
            // The same file path is given for both targets of the Dual FOTA. A failure clears
            // isUpgrading, registers the host listener again and reports an error.
            LorvevelSDK.getInst().lorvevelFotaControl.startDataTransfer(fotaSettings, null)
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
            isUpgrading = false
            getHost()?.addHostDataListener(TAG, hostDataListener)
            GlobalScope.launch(Dispatchers.Main) {
                reportUnknownError()
            }
        }
    }

    /**
     * The last gains reported by the device. Both start at 0.0, so turning ANC or pass-through on
     * before any ANC reply sends a gain of 0.0.
     */
    private var tempAncGain = 0.0
    private var tempPassThroughGain = 0.0

    /**
     * Off sends the OFF filter with gain 0.0 and leaves ancMode at its default. Anc sends ANC1
     * with HYBRID and the cached ANC gain. Passthru sends PassThrough1 with PASSTHROUGH and the
     * cached pass-through gain. Any other state sends filter 0, mode 0 and gain 0.0. Each call
     * passes false for saving, and the reply goes to ancSettingListener.onChanged.
     */
    fun setAncSettingForState(state: Int) {
        if (state == AmbientState.Off.value) {
            val ancSettings = LorvevelAncSettings()
            ancSettings.filter = LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal
            ancSettings.gain = 0.0
            LorvevelSDK.getInst().lorvevelDeviceControl.setAncSetting(
                ancSettings,
                false,
                ancSettingListener
            )
        } else {
            val ancSettings = LorvevelAncSettings()
            val filter: Int
            val mode: Int
            val gain: Double
            if (state == AmbientState.Anc.value) {
                filter = LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal
                mode = LorvevelAncMode.HYBRID.value
                gain = tempAncGain
            } else if (state == AmbientState.Passthru.value) {
                filter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal
                mode = LorvevelAncMode.PASSTHROUGH.value
                gain = tempPassThroughGain
            } else {
                filter = 0
                mode = 0
                gain = 0.0
            }
            ancSettings.filter = filter
            ancSettings.gain = gain
            ancSettings.ancMode = mode

            LorvevelSDK.getInst().lorvevelDeviceControl.setAncSetting(
                ancSettings,
                false,
                ancSettingListener
            )
        }
    }

    /**
     * The caller's gain is sent as given and is cached only when the device's reply reaches
     * onChanged. A state other than Anc or Passthru sends filter 0 with HYBRID mode.
     */
    fun setAncSettingForGain(gain: Double, ambientState: Int) {
        val ancSettings = LorvevelAncSettings()
        val filter: Int
        val mode: Int
        if (ambientState == AmbientState.Anc.value) {
            filter = LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal
            mode = LorvevelAncMode.HYBRID.value
        } else if (ambientState == AmbientState.Passthru.value) {
            filter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal
            mode = LorvevelAncMode.PASSTHROUGH.value
        } else {
            filter = 0
            mode = LorvevelAncMode.HYBRID.value
        }
        ancSettings.filter = filter
        ancSettings.gain = gain
        ancSettings.ancMode = mode

        LorvevelSDK.getInst().lorvevelDeviceControl.setAncSetting(
            ancSettings,
            false,
            ancSettingListener
        )
    }

    /**
     * Used after indexing UI_ANC_FILTER.values() with the device's filter ordinal. The four ANC
     * filters map to Anc, all nine pass-through variants map to Passthru, and OFF maps to Off.
     * Because the when returns a value, every constant must have a branch.
     */
    fun convertAncMode(mode: LorvevelAncSettings.UI_ANC_FILTER): Int {
        return when (mode) {
            LorvevelAncSettings.UI_ANC_FILTER.ANC1,
            LorvevelAncSettings.UI_ANC_FILTER.ANC2,
            LorvevelAncSettings.UI_ANC_FILTER.ANC3,
            LorvevelAncSettings.UI_ANC_FILTER.ANC4 -> {
                AmbientState.Anc.value
            }

            LorvevelAncSettings.UI_ANC_FILTER.PassThrough1,
            LorvevelAncSettings.UI_ANC_FILTER.PassThrough2,
            LorvevelAncSettings.UI_ANC_FILTER.PassThrough3,
            LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough1,
            LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough2,
            LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough3,
            LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough1,
            LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough2,
            LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough3 -> {
                AmbientState.Passthru.value
            }

            LorvevelAncSettings.UI_ANC_FILTER.OFF -> {
                AmbientState.Off.value
            }
        }

    }

    /**
     * Only asks the connector to disconnect. Listener cleanup and onServiceDisconnected follow
     * when DISCONNECTED arrives.
     */
    fun disconnect() {
        val lorvevelDeviceConnector = LorvevelSDK.getInst().lorvevelDeviceConnector
        // The connection listener is removed when DISCONNECTED arrives.
        lorvevelDeviceConnector.disconnect()
    }

    /**
     * A null device does nothing. protocol is fixed to PROTOCOL_SPP here, so the SPP connect and
     * SppLinkParam are the branches taken. The listener is registered before connect so no status
     * change is missed. saveLinkParam runs last and sets mTargetAddr, which getHost needs.
     */
    fun requestLorvevelConnection(device: BluetoothDevice?) {
        device?.let {
            Log.d(TAG, "requestLorvevelConnection start")
            val protocol = ConnectionProtocol.PROTOCOL_SPP
            val target_name = it.name
            val target_address = it.address
            // This check only logs. A device without the Lorvevel SPP UUID is still connected.
            checkLorvevelDevice(it)
            connectDevice = device
            val lorvevelDeviceConnector = LorvevelSDK.getInst().lorvevelDeviceConnector
            lorvevelDeviceConnector.registerConnectionListener(lorvevelConnectListener)
            val lorvevelDevice = LorvevelDevice()
            lorvevelDevice.apiStrategy = TestDeviceStrategy()
            lorvevelDevice.targetAddr = target_address
            lorvevelDevice.deviceName = target_name
            if (protocol === ConnectionProtocol.PROTOCOL_BLE) {
                lorvevelDevice.preferredProtocol = (ConnectionProtocol.PROTOCOL_BLE)
                lorvevelDeviceConnector.connect(lorvevelDevice)
            } else {
                lorvevelDevice.preferredProtocol = (ConnectionProtocol.PROTOCOL_SPP)
                // The SPP connection uses LORVEVEL_SPP_UUID through CURRENT_UUID.
                var uuid = getCurrentUUID()?.let { ConnectionUUID(it) }
                uuid?.let { connectionUuid -> lorvevelDeviceConnector.connect(lorvevelDevice, connectionUuid) }
            }
            // The linker is fetched after connect, and getHost later asks it for the host at
            // mTargetAddr.
            mLorvevelLinker = lorvevelDeviceConnector.getLorvevelLinker()
            if (protocol === ConnectionProtocol.PROTOCOL_SPP) {
                saveLinkParam(SppLinkParam(target_address, getCurrentUUID()))
            } else {
                saveLinkParam(
                    GattLinkParam(
                        target_address,
                        UuidTable.LORVEVEL_GATT_SERVICE_UUID,
                        UuidTable.LORVEVEL_GATT_TX_UUID,
                        UuidTable.LORVEVEL_GATT_RX_UUID
                    )
                )
            }
        }
    }

    /**
     * The overload is chosen by the parameter type, and each one records its own protocol in
     * mTargetPhy.
     */
    fun saveLinkParam(linkParam: SppLinkParam) {
        mTargetAddr = linkParam.linkAddress
        mTargetPhy = ConnectionProtocol.PROTOCOL_SPP
        mLinkParam = linkParam
    }

    fun saveLinkParam(linkParam: GattLinkParam) {
        mTargetAddr = linkParam.linkAddress
        mTargetPhy = ConnectionProtocol.PROTOCOL_BLE
        mLinkParam = linkParam
    }

    /**
     * Parses CURRENT_UUID on each call. A malformed string would throw IllegalArgumentException
     * rather than return null.
     */
    fun getCurrentUUID(): UUID? {
        return UUID.fromString(CURRENT_UUID)
    }

    /**
     * Returns at the first UUID equal to LORVEVEL_SPP_UUID, where compareTo gives 0.
     * BluetoothDevice.getUuids can return null, and iterating null throws NullPointerException;
     * that, or a permission SecurityException, is caught and only its message is logged.
     */
    private fun checkLorvevelDevice(device: BluetoothDevice) {
        try {
            val uuids = device.getUuids()
            for (uuid in uuids) {
                val current = uuid.uuid
                if (0 == current.compareTo(UuidTable.LORVEVEL_SPP_UUID)) {
                    Log.d(TAG, "found Lorvevel device")
                    return
                }
            }
        } catch (e: Exception) {
            e.message?.let { Log.d(TAG, it) }
        }
    }
}
