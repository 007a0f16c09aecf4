/*
 * Switches the EQ configuration to bank 0, then logs the preset that is now current.
 */
package jp.melvalia.rubthelamp.lorvevel

import android.util.Log
import jp.melvalia.rubthelamp.data.DeviceModel

fun resetEqBankAndLog(repository: LorvevelRepository) {
    DeviceModel.configuration.changeEqBank(0)
    // This runs after the switch, so the log shows bank 0's preset.
    Log.d(
        repository.TAG,
        "currentBank2: ${DeviceModel.configuration.getCurrentEqBandSet().preset.value}"
    )
}
