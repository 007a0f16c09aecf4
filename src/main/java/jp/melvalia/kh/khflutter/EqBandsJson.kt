/*
 * Writes the values of an EQ band set's bands map as JSON with the given Gson.
 */
package jp.melvalia.kh.khflutter

import com.google.gson.Gson
import jp.melvalia.rubthelamp.data.EqBandSet

internal class EqBandsJson(private val gson: Gson) : (EqBandSet) -> String by { gson.toJson(it.bands.values) }
