/*
 * Writes each message to logcat at the level named by the method, under this object's simple class
 * name. Unless isWriteToSdcard is false, it also passes "title content" and a key, "Upgrade Log"
 * by default, to WuQiLogUtil.writeLogcatFile.
 */
package jp.melvalia.rubthelamp.wuqi

import android.util.Log

object WuQiLogHelper {
    /**
     * Because every call uses this single tag, the caller's title reaches only the file and never
     * logcat.
     */
    private val TAG = this.javaClass.simpleName
    const val isWriteToSdcardPermission = true
    const val logcatLevel = 3

    const val isLogcat = true

    fun writeLogE(title: String, logContent: String, isWriteToSdcard: Boolean = true, key : String = "Upgrade Log") {
        Log.e(TAG, logContent)
        if (isWriteToSdcard) {
            WuQiLogUtil.writeLogcatFile("$title $logContent", key)
        }
    }

    fun writeLogD(title: String, logContent: String, isWriteToSdcard: Boolean = true, key : String = "Upgrade Log") {
        Log.d(TAG, logContent)
        if (isWriteToSdcard) {
            WuQiLogUtil.writeLogcatFile("$title $logContent", key)
        }
    }

    fun writeLogI(title: String, logContent: String, isWriteToSdcard: Boolean = true, key : String = "Upgrade Log") {
        Log.i(TAG, logContent)
        if (isWriteToSdcard) {
            WuQiLogUtil.writeLogcatFile("$title $logContent", key)
        }
    }
}
