/*
 * True for zero and positive integers, false for any negative value.
 */
package jp.melvalia.kh.khflutter

internal object IsNonNegative : (Int) -> Boolean by { it >= 0 }
