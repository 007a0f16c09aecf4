package galvozo

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import java.util.zip.CRC32

/**
 * Stand-in for a pair of Galvozo earbuds (the device itself, which a test cannot have).
 *
 * It advertises its beacon through Robolectric's ShadowBluetoothLeScanner (service 0xFDB3,
 * manufacturer data 0xEE33: version 3, brand, product, connection state and the XOR-0xAD masked
 * audio address), takes GATT connections through ShadowBluetoothDevice's connection interceptor,
 * offers the control service (write 0xFDB4, notify 0xFDB5), decodes the frames the app writes
 * ([type][command][length LE16][payload]) and answers from its own state: a set changes what a
 * later get returns, serial, firmware version and battery are its fields, and a battery change is
 * pushed while the link is up. Command 0x30 takes several settings at once as TLV records. It takes a firmware image (OTA info 0xA0, packets 0xA2, state
 * notifications 0xA3): the image carries its version at bytes 52..55 and the CRC32 of bytes 60..
 * at 56..59 (both little-endian); a complete image with a good checksum becomes the running
 * firmware, anything else is refused or reported as an error. By default it is a Patra BK, whose
 * audio address DeviceListenerService knows.
 */
class GalvozoEarbud(
    val audioAddress: String = "90:15:64:61:60:44",
    val bleAddress: String = "C4:7A:11:22:33:44",
    val name: String = "final_ZE500 Patra BK",
    var brand: Int = 3,
    var product: Int = 2,
) {
    var firmwareVersion = 0x010203
    var serialNumber = "1234567890123456"
    val power = intArrayOf(80, 0, 70, 0, 50, 1) // level and charging of left, right, case
    var volumeStep: Byte = 1
    var asmr: Byte = 0
    var voicePrompt: Byte = 0
    var uiOperation: Byte = 2
    var sleepMode = byteArrayOf(0, 0, 0)
    var promptVolume: Byte = 5
    var lastPrompt: Byte = -1
    var eqPreset: Byte = 0
    var guidanceVolume: Byte = 1
    var multiPoint: Byte = 0
    var transparencyGain: Byte = 0
    var spatialAudio: Byte = 0
    var voiceRecognition: Byte = 0
    /** The lowest earbud battery level at which an update is taken. */
    var minimumOtaBattery = 20

    private val main = Handler(Looper.getMainLooper())
    private var gatt: BluetoothGatt? = null
    private var appCallback: BluetoothGattCallback? = null
    private var notifying = false
    private var image: ByteArray? = null
    private var received = 0

    private val service = BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
    private val writeCharacteristic = BluetoothGattCharacteristic(
        WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE
    )
    private val notifyCharacteristic = BluetoothGattCharacteristic(
        NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ
    )

    /** Setting commands: command to the setting's getter/setter and the values the device accepts. */
    private val settings: Map<Int, Triple<() -> Byte, (Byte) -> Unit, IntRange>> = mapOf(
        57 to Triple({ volumeStep }, { v: Byte -> volumeStep = v }, 0..2),
        59 to Triple({ asmr }, { v: Byte -> asmr = v }, 0..1),
        61 to Triple({ voicePrompt }, { v: Byte -> voicePrompt = v }, 0..2),
        63 to Triple({ uiOperation }, { v: Byte -> uiOperation = v }, 0..3),
        71 to Triple({ eqPreset }, { v: Byte -> eqPreset = v }, 0..9),
        73 to Triple({ guidanceVolume }, { v: Byte -> guidanceVolume = v }, 0..3),
        81 to Triple({ multiPoint }, { v: Byte -> multiPoint = v }, 0..1),
        49 to Triple({ transparencyGain }, { v: Byte -> transparencyGain = v }, -128..127),
        50 to Triple({ spatialAudio }, { v: Byte -> spatialAudio = v }, 0..2),
        52 to Triple({ voiceRecognition }, { v: Byte -> voiceRecognition = v }, 0..1),
    )

    init {
        notifyCharacteristic.addDescriptor(
            BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE)
        )
        service.addCharacteristic(writeCharacteristic)
        service.addCharacteristic(notifyCharacteristic)
    }

    val isLinked: Boolean get() = gatt != null

    /** Switches the phone's Bluetooth on, starts advertising and takes GATT connections. */
    fun attach() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter.getRemoteDevice(audioAddress)).setName(name)
        shadowOf(adapter.getRemoteDevice(bleAddress)).setGattConnectionInterceptor { onNewGatt(it) }
        val result = ScanResult(adapter.getRemoteDevice(bleAddress), ScanRecord.parseFromBytes(advertisement()), -50, 0L)
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        scanner.addScanResult(result)
        for (scan in scanner.activeScans) {
            if (scan.scanFilters().isNullOrEmpty() || scan.scanFilters().any { it.matches(result) }) {
                scan.scanCallback()?.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
            }
        }
    }

    /** Changes the battery state; a linked device pushes it to the app. */
    fun setPower(left: Int, leftCharging: Boolean, right: Int, rightCharging: Boolean) {
        power[0] = left; power[1] = if (leftCharging) 1 else 0
        power[2] = right; power[3] = if (rightCharging) 1 else 0
        if (isLinked) notify(CMD_POWER, powerBytes())
    }

    /** The link drops from the device's side (out of range, switched off). */
    fun dropLink() {
        val g = gatt ?: return
        shadowOf(g).notifyDisconnection(bleAddress)
    }

    private fun advertisement(): ByteArray {
        val beacon = ByteArray(27)
        beacon[0] = 3
        beacon[1] = brand.toByte()
        beacon[3] = product.toByte()
        beacon[4] = if (isLinked) 1 else 0
        audioAddress.split(":").forEachIndexed { i, part -> beacon[5 + i] = (part.toInt(16) xor 0xAD).toByte() }
        return byteArrayOf(2, 0x01, 0x06, 3, 0x03, 0xB3.toByte(), 0xFD.toByte(), 30, 0xFF.toByte(), 0x33, 0xEE.toByte()) + beacon
    }

    private fun onNewGatt(newGatt: BluetoothGatt) {
        val shadow = shadowOf(newGatt)
        val app = shadow.gattCallback
        gatt = newGatt
        appCallback = app
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(notifyCharacteristic)
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) linkDown()
                app.onConnectionStateChange(g, status, newState)
            }

            override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) = app.onMtuChanged(g, mtu, status)

            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)

            override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
                notifying = d.value.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                app.onDescriptorWrite(g, d, status)
            }

            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                val frame = c.value.clone()
                app.onCharacteristicWrite(g, c, status)
                main.post { receive(frame) }
            }
        })
        main.post { shadow.notifyConnection(bleAddress) }
    }

    private fun linkDown() {
        gatt = null
        notifying = false
        image = null
    }

    private fun receive(frame: ByteArray) {
        if (frame.size < 4 || frame[0] != TYPE_REQUEST) return
        val command = frame[1].toInt() and 0xFF
        val payload = frame.copyOfRange(4, 4 + ((frame[2].toInt() and 0xFF) or ((frame[3].toInt() and 0xFF) shl 8)))
        val setting = settings[command]
        val answer: ByteArray = when {
            setting != null -> status(payload.size == 1 && payload[0].toInt() in setting.third) { setting.second(payload[0]) }
            command in GETS -> byteArrayOf(settings.getValue(GETS.getValue(command)).first())
            else -> when (command) {
                CMD_FIRMWARE -> le(firmwareVersion)
                CMD_POWER -> powerBytes()
                CMD_SERIAL -> serialNumber.toByteArray()
                66 -> sleepMode.clone()
                67 -> status(payload.size == 3 && payload[0] in 0..4) { sleepMode = payload }
                68 -> status(payload.size == 2) { promptVolume = payload[0]; lastPrompt = payload[1] }
                69 -> byteArrayOf(promptVolume)
                CMD_SETTINGS_TLV -> settingsTlv(payload)
                CMD_OTA_INFO -> otaInfo(payload)
                CMD_OTA_DATA -> otaData(payload)
                else -> byteArrayOf(1)
            }
        }
        send(TYPE_RESPONSE, command, answer)
    }

    private inline fun status(ok: Boolean, apply: () -> Unit): ByteArray {
        if (ok) apply()
        return byteArrayOf(if (ok) 0 else 1)
    }

    /** Applies [type][length][value] records, type being a setting command; answers [type][1][status] each. */
    private fun settingsTlv(payload: ByteArray): ByteArray {
        var answer = ByteArray(0)
        var i = 0
        while (i + 1 < payload.size) {
            val type = payload[i].toInt() and 0xFF
            val value = payload.copyOfRange(i + 2, minOf(payload.size, i + 2 + (payload[i + 1].toInt() and 0xFF)))
            val setting = settings[type]
            answer += byteArrayOf(type.toByte(), 1) +
                status(setting != null && value.size == 1 && value[0].toInt() in setting.third) { setting!!.second(value[0]) }
            i += 2 + value.size
        }
        return answer
    }

    private fun otaInfo(payload: ByteArray): ByteArray {
        val size = ByteBuffer.wrap(payload, 4, 4).order(ByteOrder.LITTLE_ENDIAN).int
        val allowed = size > IMAGE_HEADER && minOf(power[0], power[2]) >= minimumOtaBattery
        image = if (allowed) ByteArray(size) else null
        received = 0
        return byteArrayOf(if (allowed) 1 else 0) + le(firmwareVersion)
    }

    private fun otaData(payload: ByteArray): ByteArray {
        val target = image
        val offset = ByteBuffer.wrap(payload, 0, 4).order(ByteOrder.LITTLE_ENDIAN).int
        val length = payload.size - 4
        if (target == null || offset != received || offset + length > target.size) return byteArrayOf(1)
        System.arraycopy(payload, 4, target, offset, length)
        received += length
        if (received == target.size) main.post { verify(target) }
        return byteArrayOf(0)
    }

    private fun verify(data: ByteArray) {
        val header = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN)
        val crc = CRC32().apply { update(data, IMAGE_HEADER, data.size - IMAGE_HEADER) }
        image = null
        if (crc.value.toInt() == header.getInt(56)) {
            firmwareVersion = header.getInt(52)
            notify(CMD_OTA_STATE, byteArrayOf(3))
        } else {
            notify(CMD_OTA_STATE, byteArrayOf(4, ERROR_CHECKSUM))
        }
    }

    private fun powerBytes() = ByteArray(6) { power[it].toByte() }

    private fun le(value: Int) = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array()

    private fun notify(command: Int, payload: ByteArray) = send(TYPE_NOTIFICATION, command, payload)

    private fun send(type: Byte, command: Int, payload: ByteArray) {
        val g = gatt ?: return
        if (!notifying) return
        val frame = byteArrayOf(type, command.toByte(), payload.size.toByte(), (payload.size shr 8).toByte()) + payload
        notifyCharacteristic.value = frame
        appCallback?.onCharacteristicChanged(g, notifyCharacteristic, frame)
    }

    companion object {
        val SERVICE: UUID = UUID.fromString("0000fdb3-0000-1000-8000-00805f9b34fb")
        val WRITE: UUID = UUID.fromString("0000fdb4-0000-1000-8000-00805f9b34fb")
        val NOTIFY: UUID = UUID.fromString("0000fdb5-0000-1000-8000-00805f9b34fb")
        val CLIENT_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        const val TYPE_REQUEST: Byte = 1
        const val TYPE_RESPONSE: Byte = 2
        const val TYPE_NOTIFICATION: Byte = 3
        const val CMD_FIRMWARE = 1
        const val CMD_POWER = 2
        const val CMD_SERIAL = 3
        const val CMD_SETTINGS_TLV = 0x30
        const val CMD_OTA_INFO = 0xA0
        const val CMD_OTA_DATA = 0xA2
        const val CMD_OTA_STATE = 0xA3
        const val IMAGE_HEADER = 60
        const val ERROR_CHECKSUM: Byte = 7
        /** Get command to the setting command whose value it reads. */
        val GETS = mapOf(56 to 57, 58 to 59, 60 to 61, 62 to 63, 70 to 71, 72 to 73, 80 to 81)
    }
}
