/*
 * Singleton one-argument function that maps a HearThroughMode to its nullable integer value,
 * usable wherever such a mapping is expected.
 */
package jp.melvalia.kh.khflutter

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

private object HearThroughModeValue : Lambda<Int?>(1), Function1<FinalCustomCommandPlugin.HearThroughMode, Int?>{
    override fun invoke(mode: FinalCustomCommandPlugin.HearThroughMode): Int?
        = mode.value
}
