/*
 * Commands for noise cancelling: on/off state, mode, leakthrough gain and fetching all settings.
 */
package jp.melvalia.lib.baristacore

interface BaristaANC {

    fun setANCState(state: Boolean);

    fun setANCMode(mode: Int);

    fun setLeakthroughGain(gain: Int);

    fun fetchAllANCSettings();
}
