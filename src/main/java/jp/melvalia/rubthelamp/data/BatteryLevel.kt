/*
 * Left and right levels default to -1; updatable only when both reach 30.
 */
package jp.melvalia.rubthelamp.data

data class BatteryLevel(
    val left: Int = -1,
    val right: Int = -1,
) {
    fun isUpdatable() = (left >= 30 && right >= 30)
}
