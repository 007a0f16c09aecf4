/*
 * Sends bytes to the device; implementations decide how each channel is carried.
 */
package jp.melvalia.rubthelamp.wuqi

/**
 * A transport to the device: write goes to the main (upgrade) channel, writeCustom to the
 * custom-command channel.
 */
interface ICommunicationMode {
    fun write(data: ByteArray)

    fun writeCustom(data: ByteArray)
}
