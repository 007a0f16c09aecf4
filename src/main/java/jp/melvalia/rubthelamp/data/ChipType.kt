/*
 * Enumerates chip types, with NONE as the first constant.
 */
package jp.melvalia.rubthelamp.data

enum class ChipType {
    NONE,
    GAIA,
    LORVEVEL,
    GALVOZO,
    WUQI,
}
