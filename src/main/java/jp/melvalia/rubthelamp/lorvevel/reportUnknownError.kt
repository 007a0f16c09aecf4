/*
 * Publishes UNKNOWN_ERROR, paired with 0, to the upgrade error stream, then sets the upgrade state
 * to ERROR.
 */
package jp.melvalia.rubthelamp.lorvevel

import jp.melvalia.lib.baristacore.BaristaUpgrade
import jp.melvalia.rubthelamp.data.DeviceModel

fun reportUnknownError() {
    with(DeviceModel) {
        upgradeState.errorSubject.onNext(
            BaristaUpgrade.Error.UNKNOWN_ERROR to 0
        )
        upgradeState.state.update(BaristaUpgrade.State.ERROR)
    }
}
