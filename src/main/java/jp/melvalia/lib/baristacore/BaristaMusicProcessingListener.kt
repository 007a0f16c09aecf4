/*
 * Declares callbacks for music-processing results: a rejection, the band configuration as
 * BandInfo, the changed bands as an IntArray, and the selected PreSet.
 */
package jp.melvalia.lib.baristacore

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.BandInfo
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet

interface BaristaMusicProcessingListener {
    fun onRejected()
    fun onBandConfiguration(bands: List<BandInfo>)
    fun onBandChanged(bands: IntArray)
    fun onSelectedSetChanged(set: PreSet)
}
