/*
 * Writes mode into DeviceModel.dynamicInfo.ancMode unchanged, with no range check.
 */
package jp.melvalia.rubthelamp.lorvevel

import jp.melvalia.rubthelamp.data.DeviceModel

fun updateAncMode(mode: Int) {
    DeviceModel.dynamicInfo.ancMode.update(mode)
}
