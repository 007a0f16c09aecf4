/*
 * Forwards an A2DP-changed flag to the receiver, which must be a MainActivity.
 */
package jp.melvalia.kh.khflutter

internal class A2dpChangedReference(private val receiver: Any?) :

    (Boolean) -> Unit {

    override fun invoke(isChanged: Boolean) {
        (receiver as MainActivity).updateA2dpChanged(isChanged)
    }
}
