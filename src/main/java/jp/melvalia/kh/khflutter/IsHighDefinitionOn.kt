/*
 * True only when the high definition mode equals ON; any other mode value yields false.
 */
package jp.melvalia.kh.khflutter

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin

internal object IsHighDefinitionOn :
        (FinalCustomCommandPlugin.HighDefinitionMode) -> Boolean by {
            it == FinalCustomCommandPlugin.HighDefinitionMode.ON
        }
