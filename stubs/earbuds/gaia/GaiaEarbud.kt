/*
 * A daemon thread started by attach reads frames from the socket's output stream and, under one
 * shared lock, hands each one to the V1/V2 or V3 handler, which reads and changes the public
 * fields and writes its reply into the socket's input feeder. The methods that push frames from
 * the caller's side (changeBattery, notifyVendor, addPairedDevice, swapPrimary,
 * changeSecondaryConnection, sendRaw) take the same lock, so their frames never interleave with a
 * reply. attach must run before the app opens the link. detach closes both streams and then waits
 * up to two seconds for the thread. Version-3 frames are dropped while gaiaVersion is below 3. At
 * 3 or above, V1/V2 commands to vendor 0x000A other than device information are refused as not
 * supported.
 */
package gaia

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.Intent
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID

/**
 * Stand-in for a pair of GAIA earbuds: the device end of the GAIA link, for Robolectric tests.
 *
 * It takes the RFCOMM socket that Robolectric's ShadowBluetoothDevice hands to the app, reads the
 * frames the app writes — [0xFF][version u8][length u16][vendor u16][command u16][payload], version
 * 1 for V1/V2 and 3 for V3, big-endian — and answers each one from its own state:
 * - V1/V2, vendor 0x000A: 0x0300 + n gets device information n (0 GAIA version, 1 application
 *   version, 2 serial number, 3 variant name, 4 product id), 0x0305 the battery level, 0x4001/0x4002
 *   register/cancel event notifications (1 battery level, 2 charger, 3 charged, 4 user action),
 *   and the equalizer commands 0x0214-0x02A0; acknowledgements are [status][data] with bit 0x8000.
 * - V1/V2, the vendor-extension vendor: a command with a payload stores it, one without gets it back.
 * - V3, vendor 0x000A, command id [feature 7 bits][type 2 bits][command 7 bits]: feature 0 basic
 *   (device information 0-4 and custom commands 0x32-0x5D), 1 earbud, 2 ANC, 3 music processing,
 *   4 upgrade, 5 audio curation, 6 handset service.
 * A set changes what a later get returns; identity, battery and settings are its fields. The
 * default address is in the range of a GAIA product of the app.
 */
