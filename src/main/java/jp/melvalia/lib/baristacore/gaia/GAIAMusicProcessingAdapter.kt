/*
 * Bridges a GAIA device's music-processing (EQ) features to a BaristaMusicProcessingListener.
 * Outgoing calls build GAIA requests and hand them to the RequestManager, while results come back
 * through a PublicationManager subscriber that forwards each kind of update to the listener.
 * prepare must run first so the listener is set before the subscriber is registered. The
 * subscriber also fills a local preset cache, which setEqSet reads, so presets must have been
 * fetched before a preset can be selected.
 */
package jp.melvalia.lib.baristacore.gaia

import android.content.Context
import android.util.Log

import com.qualcomm.qti.gaiaclient.core.data.MusicProcessingInfo
import com.qualcomm.qti.gaiaclient.core.data.Reason
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.BandInfo
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.MusicProcessingSubscriber
import com.qualcomm.qti.gaiaclient.core.requests.RequestManager
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetMusicProcessingInfoRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetUserSetBandsConfigurationRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetSelectedSetRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetUserBandFrequencyRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetUserBandGainRequest

import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.lib.baristacore.BaristaMusicProcessingListener
import jp.melvalia.lib.baristacore.utils.Utils

class GAIAMusicProcessingAdapter(
    val context: Context,
    private val requestManager: RequestManager,
    private val publicationManager: PublicationManager
) {

    /**
     * Set by prepare and never cleared; release only unsubscribes, so the reference outlives the
     * subscription.
     */
    private var listener: BaristaMusicProcessingListener? = null
    /**
     * Preset cache, replaced whole by each AVAILABLE_PRE_SETS publication; empty until the first
     * one arrives.
     */
    private val mPreSets = mutableListOf<PreSet>()
    private val musicprocessingSubscriber = object : MusicProcessingSubscriber {
        // Each cast assumes the payload type that goes with the info kind, for example a
        // List<PreSet> for AVAILABLE_PRE_SETS; other info kinds and a null info are only logged.
        // Available presets update the cache without notifying the listener.
        override fun onEQInfo(info: MusicProcessingInfo?, update: Any?) {
            Log.d(TAG, "$info: $update")
            when (info) {
                MusicProcessingInfo.AVAILABLE_PRE_SETS -> updatePresets(update as List<PreSet>)
                MusicProcessingInfo.SELECTED_SET -> listener?.onSelectedSetChanged(update as PreSet)
                MusicProcessingInfo.USER_SET_CONFIGURATION -> listener?.onBandConfiguration(update as List<BandInfo>)
                MusicProcessingInfo.BAND_CHANGE -> listener?.onBandChanged(update as IntArray)
                else -> {}
            }
        }

        // Only a NOT_AVAILABLE reason is reported, as a rejection; every other reason is only
        // logged.
        override fun onEQError(info: MusicProcessingInfo?, reason: Reason?) {
            Log.w(TAG, "onError: $info ($reason)")
            if (reason == Reason.NOT_AVAILABLE) {
                listener?.onRejected()
            }
        }
    }

    /**
     * Shared by the two info requests; it only logs, so their data reaches callers through the
     * subscriber, not through this listener.
     */
    private val reqListener = object : RequestListener<Void?, Void?, Reason?> {
        override fun onProgress(progress: Void?) {
            Utils.LogDebug(TAG, "MusicProcessingAdapter onProgress")
        }

        override fun onComplete(result: Void?) {
            Utils.LogDebug(TAG, "MusicProcessingAdapter onComplete")
        }

        override fun onError(reason: Reason?) {
            Utils.LogError(TAG, "MusicProcessingAdapter onError reason: $reason")
        }
    }

    /**
     * The cast throws ClassCastException unless the Barista.Listener also implements
     * BaristaMusicProcessingListener.
     */
    fun prepare(listener: Barista.Listener) {
        this.listener = listener as BaristaMusicProcessingListener
        publicationManager.subscribe(musicprocessingSubscriber)
    }

    fun release() {
        publicationManager.unsubscribe(musicprocessingSubscriber)
    }

    fun getAllMusicProcessing() {
        val request = GetMusicProcessingInfoRequest(
            MusicProcessingInfo.AVAILABLE_PRE_SETS, reqListener
        )
        requestManager.execute(context, request)
    }

    /**
     * Issues the presets request ahead of the selected-set request, so the cache used by setEqSet
     * can be refilled by the same call.
     */
    fun getEqSet() {
        getAllMusicProcessing()
        val request = GetMusicProcessingInfoRequest(
            MusicProcessingInfo.SELECTED_SET, reqListener
        )
        requestManager.execute(context, request)
    }

    /**
     * Looks the id up in the cached presets by value and throws IllegalStateException if none
     * matches, including when the cache is still empty. Example: with cached presets of values 0
     * and 1, setEqSet(1) sends the preset whose value is 1, while setEqSet(2) throws. With
     * duplicate values the first match wins.
     */
    fun setEqSet(presetId: Int) {
        val set = mPreSets.firstOrNull { it.value == presetId }
        checkNotNull(set) { "not supported user set: $presetId, availableSets: $mPreSets" }
        val request = SetSelectedSetRequest(set)
        requestManager.execute(context, request)
    }

    /**
     * Unlike the info requests, no request listener is attached here or in the two setters below.
     */
    fun getUserSetBandsConfiguration(firstBandId: Int, lastBandId: Int) {
        val request = GetUserSetBandsConfigurationRequest(firstBandId, lastBandId)
        requestManager.execute(context, request)
    }

    fun setUserBandGain(bandId: Int, gain: Double) {
        val request = SetUserBandGainRequest(bandId, gain)
        requestManager.execute(context, request)
    }

    fun setUserBandFrequency(bandId: Int, frequency: Int) {
        val request = SetUserBandFrequencyRequest(bandId, frequency)
        requestManager.execute(context, request)
    }

    /**
     * Clears before adding, so presets from an earlier publication never linger; order and
     * duplicates from the device are kept.
     */
    fun updatePresets(presets: List<PreSet>) {
        Utils.LogDebug(TAG, "updatePresets")
        mPreSets.clear()
        mPreSets.addAll(presets)
    }

    companion object {
        internal val TAG = GAIAMusicProcessingAdapter::class.simpleName
    }
}
