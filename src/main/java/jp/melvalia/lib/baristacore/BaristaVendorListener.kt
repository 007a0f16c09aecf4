/*
 * Receives vendor responses, notifications and errors, keyed by vendor ID plus a command or event
 * ID.
 */
package jp.melvalia.lib.baristacore

interface BaristaVendorListener {
    fun onReceiveGaiaVendorResponse(vendorID: Int, commandID: Int, payload: ByteArray?)
    fun onReceiveGaiaVendorNotification(vendorID: Int, eventID: Int, payload: ByteArray?)
    fun onReceiveGaiaVendorError(vendorID: Int, commandID: Int, reason: Int)
}
