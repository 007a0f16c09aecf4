/*
 * Extends the ANC callbacks with audio curation info updates and errors, each tagged with its
 * ACInfo.
 */
package jp.melvalia.lib.baristacore

import com.qualcomm.qti.gaiaclient.core.data.ACInfo
import com.qualcomm.qti.gaiaclient.core.data.Reason

interface BaristaAudioCurationListener : BaristaANCListener {
    fun onInfo(info: ACInfo?, update: Any?)

    fun onError(info: ACInfo?, reason: Reason?)
}
