/*
 * Calls the repository's getFirmwareVersion one second later, on the caller's Looper thread.
 */
package jp.melvalia.rubthelamp.lorvevel

import android.os.Handler

fun requestFirmwareVersionDelayed(repository: LorvevelRepository) {
    Handler().postDelayed({
        repository.getFirmwareVersion()
    }, 1000)
}
