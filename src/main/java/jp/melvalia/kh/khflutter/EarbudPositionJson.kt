/*
 * Reads the connected flag from a device connection event.
 */
package jp.melvalia.kh.khflutter

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.EarbudPosition

/**
 * Serializes an earbud position to a string with MainActivity's serialize extension.
 */
internal object EarbudPositionJson : (EarbudPosition) -> String by { with(MainActivity) { it.serialize() } }
