/*
 * True when the EQ band set's bands map has at least one value.
 */
package jp.melvalia.kh.khflutter

import jp.melvalia.rubthelamp.data.EqBandSet

internal object HasEqBands : (EqBandSet) -> Boolean by { it.bands.values.isNotEmpty() }
