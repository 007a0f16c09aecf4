package jp.melvalia.kh.khflutter

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The function reference takes one Boolean and is bound to an owner, which must be a MainActivity.
 */
internal class A2dpChangedReference(owner: Any?) :
    FunctionReferenceImpl(1, owner, MainActivity::class.java, "updateA2dpChanged", "updateA2dpChanged(Z)V", 0),

    (Boolean) -> Unit {

    /**
     * Forwards the flag to the bound activity; a non-MainActivity receiver throws a
     * ClassCastException.
     */
    override fun invoke(isChanged: Boolean) {
        (receiver as MainActivity).updateA2dpChanged(isChanged)
    }
}
