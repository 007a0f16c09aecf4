/*
 * Forwards music processing requests with their arguments in the same order to the adapter on
 * ConnectionHolder.gaiaConnection. The getters return Unit and only send the request.
 */
package jp.melvalia.lib.baristacore

import jp.melvalia.lib.baristacore.connections.ConnectionHolder
import jp.melvalia.lib.baristacore.gaia.GAIAMusicProcessingAdapter

class MusicProcessingImpl: BaristaMusicProcessing {

    override fun getAllMusicProcessing() {
        adapter?.getAllMusicProcessing()
    }

    override fun setUserBandGain(band: Int, gain: Double) {
        adapter?.setUserBandGain(band, gain)
    }

    override fun setUserBandFrequency(band: Int, frequency: Int) {
        adapter?.setUserBandFrequency(band, frequency)
    }

    override fun getEqSet() {
        adapter?.getEqSet()
    }

    override fun setEqSet(presetId: Int) {
        adapter?.setEqSet(presetId)
    }

    override fun getUserSetBandsConfiguration(start: Int, end: Int) {
        adapter?.getUserSetBandsConfiguration(start, end)
    }

    /**
     * This getter reads the connection again on each access. If the connection or adapter is null,
     * every call becomes a no-op instead of throwing.
     */
    private val adapter: GAIAMusicProcessingAdapter?
        get() = ConnectionHolder.gaiaConnection?.musicprocessingAdapter
}
