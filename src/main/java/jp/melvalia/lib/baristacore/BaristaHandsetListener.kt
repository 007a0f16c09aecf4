/*
 * Declares handset service callbacks: onInfo gives untyped content and onError gives a reason;
 * every argument is nullable.
 */
package jp.melvalia.lib.baristacore

import com.qualcomm.qti.gaiaclient.core.data.HandsetServiceInfo
import com.qualcomm.qti.gaiaclient.core.data.Reason

interface BaristaHandsetListener {
    fun onInfo(info: HandsetServiceInfo?, content: Any?)
    fun onError(info: HandsetServiceInfo?, reason: Reason?)
}
