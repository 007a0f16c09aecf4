/*
 * Controls audio curation over GAIA. prepare registers a subscriber that forwards every info and
 * error unchanged to a BaristaAudioCurationListener. The set and get methods only queue requests
 * on the RequestManager, with no callbacks of their own. Interpreting the untyped update payload
 * is left to the listener.
 */
package jp.melvalia.lib.baristacore.gaia

import android.content.Context
import android.util.Log

import com.qualcomm.qti.gaiaclient.core.data.ACInfo
import com.qualcomm.qti.gaiaclient.core.data.Reason
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.ACFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.ACFeatureState
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.AudioCurationSubscriber
import com.qualcomm.qti.gaiaclient.core.requests.RequestManager
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetACInfoRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetAudioCurationRequest

import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.lib.baristacore.BaristaAudioCurationListener

/**
 * GAIA経由でオーディオキュレーションの制御とモニタリングを実行するクラス
 * @param context コンテキスト
 * @param requestManager リクエスト管理用マネージャ
 * @param publicationManager publication監視用マネージャ
 */
class GAIAAudioCurationAdapter(
    val context: Context,
    private val requestManager: RequestManager,
    private val publicationManager: PublicationManager,
) {

    private var listener: BaristaAudioCurationListener? = null

    /**
     * No filtering or casting happens here, unlike the ANC adapter, so the listener receives the
     * raw ACInfo and update, including nulls.
     */
    private val audioCurationSubscriber = object : AudioCurationSubscriber {
        override fun onInfo(info: ACInfo?, update: Any?) {
            listener?.onInfo(info, update)
        }

        override fun onError(info: ACInfo?, reason: Reason?) {
            listener?.onError(info, reason)
        }
    }

    fun prepare(listener: Barista.Listener) {
        // Throws ClassCastException before subscribing if the listener is not a
        // BaristaAudioCurationListener.
        this.listener = listener as BaristaAudioCurationListener
        publicationManager.subscribe(audioCurationSubscriber)
    }

    fun release() {
        publicationManager.unsubscribe(audioCurationSubscriber)
    }

    /**
     * 設定を反映する
     * @param info 表示、反映対象の機能
     * @param data 機能別に指定するデータ
     */
    fun setACInfo(info: ACInfo, data: Any) {
        Log.d("AudioCurationAdapter", "setACInfo: $info, $data")
        // The request is built with a null listener, so this method gets no per-request progress
        // or completion callback.
        val request = SetAudioCurationRequest(null, info, data)
        requestManager.execute(context, request)
    }

    /**
     * 機能毎の設定を取得する
     * @param info 表示、反映対象の機能
     * @param data 機能別に指定するデータ
     */
    fun getACInfo(info: ACInfo, data: Any? = null) {
        // getACInfo(info) builds GetACInfoRequest(info), while getACInfo(info, x) builds
        // GetACInfoRequest(info, x).
        val request = if (data != null) GetACInfoRequest(info, data)
        else GetACInfoRequest(info)
        requestManager.execute(context, request)
    }

    /**
     * 機能毎の機能有効化ステータスを取得する
     * @param feature 表示、反映対象の機能
     */
    fun fetchFeatureState(feature: ACFeature) {
        Log.d("AudioCurationAdapter", "setACInfo: $feature")
        // Equivalent to getACInfo(ACInfo.AC_FEATURE_STATE, ACFeatureState(feature)), plus a log
        // line.
        val request = GetACInfoRequest(
            ACInfo.AC_FEATURE_STATE,
            ACFeatureState(feature)
        )
        requestManager.execute(context, request)
    }
}
