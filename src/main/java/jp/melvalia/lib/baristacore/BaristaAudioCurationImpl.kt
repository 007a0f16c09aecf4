/*
 * Carries out the ANC commands through the GAIA audio curation adapter, turning each call into an
 * ACInfo set or get request.
 */
package jp.melvalia.lib.baristacore

import com.qualcomm.qti.gaiaclient.core.data.ACInfo
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.ACFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.ACFeatureState
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.ACGain
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.ACMode
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.ACState

import jp.melvalia.lib.baristacore.connections.ConnectionHolder
import jp.melvalia.lib.baristacore.gaia.GAIAAudioCurationAdapter

class BaristaAudioCurationImpl : BaristaAudioCuration {

    /**
     * Looked up in ConnectionHolder on every call, so with no GAIA connection or adapter each
     * command does nothing.
     */
    private val adapter: GAIAAudioCurationAdapter?
        get() = ConnectionHolder.gaiaConnection?.audioCurationAdapter

    override fun setANCState(state: Boolean) {
        adapter?.setACInfo(ACInfo.AC_FEATURE_STATE, ACFeatureState(ACFeature.ANC, ACState.valueOf(state)))
    }

    override fun setANCMode(mode: Int) {
        adapter?.setACInfo(ACInfo.MODE, ACMode(mode))
    }

    override fun setLeakthroughGain(gain: Int) {
        // The one gain fills both ACGain arguments, so 5 is sent as ACGain(5, 5).
        adapter?.setACInfo(ACInfo.GAIN, ACGain(gain, gain))
    }

    override fun fetchAllANCSettings() {
        // Requests only the ANC feature state and the mode; gain is not fetched here.
        adapter?.let {
            it.getACInfo(ACInfo.AC_FEATURE_STATE, ACFeature.ANC)
            it.getACInfo(ACInfo.MODE)
        }
    }
}
