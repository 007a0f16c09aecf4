/*
 * Wraps a MainActivity receiver as a one-argument function that forwards an integer gain to
 * updateANCStaticGain.
 */
package jp.melvalia.kh.khflutter

import kotlin.jvm.functions.Function1

private class ANCStaticGainFunction(private val receiver: Any?) : Function1<Int, Unit>{
    override fun invoke(gain: Int) {
        (this.receiver as MainActivity).updateANCStaticGain(gain)
    }
}
