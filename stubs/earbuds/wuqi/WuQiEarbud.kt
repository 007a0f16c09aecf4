package wuqi

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.os.Handler
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.CRC32

/**
 * Stand-in for a pair of WuQi earbuds (the device itself, which a test cannot have).
 *
 * It is a bonded device of Robolectric's ShadowBluetoothAdapter and takes RFCOMM links through
 * ShadowBluetoothSocket streams (sockets come from ShadowWuQiBluetoothDevice): UUID 00001101 is the
 * custom-command channel, any other (00007034) the main channel.
 *
 * Custom channel: requests `[seq][cmd][0x01][frameSeq][len][payload]`, answered
 * `[seq][cmd][0x02][frameSeq][len][payload]` with the value now in force (a set answers with the
 * stored value, so a refused value answers the old one). Serial is ASCII, battery `[left][right]`
 * in percent (pushed as type 0x03 by pushBattery), EQ `[bank][bank][gain per band, signed dB]`.
 *
 * Main channel: frames `AA 55 01 [cmd][type][len 2 bytes big-endian][value] 16`; device information
 * (0x01) and the upgrade: can-update 0x02 (size, CRC-32; status 0 go, 3 enter upgrade mode first,
 * 1 battery low), enter 0x03, data 0x04 (offset + bytes, must follow on), verify 0x05 (CRC-32 of
 * what arrived, reply `[status][other earbud pending]`), change device 0x06, sync status 0x07,
 * restart 0x08: the verified image becomes the installed one and the earbuds reboot (the link drops
 * once the app has read the answer). A connect while poweredOn is false is refused and counted.
 */
