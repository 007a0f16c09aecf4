/*
 * Bridges app code and the GAIA client for vendor-specific commands. setVendor builds a
 * V1V2VendorEx for a vendor ID, keeps it in a map and registers it with the GAIA manager.
 * sendCommand and sendAcknowledgement look that vendor up and hand a VendorRequest to the
 * RequestManager. Responses, notifications and errors come back through one subscriber that
 * prepare subscribes, and are forwarded to the listener. release unsubscribes and empties the map.
 */
package jp.melvalia.lib.baristacore.gaia

import android.content.Context
import android.util.Log
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.data.Reason
import com.qualcomm.qti.gaiaclient.core.gaia.vendor.V1V2VendorEx
import com.qualcomm.qti.gaiaclient.core.gaia.vendor.VendorEx
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager
import com.qualcomm.qti.gaiaclient.core.publications.vendor.VendorExSubscriber
import com.qualcomm.qti.gaiaclient.core.requests.RequestManager
import com.qualcomm.qti.gaiaclient.core.requests.vendor.VendorRequest
import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.lib.baristacore.BaristaVendorListener

class GAIAVendorAdapter(
    val context: Context,
    private val requestManager: RequestManager,
    private val publicationManager: PublicationManager
) {
    companion object {
        private val TAG = GAIAVendorAdapter::class.simpleName
    }

    /**
     * Null until prepare runs, so events that arrive earlier are only logged.
     */
    private var listener: BaristaVendorListener? = null
    /**
     * Keyed by vendor ID; a later setVendor for the same ID replaces the earlier entry.
     */
    private var vendorList: MutableMap<Int, VendorEx> = mutableMapOf()
    private val vendorExSubscriber = object : VendorExSubscriber {
        override fun onResponse(vendorID: Int, commandID: Int, payload: ByteArray?) {
            Log.d(TAG, "onResponse vendorID: $vendorID commandID: $commandID payload: ${payload?.contentToString()}")
            listener?.onReceiveGaiaVendorResponse(vendorID, commandID, payload)
        }

        override fun onNotification(vendorID: Int, eventID: Int, payload: ByteArray?) {
            Log.d(TAG, "onNotification vendorID: $vendorID eventID: $eventID payload: ${payload?.contentToString()}")
            listener?.onReceiveGaiaVendorNotification(vendorID, eventID, payload)
        }

        override fun onError(vendorID: Int, commandID: Int, reason: Reason) {
            Log.d(TAG, "onError vendorID: $vendorID commandID: $commandID reason: $reason")
            // The listener gets the enum's ordinal, so reordering the Reason constants changes the
            // numbers it sees.
            listener?.onReceiveGaiaVendorError(vendorID, commandID, reason.ordinal)
        }
    }

    fun prepare(listener: Barista.Listener) {
        // The listener must also implement BaristaVendorListener, or this cast throws
        // ClassCastException.
        this.listener = listener as BaristaVendorListener
        publicationManager.subscribe(vendorExSubscriber)
    }

    fun setVendor(vendorID: Int) {
        val gaiaManager = GaiaClientService.getGaiaManager()
        val vendor = V1V2VendorEx(
            vendorID,
            gaiaManager.sender
        )
        vendorList[vendorID] = vendor
        // Registration goes to the manager fetched on each call, not to one stored in this
        // adapter.
        gaiaManager.registerVendor(vendor)
    }

    fun release() {
        publicationManager.unsubscribe(vendorExSubscriber)
        // After this, both send methods do nothing until setVendor is called again.
        vendorList.clear()
    }

    fun sendCommand(vendorID: Int, commandID: Int, payload: ByteArray?) {
        Log.d(TAG, "sendCommand vendorID: $vendorID commandId: $commandID payload: $payload")
        // A vendor ID never passed to setVendor is skipped without an error or a callback.
        vendorList[vendorID]?.let {
            Log.d(TAG, "sendCommand execute")
            requestManager.execute(context, VendorRequest.createCommand(it, commandID, payload, null))
        }
    }

    fun sendAcknowledgement(vendorID: Int, commandID: Int, handled: Boolean) {
        Log.d(TAG, "sendAcknowledgement vendorID: $vendorID commandId: $commandID handled: $handled")
        vendorList[vendorID]?.let {
            requestManager.execute(context, VendorRequest.createAcknowledgement(it, commandID, handled, null))
        }
    }
}
