/*
 * Passes vendor commands and acknowledgements unchanged to the vendor adapter, which is looked up
 * from ConnectionHolder per call.
 */
package jp.melvalia.lib.baristacore

import jp.melvalia.lib.baristacore.connections.ConnectionHolder
import jp.melvalia.lib.baristacore.gaia.GAIAVendorAdapter

class VendorImpl: BaristaVendor {

    /**
     * The payload may be null and is passed on as it is. With no connection, nothing is sent.
     */
    override fun sendCommand(vendorID: Int, commandID: Int, payload: ByteArray?) {
        adapter?.sendCommand(vendorID, commandID, payload)
    }

    override fun sendAcknowledgement(vendorID: Int, commandID: Int, handled: Boolean) {
        adapter?.sendAcknowledgement(vendorID, commandID, handled)
    }

    private val adapter: GAIAVendorAdapter?
        get() = ConnectionHolder.gaiaConnection?.vendorAdapter
}
