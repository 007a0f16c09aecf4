/*
 * Receives audio curation callbacks from the Barista library and keeps the shared DeviceModel's
 * noise-cancellation mode in step with the device. A mode report in onInfo and a set-mode
 * completion both write the same ancMode field. Errors, rejections and unhandled info kinds are
 * only logged.
 */
package jp.melvalia.rubthelamp.service

import android.util.Log

import com.qualcomm.qti.gaiaclient.core.data.ACInfo
import com.qualcomm.qti.gaiaclient.core.data.Reason
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.ACFeatureState
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.ACMode
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.ANCState
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.Gain

import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.rubthelamp.data.DeviceModel

class AncListener : Barista.AudioCurationListener() {
    override fun onInfo(info: ACInfo?, update: Any?) {
        when (info) {
            ACInfo.AC_FEATURE_STATE -> {
                val state = update as ACFeatureState
            }
            ACInfo.MODE -> {
                // The cast throws if update is null or is not an ACMode, so MODE info must carry
                // an ACMode; the mode's integer value is what gets stored.
                val ancMode = update as ACMode
                DeviceModel.dynamicInfo.ancMode.update(ancMode.value)
            }
            else -> Log.d("AncListener", "onInfo: $info, $update")
        }
    }

    override fun onError(info: ACInfo?, reason: Reason?) {
        Log.d("AncListener", "onError: $info, $reason")
    }

    override fun onRejected() {
        Log.d("AncListener", "onRejected")
    }

    override fun onSetANCModeCompleteListener(mode: Int) {
        DeviceModel.dynamicInfo.ancMode.update(mode)
    }

    override fun onSetANCStateCompleteListener(state: ANCState) {
    }

    override fun onSetLeakthroughGainCompleteListener(gain: Gain) {
    }
}
