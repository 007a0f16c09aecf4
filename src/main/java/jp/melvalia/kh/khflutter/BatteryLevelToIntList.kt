/*
 * Turns a battery level into an integer list with MainActivity's serialize extension.
 */
package jp.melvalia.kh.khflutter

import jp.melvalia.rubthelamp.data.BatteryLevel

internal object BatteryLevelToIntList : (BatteryLevel) -> List<Int> by { with(MainActivity) { it.serialize() } }
