/*
 * Sends vendor-specific commands and acknowledgements, keyed by vendor and command ID.
 */
package jp.melvalia.lib.baristacore

interface BaristaVendor {
    fun sendAcknowledgement(vendorID: Int, commandID: Int, handled: Boolean)
    fun sendCommand(vendorID: Int, commandID: Int, payload: ByteArray?)
}
