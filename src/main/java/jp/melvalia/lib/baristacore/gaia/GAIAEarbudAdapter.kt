/*
 * Queries earbud information over GAIA and relays earbud and handover publications to a
 * BaristaEarbudListener. prepare registers two subscribers, one for earbud info and one for
 * handover, and release removes both. The two getters only queue requests and return nothing; the
 * listener is called only from the subscribers.
 */
package jp.melvalia.lib.baristacore.gaia

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.data.EarbudInfo
import com.qualcomm.qti.gaiaclient.core.data.Reason
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.EarbudPosition
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.EarbudSubscriber
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.HandoverSubscriber
import com.qualcomm.qti.gaiaclient.core.requests.RequestManager
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetEarbudInformationRequest

import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.lib.baristacore.BaristaEarbudListener

/**
 * GAIA経由でEarbudInfoを取得する
 * @param context コンテキスト
 * @param requestManager リクエスト管理用マネージャ
 * @param publicationManager publication監視用マネージャ
 */
class GAIAEarbudAdapter(
    val context: Context,
    private val requestManager: RequestManager,
    private val publicationManager: PublicationManager
) {

    /**
     * Set by prepare, so publications that arrive before it are dropped by the safe calls.
     */
    private var listener: BaristaEarbudListener? = null

    // ------------------------------------------------------------------
    // 通知を受けるリスナ
    // ------------------------------------------------------------------
    private val earbudSubscriber = object : EarbudSubscriber {
        override fun onInfo(
            info: EarbudInfo,
            update: Any?,
            mustRefreshData: Boolean
        ) {
            // The payload type depends on the info kind: EarbudPosition for position, String for
            // the secondary serial number, and Boolean for the secondary connection state. A
            // mismatched payload throws ClassCastException. mustRefreshData is passed through
            // untouched, and other info kinds are ignored.
            when (info) {
                EarbudInfo.EARBUD_POSITION ->
                    listener?.onEarbudPosition(update as EarbudPosition, mustRefreshData)

                EarbudInfo.SECONDARY_SERIAL_NUMBER ->
                    listener?.onSecondarySerialNumber(update as String, mustRefreshData)

                EarbudInfo.SECONDARY_EARBUD_CONNECTION_STATE -> {
                    listener?.onSecondaryEarbudConnectionStateChanged(update as Boolean, mustRefreshData)
                }

                else -> {}
            }
        }

        override fun onError(info: EarbudInfo, reason: Reason) {
            listener?.onError(info, reason)
        }
    }

    /**
     * Forwards the handover argument to onHandoverStarted unchanged.
     */
    private val handoverSubscriber = HandoverSubscriber {
        listener?.onHandoverStarted(it)
    }

    fun prepare(listener: Barista.Listener) {
        // The cast comes first, so a listener of the wrong type throws before either subscriber is
        // registered.
        this.listener = listener as BaristaEarbudListener
        publicationManager.subscribe(earbudSubscriber)
        publicationManager.subscribe(handoverSubscriber)
    }

    fun release() {
        publicationManager.unsubscribe(earbudSubscriber)
        publicationManager.unsubscribe(handoverSubscriber)
    }

    /**
     * どのイヤホンがPrimaryかを取得する
     */
    fun getWhichIsPrimary() {
        // No callback is passed; the EARBUD_POSITION branch of earbudSubscriber is where a
        // position update is handled.
        requestManager.execute(context, GetEarbudInformationRequest(EarbudInfo.EARBUD_POSITION))
    }

    /**
     * Secondaryのシリアル番号を取得する
     */
    fun getSecondarySerialNumber() {
        // Follows the same pattern; a serial-number update is handled by the
        // SECONDARY_SERIAL_NUMBER branch, which expects a String.
        requestManager.execute(context, GetEarbudInformationRequest(EarbudInfo.SECONDARY_SERIAL_NUMBER))
    }
}
