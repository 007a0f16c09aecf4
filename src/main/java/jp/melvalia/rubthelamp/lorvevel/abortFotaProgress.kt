/*
 * Cancels a firmware upgrade: signals the abort first, then resets the upgrade state to NONE and
 * progress to zero.
 */
package jp.melvalia.rubthelamp.lorvevel

import jp.melvalia.lib.baristacore.BaristaUpgrade
import jp.melvalia.rubthelamp.data.DeviceModel

fun abortFotaProgress() {
    with(DeviceModel) {
        upgradeState.abortSubject.onNext(Unit)
        upgradeState.state.update(BaristaUpgrade.State.NONE)
        upgradeState.progress.update(0f to 0)
    }
}
