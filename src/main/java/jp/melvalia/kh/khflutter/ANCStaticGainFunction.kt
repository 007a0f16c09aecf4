package jp.melvalia.kh.khflutter

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Callable reference to MainActivity.updateANCStaticGain taking one Int; the receiver must be a
 * MainActivity or invoke throws ClassCastException.
 */
private class ANCStaticGainFunction(receiver: Any?) : FunctionReferenceImpl(1, receiver, MainActivity::class.java, "updateANCStaticGain", "updateANCStaticGain(I)V", 0), Function1<Int, Unit>{
    override fun invoke(p1: Int) {
        (this.receiver as MainActivity).updateANCStaticGain(p1)
    }
}
