package jp.melvalia.lib.baristacore

import jp.melvalia.lib.baristacore.connections.ConnectionHolder

/**
 * Every call is a no-op while there is no GAIA connection or it has no ANC adapter.
 */
class ANCImpl : BaristaANC {
    /**
     * Send the command to the connected device to set  ANC State
     *
     * @param enabled the status, it can be:
     *  * true, On
     *  * false, Off
     */
    override fun setANCState(enabled: Boolean) {
        ConnectionHolder.gaiaConnection?.ancAdapter?.setANCState(enabled)
    }

    /**
     * Send the command to the connected device to set ANC Mode
     *
     * @param mode the mode
     */
    override fun setANCMode(mode: Int) {
        ConnectionHolder.gaiaConnection?.ancAdapter?.setANCMode(mode)
    }

    /**
     * Send the command to the connected device to set Leakthrough Gain
     */
    override fun setLeakthroughGain(gain: Int) {
        ConnectionHolder.gaiaConnection?.ancAdapter?.setLeakthroughGain(gain)
    }

    /**
     * Send the command to the connected device to get all ANC settings
     */
    override fun fetchAllANCSettings() {
        ConnectionHolder.gaiaConnection?.ancAdapter?.fetchAllANCSettings()
    }
}
