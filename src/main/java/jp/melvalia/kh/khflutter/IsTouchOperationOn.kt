/*
 * True only when the touch operation mode equals ON; any other mode value yields false.
 */
package jp.melvalia.kh.khflutter

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin

internal object IsTouchOperationOn :
        (FinalCustomCommandPlugin.TouchOperationMode) -> Boolean by {
            it == FinalCustomCommandPlugin.TouchOperationMode.ON
        }
