/*
 * Passes music processing events from Barista on to DeviceModel.configuration: the selected
 * preset, the band values and the band layout.
 */
package jp.melvalia.rubthelamp.service

import android.util.Log
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.BandInfo
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet
import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.rubthelamp.data.DeviceModel

class MusicProcessingListener : Barista.MusicProcessingListener() {
    /**
     * A refusal of the device is only logged.
     */
    override fun onRejected() {
        Log.d(TAG, "onRejected")
    }



    companion object {
        private const val TAG = "MusicProcessingListener"
    }

    override fun onSelectedSetChanged(preset: PreSet) {
        Log.d(TAG, "onSelectedSetChanged: $preset")
        // Only the preset's value is passed on, to pick the EQ bank.
        DeviceModel.configuration.changeEqBank(preset.value)
    }

    override fun onBandChanged(bands: IntArray) {
        Log.d(TAG, "onBandChanged: ${bands.contentToString()}")
        // The raw band array is published as received, with no copy or check.
        DeviceModel.configuration.bandChanged.onNext(bands)
    }

    override fun onBandConfiguration(bandInfo: List<BandInfo>) {
        Log.d(TAG, "onBandConfiguration: $bandInfo")
        DeviceModel.configuration.updateEqBandConfigurations(bandInfo)
    }
}
