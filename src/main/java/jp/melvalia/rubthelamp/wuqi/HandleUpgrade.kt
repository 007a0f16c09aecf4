/*
 * Base for a transport's upgrade channel: the constructor hooks the mode's main read callback,
 * cuts the byte stream into whole frames and hands each to the MutualDeviceInfo and to the
 * UpgradeContext, which registers itself through upgradeContext. Outgoing frames pass through
 * write to the subclass's onWrite.
 */
package jp.melvalia.rubthelamp.wuqi

import java.io.ByteArrayOutputStream

/**
 * Upgrade side of a transport: what the mode reads on its main channel goes to the MutualDeviceInfo
 * set here and to the UpgradeContext that uses this handler.
 */
abstract class HandleUpgrade(private val mode: ICommunicationMode?) {

    private var mutualDeviceInfo: MutualDeviceInfo? = null

    var upgradeContext: UpgradeContext? = null

    /** Bytes read that do not make a whole frame yet: [AA 55 01][cmd][type][length, 2 bytes][value][16]. */
    private val pending = ByteArrayOutputStream()

    init {
        (mode as? CommunicationMode)?.readFromCommunication = object : IReadFromCommunication {
            // A read may hold several answers, or a part of one: each whole frame is handed on alone.
            override fun read(data: ByteArray) {
                pending.write(data)
                var bytes = pending.toByteArray()
                // Seven bytes are needed before the length field at offsets 5 and 6 can be read.
                while (bytes.size >= 7) {
                    // Three header bytes, command, type, two length bytes and the footer add 8 to
                    // the value length: a length of 5 gives a 13-byte frame, so a 20-byte read
                    // hands on 13 bytes and keeps 7.
                    val size = 8 + ByteUtil.unIntFrom2Bytes(bytes, 5, false)
                    if (bytes.size < size) break
                    val frame = bytes.copyOfRange(0, size)
                    bytes = bytes.copyOfRange(size, bytes.size)
                    mutualDeviceInfo?.receiveOriginalData(frame)
                    upgradeContext?.receiveResponse(frame)
                }
                // Any partial frame left over is kept for the next read.
                pending.reset()
                pending.write(bytes)
            }
        }
    }

    fun getMode(): ICommunicationMode? = mode

    fun setMutualDeviceInfo(mutualDeviceInfo: MutualDeviceInfo) {
        this.mutualDeviceInfo = mutualDeviceInfo
    }

    fun write(data: ByteArray) {
        onWrite(data)
    }

    abstract fun onWrite(data: ByteArray)
}
