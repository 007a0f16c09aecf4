/*
 * Declares callbacks for equalizer results: four argument-less did* methods, onRejected, and
 * onReceived* methods that carry the bank, the custom EQ and bass boost flags, one parameter keyed
 * by an integer id, or a whole band.
 */
package jp.melvalia.lib.baristacore

interface BaristaEqualizerListener {
    fun didSetCurrentEQ()
    fun didSetCustomEQState()
    fun didSetCustomEQParams()
    fun didSetBassBoostState()
    fun onRejected()
    fun onReceivedCurrentEQ(currentEQ: Int)
    fun onReceivedCustomEQState(customEQEnabled: Boolean)
    fun onReceivedEQParam(group: Int, band: Int, param: Int, value: Double)
    fun onReceivedCustomEQParams(
        group: Int,
        band: Int,
        filterType: BaristaEqualizer.EQFilterType,
        freq: Double,
        gain: Double,
        q: Double
    )
    fun onReceivedBassBoostState(bassBoostEnabled: Boolean)
}
