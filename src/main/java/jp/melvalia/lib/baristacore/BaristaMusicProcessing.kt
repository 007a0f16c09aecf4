/*
 * Declares music-processing requests for band gain, band frequency, band ranges and the EQ set,
 * all returning Unit.
 */
package jp.melvalia.lib.baristacore

interface BaristaMusicProcessing {
    fun getAllMusicProcessing()
    fun setUserBandGain(band: Int, gain: Double)
    fun getUserSetBandsConfiguration(firstBand: Int, lastBand: Int)
    fun setUserBandFrequency(band: Int, frequency: Int)
    fun setEqSet(eqSet: Int)
    fun getEqSet()
}
