/*
 * Sends ANC commands to the earbuds over GAIA and turns the matching publications into
 * BaristaANCListener callbacks. prepare stores the listener and subscribes. The set and fetch
 * methods only queue requests on the RequestManager and return nothing; the listener is called
 * only from ancSubscriber, never directly by those methods. release unsubscribes but keeps the
 * listener reference.
 */
package jp.melvalia.lib.baristacore.gaia

import android.content.Context
import android.util.Log

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.data.ANCInfo
import com.qualcomm.qti.gaiaclient.core.data.Reason
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.ANCState
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.Gain
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.ANCSubscriber
import com.qualcomm.qti.gaiaclient.core.requests.RequestManager
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetANCDataRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetANCRequest

import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.lib.baristacore.BaristaANCListener

/**
 * GAIA経由でANCの制御とモニタリングを実行するクラス
 * @param context コンテキスト
 * @param requestManager リクエスト管理用マネージャ
 * @param publicationManager publication監視用マネージャ
 */
class GAIAANCAdapter(
    val context: Context,
    private val requestManager: RequestManager,
    private val publicationManager: PublicationManager
) {

    /**
     * Set by prepare and null until then, so publications that arrive earlier are dropped by the
     * safe calls.
     */
    private var listener: BaristaANCListener? = null

    // ------------------------------------------------------------------
    // 通知を受けるリスナ
    // ------------------------------------------------------------------
    private val ancSubscriber = object : ANCSubscriber {
        override fun onANCInfo(
            info: ANCInfo?,
            update: Any?
        ) {
            // Each info kind carries a different payload type, so update is cast per branch, and a
            // payload of another type throws ClassCastException. For example, an ANC_MODE update
            // must be an Int, which is passed on as the control level. Any other info kind is
            // ignored.
            when (info) {
                ANCInfo.ANC_STATE -> {
                    val ancState = update as ANCState
                    listener?.onSetANCStateCompleteListener(ancState)
                }
                ANCInfo.ANC_MODE -> {
                    val controlLevel = update as Int
                    listener?.onSetANCModeCompleteListener(controlLevel)
                }
                ANCInfo.LEAKTHROUGH_GAIN -> {
                    val gain = update as Gain
                    listener?.onSetLeakthroughGainCompleteListener(gain)
                }
                else -> {
                }
            }
        }

        override fun onANCError(
            info: ANCInfo?,
            reason: Reason?
        ) {
            Log.w(TAG, "onError: $info ($reason)")
            // Only NOT_AVAILABLE reaches the listener, as onRejected. Every other error reason is
            // only logged.
            if(reason == Reason.NOT_AVAILABLE) {
                listener?.onRejected()
            }
        }
    }
    /**
     * One instance is shared by all three set requests. It only logs, so request progress and
     * completion never reach BaristaANCListener.
     */
    private val reqListener = GAIAANCRequestListener()

    fun prepare(listener: Barista.Listener) {
        // The cast throws ClassCastException if the listener does not implement
        // BaristaANCListener, and in that case no subscription is made.
        this.listener = listener as BaristaANCListener
        publicationManager.subscribe(ancSubscriber)
    }

    fun release() {
        publicationManager.unsubscribe(ancSubscriber)
    }

    /**
     * ANC ON / OFFを設定する
     * @param enabled ANCを有効化するか
     */
    fun setANCState(enabled: Boolean) {
        // true maps to ANCState.ENABLE and false to ANCState.DISABLE.
        val state = if (enabled) ANCState.ENABLE
        else ANCState.DISABLE
        val request =
            SetANCRequest(reqListener, ANCInfo.ANC_STATE, state)
        requestManager.execute(context, request)
    }

    /**
     * ANCモードを設定する
     * @param mode ANCモード
     */
    fun setANCMode(mode: Int) {
        val request =
            SetANCRequest(reqListener, ANCInfo.ANC_MODE, mode)
        requestManager.execute(context, request)
    }

    /**
     * 透過サウンド音量を設定する
     * @param gain 透過サウンド音量
     */
    fun setLeakthroughGain(gain: Int) {
        // The raw integer is wrapped in Gain before sending; for example, setLeakthroughGain(5)
        // sends LEAKTHROUGH_GAIN with Gain(5).
        val request = SetANCRequest(
            reqListener,
            ANCInfo.LEAKTHROUGH_GAIN,
            Gain(gain)
        )
        requestManager.execute(context, request)
    }

    /**
     * EBから全設定を読み取る
     */
    fun fetchAllANCSettings() {
        // No request listener is given, so this call reports nothing by itself.
        requestManager.execute(context, GetANCDataRequest())
    }

    companion object {
        internal val TAG = GAIAANCAdapter::class.simpleName
        private val sender: GaiaSender = GaiaClientService.getGaiaManager().sender
    }
}
