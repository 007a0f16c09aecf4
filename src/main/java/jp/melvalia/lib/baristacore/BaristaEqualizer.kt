/*
 * Declares equalizer control: selecting an EQ bank, reading and writing custom EQ per group and
 * band (filter, frequency, gain, Q, pre-gain), and bass boost. EQFilterType maps integer filter
 * codes to named types.
 */
package jp.melvalia.lib.baristacore

interface BaristaEqualizer {
    /**
     * Holds one band's settings; frequency, gain and q are nullable, so any of them may be left
     * null.
     */
    data class EQGroup(
        val band: Int,
        val filterType: EQFilterType,
        val frequency: Double?,
        val gain: Double?,
        val q: Double?
    )

    enum class EQFilterType(val value: Int) {
        BYPASS(0x00),
        LPF1(0x01),
        HPF1(0x02),
        APF1(0x03),
        LS1(0x04),
        HS1(0x05),
        TILT1(0x06),
        LPF2(0x07),
        HPF2(0x08),
        APF2(0x09),
        LS2(0x0A),
        HS2(0x0B),
        TILT2(0x0C),
        PEQ(0x0D),
        ;

        companion object {
            /**
             * Searches every constant linearly for a matching code, and any unknown code falls
             * back to BYPASS. For example, from(0x0D) gives PEQ, but from(0x0E) gives BYPASS,
             * which is the same result as a real 0x00.
             */
            fun from(value: Int) =
                EQFilterType.values().firstOrNull {
                    it.value == value
                } ?: EQFilterType.BYPASS
        }
    }

    fun getCurrentEQ()
    fun setCurrentEQ(bank: Int)
    fun getCustomEQParams(bank: Int, band: Int)
    fun getCustomEQState()
    fun setCustomEQState(state: Boolean)
    fun setCustomEQGroupParams(bank: Int, groups: Array<EQGroup>)
    fun setCustomEQFilter(filterType: EQFilterType, group: Int, band: Int)
    fun setCustomEQFreq(frequency: Double, group: Int, band: Int)
    fun setCustomEQGain(value: Double, group: Int, band: Int)
    fun setCustomEQQ(value: Double, group: Int, band: Int)
    fun setCustomEQPreGain(preGain: Double, group: Int)
    fun getCustomEQFreq(group: Int, band: Int)
    fun getBassBoostState()
    fun setBassBoostState(bassBoost: Boolean)
}
