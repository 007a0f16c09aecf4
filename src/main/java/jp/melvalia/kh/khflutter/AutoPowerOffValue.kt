/*
 * Maps an auto power-off mode to the integer held in its value property.
 */
package jp.melvalia.kh.khflutter

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin

internal object AutoPowerOffValue :
        (FinalCustomCommandPlugin.AutoPowerOffMode) -> Int by FinalCustomCommandPlugin.AutoPowerOffMode::value