class GaiaEarbud(
    val address: String = "F8:23:87:3D:4D:7C",
    var gaiaVersion: Int = 3,
    var vendorExtensionId: Int = 0x0F0F,
) {
    // identity and battery
    var applicationVersion = "2.1.7"
    var serialNumber = "GE2024000123"
    var variantName = "GE-STANDIN"
    var productId = 0x0203
    var batteryLeft = 80
    var batteryRight = 64
    var chargerConnected = false

    // custom commands of the basic feature: get command id to value, with the valid values
    private val defaults = mapOf(
        0x36 to 0, 0x3B to 2, 0x3D to 0, 0x3F to 1, 0x41 to 0, 0x43 to 0, 0x48 to 0,
        0x4A to 1, 0x4C to 1, 0x4E to 2, 0x50 to 2, 0x52 to 1, 0x54 to 0, 0x56 to 0,
    )
    private val validValues = mapOf(
        0x36 to 0..1, 0x3B to 0..15, 0x3D to 0..1, 0x3F to 0..1, 0x41 to 0..1, 0x43 to 0..1,
        0x48 to 0..3, 0x4A to 0..1, 0x4C to 0..1, 0x4E to 0..3, 0x50 to 0..3, 0x52 to 0..3,
        0x54 to 0..255, 0x56 to 0..1,
    )
    private val setToGet = mapOf(
        0x37 to 0x36, 0x3C to 0x3B, 0x3E to 0x3D, 0x40 to 0x3F, 0x42 to 0x41, 0x44 to 0x43,
        0x49 to 0x48, 0x4B to 0x4A, 0x4D to 0x4C, 0x4F to 0x4E, 0x51 to 0x50, 0x53 to 0x52,
        0x55 to 0x54, 0x57 to 0x56,
    )
    val settings = defaults.toMutableMap()
    var factoryResets = 0
    var pairingMode = false
    val pairedDevices = mutableListOf("AA:BB:CC:00:00:01", "AA:BB:CC:00:00:02")
    var secondDeviceConnected: Int? = null

    // earbud, handset service, ANC and audio curation
    var primaryIsRight = false
    var secondarySerialNumber = "GE2024000124"
    var secondaryConnected = true
    var multipoint = 0
    var ancEnabled = false
    var ancMode = 0
    var leakthroughGain = 5
    var acAncEnabled = true
    var acMode = 1
    var acGainLeft = 4
    var acGainRight = 4

    // music processing: pre-sets, selected set and the bands of the user set
    val preSets = listOf(0, 1, 2, 3, 63)
    var selectedSet = 1
    val bandFrequencies = intArrayOf(32, 64, 125, 250, 500, 1000, 2000, 4000, 8000, 16000)
    val bandGainTenths = IntArray(10)

    // V1/V2 equalizer: raw parameter values by id, selected bank, bass boost and user EQ
    val eqParameters = mutableMapOf<Int, Int>()
    var eqBank = 1
    var bassBoost = false
    var userEq = false
    val registeredEvents = mutableSetOf<Int>()

    // vendor extension: stored payloads by command, and the acknowledgements the app sent
    val vendorStore = mutableMapOf<Int, ByteArray>()
    val vendorAcknowledgements = mutableListOf<Pair<Int, Int>>()

    // upgrade
    val upgradeImage = ByteArrayOutputStream()
    var upgradeExpectedSize = -1
    var upgradeChunks = 0
    var installedImage: ByteArray? = null
    var upgradeAborted = false
    var refuseUpgrade = false

    /**
     * While set, the earbud reads what the app sends and answers nothing.
     */
    @Volatile
    var silent = false

    private var feeder: OutputStream? = null
    private var sink: InputStream? = null
    private var thread: Thread? = null
    private val lock = Object()

    val device: BluetoothDevice
        get() = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)

    /**
     * Takes the RFCOMM socket the app will get for this device and starts answering on it.
     */
    fun attach(): GaiaEarbud {
        val socket: BluetoothSocket = device.createRfcommSocketToServiceRecord(SPP_UUID)
        shadowOf(device).setName(variantName)
        val shadow = shadowOf(socket)
        feeder = shadow.inputStreamFeeder
        sink = shadow.outputStreamSink
        thread = Thread({ serve(sink!!) }, "gaia-earbud").apply {
            isDaemon = true
            start()
        }
        return this
    }

    /**
     * The earbuds' audio (A2DP) and headset (HFP) links come up or go down, as the system
     * broadcasts it.
     */
    fun announceAudio(context: Context, connected: Boolean) {
        val state = if (connected) BluetoothProfile.STATE_CONNECTED else BluetoothProfile.STATE_DISCONNECTED
        val previous = if (connected) BluetoothProfile.STATE_CONNECTING else BluetoothProfile.STATE_CONNECTED
        for (action in listOf(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED, BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
            context.sendBroadcast(Intent(action).apply {
                putExtra(BluetoothProfile.EXTRA_STATE, state)
                putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, previous)
                putExtra(BluetoothDevice.EXTRA_DEVICE, device)
            })
        }
    }

    /**
     * The earbuds go away: the app's end of the link reaches its end.
     */
    fun dropLink() {
        try {
            feeder?.close()
        } catch (e: IOException) {
            // already closed
        }
    }

    fun detach() {
        dropLink()
        try {
            sink?.close()
        } catch (e: IOException) {
            // already closed
        }
        thread?.join(2000)
    }

    private fun serve(input: InputStream) {
        try {
            while (true) {
                val frame = readFrame(input) ?: return
                if (!silent) synchronized(lock) { handle(frame) }
            }
        } catch (e: IOException) {
            // link closed
        }
    }

    private fun readFrame(input: InputStream): Frame? {
        var b: Int
        do {
            b = input.read()
            if (b < 0) return null
        } while (b != 0xFF)
        val header = ByteArray(7)
        readFully(input, header)
        val length = u16(header, 1)
        val payload = ByteArray(length)
        readFully(input, payload)
        return Frame(header[0].toInt() and 0xFF, u16(header, 3), u16(header, 5), payload)
    }

    private fun readFully(input: InputStream, buffer: ByteArray) {
        var read = 0
        while (read < buffer.size) {
            val n = input.read(buffer, read, buffer.size - read)
            if (n < 0) throw IOException("closed")
            read += n
        }
    }

    private class Frame(val version: Int, val vendor: Int, val command: Int, val payload: ByteArray)

    /**
     * Writes bytes to the app as they are, as a noisy link would.
     */
    fun sendRaw(bytes: ByteArray) = synchronized(lock) {
        feeder?.write(bytes)
        feeder?.flush()
    }

    private fun send(version: Int, vendor: Int, command: Int, payload: ByteArray) {
        val frame = ByteArray(8 + payload.size)
        frame[0] = 0xFF.toByte()
        frame[1] = version.toByte()
        put16(frame, 2, payload.size)
        put16(frame, 4, vendor)
        put16(frame, 6, command)
        payload.copyInto(frame, 8)
        try {
            feeder?.write(frame)
            feeder?.flush()
        } catch (e: IOException) {
            // the app has gone
        }
    }

    private fun handle(frame: Frame) {
        if (frame.version == 1) handleV1V2(frame) else if (frame.version == 3 && gaiaVersion >= 3) handleV3(frame)
    }

    // ---------------------------------------------------------------- V1/V2

    private fun ack(frame: Frame, status: Int, data: ByteArray = ByteArray(0)) =
        send(1, frame.vendor, frame.command or 0x8000, byteArrayOf(status.toByte()) + data)

    private fun v1v2Notify(vendor: Int, event: Int, data: ByteArray) =
        send(1, vendor, 0x4003, byteArrayOf(event.toByte()) + data)

    private fun handleV1V2(frame: Frame) {
        if (frame.command and 0x8000 != 0) {
            vendorAcknowledgements.add(frame.command and 0x7FFF to (frame.payload.firstOrNull()?.toInt() ?: -1))
            return
        }
        if (frame.vendor == vendorExtensionId) {
            if (frame.payload.isNotEmpty()) {
                vendorStore[frame.command] = frame.payload
                ack(frame, SUCCESS)
            } else {
                vendorStore[frame.command]?.let { ack(frame, SUCCESS, it) } ?: ack(frame, NOT_SUPPORTED)
            }
            return
        }
        if (frame.vendor != QTIL) return ack(frame, NOT_SUPPORTED)
        val info = frame.command - 0x0300
        if (info in 0..4) return ack(frame, SUCCESS, deviceInformation(info))
        if (gaiaVersion >= 3) return ack(frame, NOT_SUPPORTED)
        val p = frame.payload
        when (frame.command) {
            0x0305 -> ack(frame, SUCCESS, byteArrayOf(minOf(batteryLeft, batteryRight).toByte()))
            0x4001 -> { registeredEvents.add(p[0].toInt()); ack(frame, SUCCESS) }
            0x4002 -> { registeredEvents.remove(p[0].toInt()); ack(frame, SUCCESS) }
            0x0294 -> ack(frame, SUCCESS, byteArrayOf(eqBank.toByte()))
            0x0214 -> { eqBank = p[0].toInt(); ack(frame, SUCCESS) }
            0x0295 -> ack(frame, SUCCESS, byteArrayOf(if (bassBoost) 1 else 0))
            0x0215 -> { bassBoost = p[0].toInt() == 1; ack(frame, SUCCESS) }
            0x02A0 -> ack(frame, SUCCESS, byteArrayOf(if (userEq) 1 else 0))
            0x0220 -> { userEq = p[0].toInt() == 1; ack(frame, SUCCESS) }
            0x029A -> {
                val id = u16(p, 0)
                ack(frame, SUCCESS, ByteArray(4).also { put16(it, 0, id); put16(it, 2, eqParameters[id] ?: 0) })
            }
            0x021A -> { eqParameters[u16(p, 0)] = u16(p, 2); ack(frame, SUCCESS) }
            0x029B -> {
                val count = u16(p, 0)
                val out = ByteArray(2 + count * 4)
                put16(out, 0, count)
                for (i in 0 until count) {
                    val id = u16(p, 2 + i * 4)
                    put16(out, 2 + i * 4, id)
                    put16(out, 4 + i * 4, eqParameters[id] ?: 0)
                }
                ack(frame, SUCCESS, out)
            }
            0x021B -> {
                for (i in 0 until u16(p, 0)) eqParameters[u16(p, 2 + i * 4)] = u16(p, 4 + i * 4)
                ack(frame, SUCCESS)
            }
            else -> ack(frame, NOT_SUPPORTED)
        }
    }

    private fun deviceInformation(info: Int): ByteArray = when (info) {
        0 -> byteArrayOf(gaiaVersion.toByte())
        1 -> applicationVersion.toByteArray()
        2 -> serialNumber.toByteArray()
        3 -> variantName.toByteArray()
        else -> ByteArray(2).also { put16(it, 0, productId) }
    }

    /**
     * A V1/V2 device tells the app of a battery level or charger change when it registered for it.
     */
    fun changeBattery(level: Int, charger: Boolean = chargerConnected) {
        synchronized(lock) {
            batteryLeft = level
            batteryRight = level
            if (1 in registeredEvents) v1v2Notify(QTIL, 1, byteArrayOf(level.toByte()))
            if (charger != chargerConnected && 2 in registeredEvents) {
                v1v2Notify(QTIL, 2, byteArrayOf(if (charger) 1 else 0))
            }
            chargerConnected = charger
        }
    }

    /**
     * The device side of the vendor extension sends an event.
     */
    fun notifyVendor(event: Int, data: ByteArray) = synchronized(lock) { v1v2Notify(vendorExtensionId, event, data) }

    // ---------------------------------------------------------------- V3

    private fun respond(frame: Frame, data: ByteArray = ByteArray(0)) =
        send(3, frame.vendor, (frame.command and 0xFE7F) or (2 shl 7), data)

    private fun error(frame: Frame, status: Int) =
        send(3, frame.vendor, (frame.command and 0xFE7F) or (3 shl 7), byteArrayOf(status.toByte()))

    private fun notify(feature: Int, command: Int, data: ByteArray) =
        send(3, QTIL, (feature shl 9) or (1 shl 7) or command, data)

    private fun handleV3(frame: Frame) {
        if (frame.vendor != QTIL || (frame.command shr 7) and 3 != 0) return
        val command = frame.command and 0x7F
        val p = frame.payload
        when (frame.command shr 9) {
            0 -> basic(frame, command, p)
            1 -> when (command) {
                0 -> respond(frame, byteArrayOf(if (primaryIsRight) 1 else 0))
                1 -> respond(frame, secondarySerialNumber.toByteArray())
                2 -> respond(frame, byteArrayOf(if (secondaryConnected) 1 else 0))
                else -> error(frame, COMMAND_NOT_SUPPORTED_V3)
            }
            2 -> anc(frame, command, p)
            3 -> musicProcessing(frame, command, p)
            4 -> upgrade(frame, command, p)
            5 -> audioCuration(frame, command, p)
            6 -> when (command) {
                0 -> respond(frame, byteArrayOf(multipoint.toByte()))
                0x10 -> if (p.size == 1 && p[0] in 0..1) {
                    multipoint = p[0].toInt()
                    respond(frame, byteArrayOf(multipoint.toByte()))
                } else error(frame, INVALID_PARAMETER)
                else -> error(frame, COMMAND_NOT_SUPPORTED_V3)
            }
            else -> error(frame, FEATURE_NOT_SUPPORTED)
        }
    }

    private fun basic(frame: Frame, command: Int, p: ByteArray) {
        val status = { ok: Boolean -> respond(frame, byteArrayOf(if (ok) 0 else NG)) }
        when {
            command in 0..4 -> respond(frame, deviceInformation(command))
            command == 0x32 -> respond(frame, byteArrayOf(batteryLeft.toByte(), batteryRight.toByte()))
            command == 0x38 -> { factoryResets++; settings.putAll(defaults); respond(frame) }
            command == 0x47 -> { pairingMode = true; status(true) }
            command == 0x5D -> { status(pairingMode); pairingMode = false }
            command == 0x58 -> respond(frame, byteArrayOf(pairedDevices.size.toByte()))
            command == 0x59 -> respond(frame, pairedDevices.flatMapIndexed { i, a ->
                listOf(i.toByte(), (if (secondDeviceConnected == i) 1 else 0).toByte()) +
                    a.split(":").map { it.toInt(16).toByte() }
            }.toByteArray())
            command == 0x5A -> {
                val index = p[0].toInt()
                status(index in pairedDevices.indices)
                if (index in pairedDevices.indices) {
                    pairedDevices.removeAt(index)
                    notify(0, 0x58, byteArrayOf(pairedDevices.size.toByte()))
                }
            }
            command == 0x5B -> {
                val ok = p[0].toInt() in pairedDevices.indices
                if (ok) secondDeviceConnected = p[0].toInt()
                status(ok)
            }
            command == 0x5C -> {
                val ok = secondDeviceConnected == p[0].toInt()
                if (ok) secondDeviceConnected = null
                status(ok)
            }
            command in settings -> respond(frame, byteArrayOf(settings[command]!!.toByte()))
            command in setToGet -> {
                val get = setToGet[command]!!
                val value = if (p.isEmpty()) -1 else p[0].toInt() and 0xFF
                val ok = value in validValues[get]!!
                if (ok) settings[get] = value
                status(ok)
            }
            else -> error(frame, COMMAND_NOT_SUPPORTED_V3)
        }
    }

    /**
     * Another handset was paired or removed on the device side: the count is notified.
     */
    fun addPairedDevice(address: String) = synchronized(lock) {
        pairedDevices.add(address)
        notify(0, 0x58, byteArrayOf(pairedDevices.size.toByte()))
    }

    /**
     * The earbuds swap roles: the new position of the primary earbud is notified.
     */
    fun swapPrimary() = synchronized(lock) {
        primaryIsRight = !primaryIsRight
        notify(1, 0, byteArrayOf(if (primaryIsRight) 1 else 0))
    }

    /**
     * The secondary earbud comes or goes: its connection state is notified.
     */
    fun changeSecondaryConnection(connected: Boolean) = synchronized(lock) {
        secondaryConnected = connected
        notify(1, 2, byteArrayOf(if (connected) 1 else 0))
    }

    private fun anc(frame: Frame, command: Int, p: ByteArray) {
        fun value(item: Int): Int = when (item) { 0 -> if (ancEnabled) 1 else 0; 1 -> ancMode; else -> leakthroughGain }
        val item = command and 0x0F
        if (item > 2) return error(frame, COMMAND_NOT_SUPPORTED_V3)
        if (command and 0x10 != 0) {
            if (p.isEmpty()) return error(frame, INVALID_PARAMETER)
            val v = p[0].toInt() and 0xFF
            when (item) {
                0 -> ancEnabled = v == 1
                1 -> if (v <= 3) ancMode = v else return error(frame, INVALID_PARAMETER)
                else -> leakthroughGain = v
            }
        }
        respond(frame, byteArrayOf(value(item).toByte()))
    }

    private fun audioCuration(frame: Frame, command: Int, p: ByteArray) {
        when (command) {
            0 -> if (p.isNotEmpty() && p[0].toInt() == 0) {
                respond(frame, byteArrayOf(0, if (acAncEnabled) 1 else 0))
            } else error(frame, INVALID_PARAMETER)
            0x10 -> if (p.size == 2 && p[0].toInt() == 0) {
                acAncEnabled = p[1].toInt() == 1
                respond(frame, byteArrayOf(0, if (acAncEnabled) 1 else 0))
            } else error(frame, INVALID_PARAMETER)
            1 -> respond(frame, byteArrayOf(acMode.toByte()))
            0x11 -> if (p.isNotEmpty() && p[0] in 0..9) {
                acMode = p[0].toInt()
                respond(frame, byteArrayOf(acMode.toByte()))
            } else error(frame, INVALID_PARAMETER)
            2 -> respond(frame, byteArrayOf(acGainLeft.toByte(), acGainRight.toByte()))
            0x12 -> if (p.size == 2) {
                acGainLeft = p[0].toInt()
                acGainRight = p[1].toInt()
                respond(frame, p)
            } else error(frame, INVALID_PARAMETER)
            else -> error(frame, COMMAND_NOT_SUPPORTED_V3)
        }
    }

    private fun musicProcessing(frame: Frame, command: Int, p: ByteArray) {
        when (command) {
            0 -> respond(frame, preSets.map { it.toByte() }.toByteArray())
            1 -> respond(frame, byteArrayOf(selectedSet.toByte()))
            0x11 -> if (p.isNotEmpty() && (p[0].toInt() and 0xFF) in preSets) {
                selectedSet = p[0].toInt() and 0xFF
                respond(frame, byteArrayOf(selectedSet.toByte()))
            } else error(frame, INVALID_PARAMETER)
            2 -> {
                val bands = bandRange(p) ?: return error(frame, INVALID_PARAMETER)
                val out = ByteArray(bands.count() * 8)
                bands.forEachIndexed { i, band ->
                    out[i * 8] = band.toByte()
                    put16(out, i * 8 + 1, bandFrequencies[band])
                    put16(out, i * 8 + 3, 700)
                    out[i * 8 + 5] = 13
                    put16(out, i * 8 + 6, bandGainTenths[band])
                }
                respond(frame, out)
            }
            0x12, 0x13 -> {
                val bands = bandRange(p) ?: return error(frame, INVALID_PARAMETER)
                if (p.size != 2 + bands.count() * 2) return error(frame, INVALID_PARAMETER)
                bands.forEachIndexed { i, band ->
                    val value = u16(p, 2 + i * 2)
                    if (command == 0x12) bandGainTenths[band] = value.toShort().toInt() else bandFrequencies[band] = value
                }
                respond(frame)
                notify(3, 3, byteArrayOf(p[0], p[1]))
            }
            else -> error(frame, COMMAND_NOT_SUPPORTED_V3)
        }
    }

    private fun bandRange(p: ByteArray): IntRange? {
        if (p.size < 2) return null
        val range = p[0].toInt()..p[1].toInt()
        return if (range.first >= 0 && range.last < bandFrequencies.size && !range.isEmpty()) range else null
    }

    private fun upgrade(frame: Frame, command: Int, p: ByteArray) {
        when (command) {
            0 -> {
                if (refuseUpgrade) return error(frame, INSUFFICIENT_RESOURCES)
                upgradeImage.reset()
                upgradeExpectedSize = u16(p, 0) shl 16 or u16(p, 2)
                upgradeChunks = 0
                upgradeAborted = false
                respond(frame)
            }
            1 -> {
                val offset = u16(p, 0) shl 16 or u16(p, 2)
                if (upgradeExpectedSize < 0 || offset != upgradeImage.size()) return error(frame, INVALID_PARAMETER)
                upgradeImage.write(p, 4, p.size - 4)
                upgradeChunks++
                respond(frame)
            }
            2 -> {
                if (upgradeImage.size() != upgradeExpectedSize) return error(frame, INCORRECT_STATE)
                respond(frame)
                notify(4, 0, byteArrayOf(TRANSFER_COMPLETE, CONFIRM, ABORT))
            }
            3 -> {
                respond(frame)
                when {
                    p[1] == ABORT || p[1] == CANCEL -> abortUpgrade()
                    p[0] == TRANSFER_COMPLETE -> notify(4, 0, byteArrayOf(COMMIT, INTERACTIVE_COMMIT, ABORT))
                    p[0] == COMMIT -> {
                        installedImage = upgradeImage.toByteArray()
                        upgradeExpectedSize = -1
                        notify(4, 1, ByteArray(0))
                    }
                }
            }
            4 -> { abortUpgrade(); respond(frame) }
            else -> error(frame, COMMAND_NOT_SUPPORTED_V3)
        }
    }

    private fun abortUpgrade() {
        upgradeAborted = true
        upgradeExpectedSize = -1
        upgradeImage.reset()
    }

    companion object {
        val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
        const val QTIL = 0x000A
        private const val SUCCESS = 0
        private const val NOT_SUPPORTED = 1
        private const val FEATURE_NOT_SUPPORTED = 0
        private const val COMMAND_NOT_SUPPORTED_V3 = 1
        private const val INSUFFICIENT_RESOURCES = 3
        private const val INVALID_PARAMETER = 5
        private const val INCORRECT_STATE = 6
        private const val NG = 0xFF.toByte()
        private const val CANCEL: Byte = 0
        private const val ABORT: Byte = 1
        private const val CONFIRM: Byte = 2
        private const val INTERACTIVE_COMMIT: Byte = 3
        private const val COMMIT: Byte = 1
        private const val TRANSFER_COMPLETE: Byte = 3

        private fun u16(a: ByteArray, i: Int) = ((a[i].toInt() and 0xFF) shl 8) or (a[i + 1].toInt() and 0xFF)

        private fun put16(a: ByteArray, i: Int, v: Int) {
            a[i] = (v shr 8).toByte()
            a[i + 1] = v.toByte()
        }
    }
}
