/*
 * Callback a transport invokes with each chunk of bytes it read.
 */
package jp.melvalia.rubthelamp.wuqi

/**
 * Receives the bytes a transport read from the device.
 */
interface IReadFromCommunication {
    fun read(data: ByteArray)
}