class WuQiEarbud(
    val address: String = "90:15:64:60:9F:50",
    val name: String = "WuQi stand-in"
) {
    var serialNumber = "SN2026120001"
    var batteryLeft = 80
    var batteryRight = 70
    var noiseControl = 0
    var gamingMode = 0
    var multipoint = 0
    var voicePromptLang = 1
    var guidanceTone = 1
    var touchControl = 1
    var eqBank = 0
    val eqGains = HashMap<Int, ByteArray>()
    var versionRight = 100
    var versionLeft = 100

    /** False makes every connect attempt fail; refusedConnects counts them. */
    var poweredOn = true
    val refusedConnects = java.util.concurrent.atomic.AtomicInteger()

    /** True when the other earbud still has to take an image after this one. */
    var peerPending = false
    /** The first syncingAnswers sync status queries answer that the earbuds still sync; syncQueries counts them. */
    var syncingAnswers = 0
    val syncQueries = java.util.concurrent.atomic.AtomicInteger()
    var upgradeModeEntered = false
    var installedImage: ByteArray? = null
        private set

    private var expectedSize = -1
    private var expectedCrc = -1L
    private val image = ByteArrayOutputStream()
    private var verified = false
    private val links = CopyOnWriteArrayList<Link>()

    val device: BluetoothDevice
        get() = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)

    fun attach(): BluetoothDevice {
        registry[address] = this
        val adapter = shadowOf(BluetoothAdapter.getDefaultAdapter())
        adapter.setEnabled(true)
        val device = device
        shadowOf(device).setName(name)
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        adapter.setBondedDevices(BluetoothAdapter.getDefaultAdapter().bondedDevices + device)
        return device
    }

    fun detach() {
        dropLink()
        registry.remove(address)
    }

    /** True while the app holds the channel open. */
    fun isLinked(custom: Boolean) = links.any { it.custom == custom && !it.closed && it.socket.isConnected }

    fun gains(bank: Int): ByteArray = eqGains.getOrPut(bank) { ByteArray(BANDS) }

    /** Battery change sent unasked on the custom channel. */
    fun pushBattery(left: Int, right: Int) {
        batteryLeft = left
        batteryRight = right
        links.filter { it.custom && !it.closed }.forEach {
            it.send(byteArrayOf(0, 0x41, 0x03, 0x01, 2, left.toByte(), right.toByte()))
        }
    }

    /** The link goes down as if the earbuds went out of range: streams end, then ACL_DISCONNECTED. */
    fun dropLink() {
        links.forEach { it.close() }
        links.clear()
        val device = device
        Handler(Looper.getMainLooper()).post {
            RuntimeEnvironment.getApplication().sendBroadcast(
                Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
            )
        }
    }

    private fun openLink(uuid: UUID): BluetoothSocket {
        val socket = Shadow.newInstanceOf(BluetoothSocket::class.java)
        if (!poweredOn) {
            refusedConnects.incrementAndGet()
            refuse(socket, "earbud $address is off")
            return socket
        }
        val link = Link(socket, uuid == CUSTOM_UUID)
        links.add(link)
        link.start()
        return link.socket
    }

    private fun answerCustom(frame: ByteArray): ByteArray? {
        val cmd = frame[1].toInt() and 0xFF
        val value = frame[5].toInt()
        val payload: ByteArray = when (cmd) {
            0x32 -> serialNumber.toByteArray(Charsets.US_ASCII)
            0x33 -> byteArrayOf(eqBank.toByte(), eqBank.toByte()) + gains(eqBank)
            0x34 -> {
                val group = frame[5].toInt() and 0xFF
                eqGains[group] = frame.copyOfRange(7, 5 + (frame[4].toInt() and 0xFF))
                eqBank = frame[6].toInt() and 0xFF
                byteArrayOf(group.toByte(), eqBank.toByte()) + gains(group)
            }
            0x35 -> byteArrayOf(noiseControl.toByte())
            0x36 -> { if (value in 0..2) noiseControl = value; byteArrayOf(noiseControl.toByte()) }
            0x37 -> byteArrayOf(gamingMode.toByte())
            0x38 -> { if (value in 0..1) gamingMode = value; byteArrayOf(gamingMode.toByte()) }
            0x39 -> byteArrayOf(multipoint.toByte())
            0x3A -> { if (value in 0..1) multipoint = value; byteArrayOf(multipoint.toByte()) }
            0x3B -> byteArrayOf(voicePromptLang.toByte())
            0x3C -> { if (value in 0..1) voicePromptLang = value; byteArrayOf(voicePromptLang.toByte()) }
            0x3D -> byteArrayOf(guidanceTone.toByte())
            0x3E -> { if (value in 0..1) guidanceTone = value; byteArrayOf(guidanceTone.toByte()) }
            0x3F -> byteArrayOf(touchControl.toByte())
            0x40 -> { if (value in 0..1) touchControl = value; byteArrayOf(touchControl.toByte()) }
            0x41 -> byteArrayOf(batteryLeft.toByte(), batteryRight.toByte())
            0x42 -> byteArrayOf(eqBank.toByte())
            0x43 -> { eqBank = value and 0xFF; byteArrayOf(eqBank.toByte()) }
            else -> return null
        }
        return byteArrayOf(frame[0], frame[1], 0x02, frame[3], payload.size.toByte()) + payload
    }

    private fun answerMain(cmd: Int, value: ByteArray): Pair<ByteArray, Boolean> {
        var reboot = false
        val reply: ByteArray = when (cmd) {
            0x01 -> byteArrayOf(0, 6, 5, 0) + int2(versionRight) + int2(versionLeft)
            0x02 -> {
                expectedSize = int4(value, 0).toInt()
                expectedCrc = int4(value, 4)
                image.reset()
                verified = false
                byteArrayOf(
                    when {
                        batteryLeft < 30 || batteryRight < 30 -> 1
                        !upgradeModeEntered -> 3
                        else -> 0
                    }
                )
            }
            0x03 -> { upgradeModeEntered = true; byteArrayOf(0) }
            0x04 -> {
                val offset = int4(value, 0).toInt()
                if (expectedSize < 0 || offset != image.size() || offset + value.size - 4 > expectedSize) {
                    byteArrayOf(2)
                } else {
                    image.write(value, 4, value.size - 4)
                    byteArrayOf(0)
                }
            }
            0x05 -> {
                val data = image.toByteArray()
                val crc = CRC32().apply { update(data) }.value
                verified = data.size == expectedSize && crc == expectedCrc && crc == int4(value, 0)
                byteArrayOf(if (verified) 0 else 4, if (verified && peerPending) 1 else 0)
            }
            0x06 -> { peerPending = false; byteArrayOf(if (verified) 0 else 1) }
            0x07 -> byteArrayOf(if (syncQueries.incrementAndGet() > syncingAnswers && verified && !peerPending) 0 else 1)
            0x08 -> {
                if (verified) {
                    installedImage = image.toByteArray()
                    upgradeModeEntered = false
                    verified = false
                    reboot = true
                    byteArrayOf(0)
                } else byteArrayOf(1)
            }
            else -> byteArrayOf(0xFF.toByte())
        }
        val body = byteArrayOf(cmd.toByte(), 0x02, (reply.size shr 8).toByte(), reply.size.toByte()) + reply
        return (HEADER + body + FOOTER) to reboot
    }

    /** One RFCOMM channel: waits for the app's connect, then answers each complete frame. */
    private inner class Link(val socket: BluetoothSocket, val custom: Boolean) : Thread("WuQiEarbud-$address") {
        private val toApp = shadowOf(socket).inputStreamFeeder
        private val fromApp = shadowOf(socket).outputStreamSink
        private val pending = ByteArrayOutputStream()

        @Volatile
        var closed = false

        init {
            isDaemon = true
        }

        override fun run() {
            val deadline = System.currentTimeMillis() + 10_000
            while (!closed && !socket.isConnected && System.currentTimeMillis() < deadline) sleep(2)
            try {
                while (!closed && socket.isConnected) {
                    val available = fromApp.available()
                    if (available == 0) {
                        sleep(2)
                        continue
                    }
                    val chunk = ByteArray(available)
                    pending.write(chunk, 0, fromApp.read(chunk))
                    handleFrames()
                }
            } catch (e: IOException) {
                // the app side went away
            }
            close()
        }

        private fun handleFrames() {
            var data = pending.toByteArray()
            while (true) {
                val size = frameSize(data) ?: break
                if (data.size < size) break
                val frame = data.copyOfRange(0, size)
                data = data.copyOfRange(size, data.size)
                if (custom) {
                    answerCustom(frame)?.let { send(it) }
                } else {
                    val (reply, reboot) = answerMain(frame[3].toInt() and 0xFF, frame.copyOfRange(7, size - 1))
                    send(reply)
                    if (reboot) restart()
                }
            }
            pending.reset()
            pending.write(data)
        }

        /** The earbuds restart once the app has read their answer (unless detached meanwhile). */
        private fun restart() {
            while (!closed && runCatching { socket.inputStream.available() }.getOrDefault(0) > 0) sleep(2)
            sleep(20)
            if (registry[address] === this@WuQiEarbud) dropLink()
        }

        private fun frameSize(data: ByteArray): Int? = when {
            custom && data.size >= 5 -> 5 + (data[4].toInt() and 0xFF)
            !custom && data.size >= 7 -> 8 + (((data[5].toInt() and 0xFF) shl 8) or (data[6].toInt() and 0xFF))
            else -> null
        }

        fun send(bytes: ByteArray) {
            try {
                toApp.write(bytes)
                toApp.flush()
            } catch (e: IOException) {
                closed = true
            }
        }

        fun close() {
            closed = true
            // a connect still under way fails, as it would once the earbuds are gone
            if (!socket.isConnected) refuse(socket, "link dropped")
            try {
                toApp.close()
            } catch (e: IOException) {
            }
        }
    }

    companion object {
        const val BANDS = 10
        val CUSTOM_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
        private val HEADER = byteArrayOf(0xAA.toByte(), 0x55, 0x01)
        private val FOOTER = byteArrayOf(0x16)
        private val registry = HashMap<String, WuQiEarbud>()

        fun openSocket(device: BluetoothDevice, uuid: UUID): BluetoothSocket =
            registry[device.address]?.openLink(uuid) ?: throw IOException("no device at ${device.address}")

        /** Detaches every earbud; call on the main thread, which then delivers the disconnects. */
        fun reset() {
            registry.values.toList().forEach { it.detach() }
            shadowOf(Looper.getMainLooper()).idle()
        }

        /** The app's connect on this socket throws (Robolectric throws the set exception once closed). */
        private fun refuse(socket: BluetoothSocket, why: String) {
            shadowOf(socket).setConnectException(IOException(why))
            socket.close()
        }

        private fun int2(v: Int) = byteArrayOf((v shr 8).toByte(), v.toByte())

        private fun int4(b: ByteArray, off: Int): Long =
            ((b[off].toLong() and 0xFF) shl 24) or ((b[off + 1].toLong() and 0xFF) shl 16) or
                ((b[off + 2].toLong() and 0xFF) shl 8) or (b[off + 3].toLong() and 0xFF)
    }
}
