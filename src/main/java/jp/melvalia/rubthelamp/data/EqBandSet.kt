/*
 * Immutable equaliser state: a preset plus bands keyed by id, changed only through copies.
 */
package jp.melvalia.rubthelamp.data

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.BandInfo
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet

data class EqBandSet(
    val preset: PreSet = PreSet(0),
    val bands: Map<Int, BandInfo> = mapOf()
) {
    fun updateBand(bandInfo: List<BandInfo>): EqBandSet {
        // Incoming bands replace same-id entries; the last duplicate wins.
        return copy(bands = bands.toMutableMap().apply { putAll(bandInfo.map { it.id to it }) })
    }
}
