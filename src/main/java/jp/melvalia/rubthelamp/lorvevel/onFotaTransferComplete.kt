/*
 * Confirms that the firmware transfer is complete, then has the SDK apply the new firmware.
 */
package jp.melvalia.rubthelamp.lorvevel

import com.lorvevel.sdk.LorvevelSDK
import jp.melvalia.lib.baristacore.BaristaUpgrade
import jp.melvalia.rubthelamp.data.DeviceModel

fun onFotaTransferComplete(repository: LorvevelRepository) {
    DeviceModel.upgradeState.requestConfirmationSubject.onNext(BaristaUpgrade.Confirmation.TRANSFER_COMPLETE)
    // Passes the repository's mBatteryLevelThrd value through to the apply call.
    LorvevelSDK.getInst().lorvevelFotaControl.applyNewFirmware(repository.mBatteryLevelThrd)
}
