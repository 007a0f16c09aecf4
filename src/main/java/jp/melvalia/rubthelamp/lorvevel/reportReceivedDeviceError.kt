/*
 * Publishes RECEIVED_ERROR_FROM_DEVICE, paired with 0, to the upgrade error stream, and only then
 * sets the upgrade state to ERROR.
 */
package jp.melvalia.rubthelamp.lorvevel

import jp.melvalia.lib.baristacore.BaristaUpgrade
import jp.melvalia.rubthelamp.data.DeviceModel

fun reportReceivedDeviceError() {
    with(DeviceModel) {
        upgradeState.errorSubject.onNext(
            BaristaUpgrade.Error.RECEIVED_ERROR_FROM_DEVICE to 0
        )
        upgradeState.state.update(BaristaUpgrade.State.ERROR)
    }
}
