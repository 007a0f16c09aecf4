/*
 * Keeps one process-wide pair of Bluetooth links, a BR/EDR connection and a GAIA connection,
 * behind static companion functions. init builds both on the application context, BR/EDR first,
 * and opens them at once only when the Bluetooth permissions are granted. deinit releases them in
 * the same order and clears the singleton. The instance helpers are private, so callers reach them
 * only through the companion. isOpened, openConnection and activate dereference the instance with
 * !!, so init must have run first.
 */
package jp.melvalia.lib.baristacore.connections

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

import jp.melvalia.lib.baristacore.bredr.BREDRConnection
import jp.melvalia.lib.baristacore.gaia.GAIAConnection
import jp.melvalia.lib.baristacore.utils.Utils

class ConnectionHolder {
    private var gaiaConnection: GAIAConnection? = null
    private var bredrConnection: BREDRConnection? = null
    /**
     * The object is created even without permission, so the getters are non-null after init. Only
     * activation is skipped, which leaves activate or openConnection to do it later.
     */
    private fun createGAIAConnection(context: Context) {
        gaiaConnection = GAIAConnection(context)
        if(isPermissionGranted(context))
            gaiaConnection!!.activate()
    }
    private fun releaseGAIAConnection() {
        gaiaConnection?.deactivate()
        gaiaConnection = null
    }
    private fun resetGAIAConnection() {
        gaiaConnection?.reset()
    }
    private fun createBREDRConnection(context: Context) {
        bredrConnection = BREDRConnection(context)
        if(isPermissionGranted(context))
            bredrConnection!!.open()
    }
    private fun releaseBREDRConnection() {
        bredrConnection?.close()
        bredrConnection = null
    }
    /**
     * Safe calls make any missing connection count as not opened. The result is true only when
     * both audio profiles and the GAIA session are present.
     */
    private fun isOpened() : Boolean {
        return bredrConnection?.a2dpProfile != null &&
                bredrConnection?.headsetProfile != null &&
                gaiaConnection?.isSessionOpened == true
    }
    private fun openConnection() {
        bredrConnection!!.open()
        gaiaConnection!!.activate()
    }
    private fun activate() {
        gaiaConnection!!.activate()
    }
    private fun isPermissionGranted(context: Context) : Boolean {
        // Before Android 12 (API 31) these Bluetooth runtime permissions do not exist, so no check
        // is made. From then on both CONNECT and SCAN must be granted, or activation is skipped.
        return if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            true
        } else {
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.BLUETOOTH_CONNECT) ==
                    PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                context, Manifest.permission.BLUETOOTH_SCAN) ==
                    PackageManager.PERMISSION_GRANTED

        }
    }
    companion object {
        private val TAG = ConnectionHolder::class.simpleName
        private var instance: ConnectionHolder? = null
        /**
         * Lets callers test for a live singleton before using the functions below that dereference
         * it with !!.
         */
        val checkInstance get() = instance != null
        @JvmStatic @Synchronized fun init(context: Context) {
            if(instance == null) {
                Utils.LogDebug(TAG, "init")
                instance = ConnectionHolder()
                // The application context is passed so the long-lived singleton does not hold on
                // to an Activity or another short-lived context.
                instance!!.createBREDRConnection(context.applicationContext)
                instance!!.createGAIAConnection(context.applicationContext)
            }
        }
        @JvmStatic @Synchronized fun deinit() {
            if(instance != null) {
                Utils.LogDebug(TAG, "deinit")
                instance!!.releaseBREDRConnection()
                instance!!.releaseGAIAConnection()
                instance = null
            }
        }
        @JvmStatic @Synchronized fun resetGAIA() {
            if(instance != null) {
                Utils.LogDebug(TAG, "reset GAIA")
                instance!!.resetGAIAConnection()
            }
        }
        fun isOpened() : Boolean {
            return instance!!.isOpened()
        }
        fun openConnection() {
            instance!!.openConnection()
        }
        fun activate() {
            instance!!.activate()
        }
        @JvmStatic val gaiaConnection: GAIAConnection?
            get() = instance?.gaiaConnection
        @JvmStatic val bredrConnection: BREDRConnection?
            get() = instance?.bredrConnection
    }
}
