/*
 * True only when the LED setting equals ON; any other setting gives false.
 */
package jp.melvalia.kh.khflutter

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin

internal object IsLedOn : (FinalCustomCommandPlugin.LEDSetting) -> Boolean by {
    it == FinalCustomCommandPlugin.LEDSetting.ON
}
