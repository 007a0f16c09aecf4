/*
 * True when the list holds at least one band range.
 */
package jp.melvalia.kh.khflutter

internal object HasBandRanges : (List<IntArray>) -> Boolean by List<IntArray>::isNotEmpty
