/*
 * Declares a single handset operation that turns multipoint on or off.
 */
package jp.melvalia.lib.baristacore

interface BaristaHandset {
    fun setMultipointEnable(enable: Boolean)
}
