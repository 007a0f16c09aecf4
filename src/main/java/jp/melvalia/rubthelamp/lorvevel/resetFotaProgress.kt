/*
 * Ends an upgrade normally: emits on finishSubject, then resets the state to NONE and progress to
 * zero.
 */
package jp.melvalia.rubthelamp.lorvevel

import jp.melvalia.lib.baristacore.BaristaUpgrade
import jp.melvalia.rubthelamp.data.DeviceModel

fun resetFotaProgress() {
    with(DeviceModel) {
        upgradeState.finishSubject.onNext(Unit)
        upgradeState.state.update(BaristaUpgrade.State.NONE)
        upgradeState.progress.update(0f to 0)
    }
}
