/*
 * Relays handset-service publications from the GAIA client to a BaristaHandsetListener unchanged,
 * including the info and the update or reason, and sends handset-service write requests. prepare
 * casts the listener and subscribes, while release unsubscribes but keeps the listener.
 */
package jp.melvalia.lib.baristacore.gaia

import android.content.Context
import android.util.Log

import com.qualcomm.qti.gaiaclient.core.data.HandsetServiceInfo
import com.qualcomm.qti.gaiaclient.core.data.Reason
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.HandsetServiceSubscriber
import com.qualcomm.qti.gaiaclient.core.requests.RequestManager
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetHandsetServiceRequest

import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.lib.baristacore.BaristaHandsetListener

class GAIAHandsetAdapter(
  val context: Context,
  private val requestManager: RequestManager,
  private val publicationManager: PublicationManager
) {

  private var listener: BaristaHandsetListener? = null
  private val handsetSubscriber =
      object : HandsetServiceSubscriber {
        override fun onInfo(info: HandsetServiceInfo?, update: Any?) {
          listener?.onInfo(info, update)
        }

        override fun onError(info: HandsetServiceInfo?, reason: Reason?) {
          listener?.onError(info, reason)
        }
      }

  /**
   * Throws ClassCastException unless the listener implements BaristaHandsetListener; until this is
   * called, onInfo and onError have nowhere to go.
   */
  fun prepare(listener: Barista.Listener) {
    this.listener = listener as BaristaHandsetListener
    this.publicationManager.subscribe(this.handsetSubscriber)
  }

  fun release() {
    this.publicationManager.unsubscribe(this.handsetSubscriber)
  }

  /**
   * Sends whatever info and data it is given in a SetHandsetServiceRequest; the outcome is
   * reported through handsetSubscriber, not returned.
   */
  fun setMultipointEnable(info: HandsetServiceInfo, data: Any) {
    Log.d("GAIAHandsetAdapter", "setACInfo: $info, $data")
    val request = SetHandsetServiceRequest(info, data)
    requestManager.execute(context, request)
  }
}
