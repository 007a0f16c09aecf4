/*
 * Publishes an integer upgrade progress as a float, paired with a fixed 0.
 */
package jp.melvalia.rubthelamp.lorvevel

import jp.melvalia.rubthelamp.data.DeviceModel

fun updateFotaProgress(progress: Int) {
    DeviceModel.upgradeState.progress.update(Pair(progress.toFloat(), 0))
}
