/*
 * Maps integer codes to ambient modes; unknown codes fall back to Off.
 */
package jp.melvalia.rubthelamp.lorvevel

enum class AmbientState(val value: Int) {
    Anc(1),
    Off(0),
    Passthru(4);

    companion object {
        fun from(value: Int) =
            values().firstOrNull { it.value == value } ?: Off
    }
}
