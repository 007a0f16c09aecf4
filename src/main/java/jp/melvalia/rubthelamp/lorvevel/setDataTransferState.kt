/*
 * Sets the shared upgrade state to DATA_TRANSFER and changes nothing else about the upgrade.
 */
package jp.melvalia.rubthelamp.lorvevel

import jp.melvalia.lib.baristacore.BaristaUpgrade
import jp.melvalia.rubthelamp.data.DeviceModel

fun setDataTransferState() {
    with(DeviceModel) { upgradeState.state.update(BaristaUpgrade.State.DATA_TRANSFER) }
}
