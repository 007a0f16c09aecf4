/*
 * Passes each equalizer request to the equalizer adapter of ConnectionHolder.gaiaConnection, which
 * getAdapter looks up again on every call. The getters return Unit and only forward the request,
 * so no value comes back through this class. With no connection or adapter, every call does
 * nothing.
 */
package jp.melvalia.lib.baristacore

import jp.melvalia.lib.baristacore.connections.ConnectionHolder
import jp.melvalia.lib.baristacore.gaia.GAIAEqualizerAdapter

class EqualizerImpl : BaristaEqualizer {
    override fun getBassBoostState() {
        getAdapter()?.getBassBoostControl()
    }

    override fun setBassBoostState(enable: Boolean) {
        getAdapter()?.setBassBoostControl(enable)
    }

    override fun getCustomEQState() {
        getAdapter()?.getUserEQ()
    }

    override fun setCustomEQState(enable: Boolean) {
        getAdapter()?.setUserEQ(enable)
    }

    override fun setCurrentEQ(bank: Int) {
        getAdapter()?.setEQControl(bank)
    }

    override fun getCurrentEQ() {
        getAdapter()?.getEQControl()
    }

    /**
     * The adapter takes the bank before the value, so the arguments are swapped here. The band
     * setters below use the same order of bank and band first.
     */
    override fun setCustomEQPreGain(value: Double, bank: Int) {
        getAdapter()?.setMasterGain(bank, value)
    }

    override fun setCustomEQFilter(type: BaristaEqualizer.EQFilterType, bank: Int, band: Int) {
        getAdapter()?.setFilterType(bank, band, type)
    }

    override fun setCustomEQFreq(value: Double, bank: Int, band: Int) {
        getAdapter()?.setFrequency(bank, band, value)
    }

    override fun getCustomEQFreq(bank: Int, band: Int) {
        getAdapter()?.getFrequency(bank, band)
    }

    override fun setCustomEQGain(value: Double, bank: Int, band: Int) {
        getAdapter()?.setGain(bank, band, value)
    }

    override fun setCustomEQQ(value: Double, bank: Int, band: Int) {
        getAdapter()?.setQ(bank, band, value)
    }

    override fun getCustomEQParams(bank: Int, band: Int) {
        getAdapter()?.getEQParams(bank, band)
    }

    override fun setCustomEQGroupParams(bank: Int, groups: Array<BaristaEqualizer.EQGroup>) {
        getAdapter()?.setEQGroupParams(bank, groups)
    }


    /**
     * The adapter is not cached, so a connection that is replaced or cleared takes effect on the
     * next call.
     */
    private fun getAdapter(): GAIAEqualizerAdapter? {
        return ConnectionHolder.gaiaConnection?.equalizerAdapter
    }
}
