/*
 * Asks the device for battery info 500 ms later; the repository's listener receives the result.
 */
package jp.melvalia.rubthelamp.lorvevel

import android.os.Handler
import com.lorvevel.sdk.LorvevelSDK

fun requestBatteryInfoDelayed(repository: LorvevelRepository) {
    // Handler() uses the calling thread's Looper, so callers must run on a thread that has one.
    Handler().postDelayed({
        LorvevelSDK.getInst()
            .lorvevelDeviceControl
            .getBatteryInfo(repository.batteryInfoListener)
    }, 500)
}
