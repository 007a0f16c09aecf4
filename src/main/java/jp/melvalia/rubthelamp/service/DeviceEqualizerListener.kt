/*
 * Handles equalizer callbacks from the Barista library by pushing the active bank and per-band
 * gain into DeviceModel.configuration. It reports the result of tone-filter writes through
 * toneFilterUpdatingStatus: 1 after a confirmed write and -1 after a rejection. Bass boost and
 * custom EQ state callbacks are only logged.
 */
package jp.melvalia.rubthelamp.service

import android.content.Context
import android.util.Log

import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.lib.baristacore.BaristaEqualizer
import jp.melvalia.rubthelamp.data.DeviceModel

open class DeviceEqualizerListener(val context: Context) : Barista.EqualizerListener() {
    override fun didSetBassBoostState() {
        Log.d(TAG, "didSetBassBoostState")
    }

    override fun didSetCurrentEQ() {
        Log.d(TAG, "didSetCurrentEQ")
        // setBankMode acts as a one-shot flag. Only the first current-EQ confirmation after it is
        // set reports 1, and clearing it keeps later confirmations from reporting again until it
        // is set anew.
        if(DeviceModel.configuration.setBankMode) {
            DeviceModel.configuration.toneFilterUpdatingStatus.update(1)
            DeviceModel.configuration.setBankMode = false
        }
    }

    override fun didSetCustomEQParams() {
        Log.d(TAG, "didSetCustomEQParams")
        // Unlike didSetCurrentEQ, a custom parameter confirmation always reports 1, with no flag
        // check.
        DeviceModel.configuration.toneFilterUpdatingStatus.update(1)
    }

    override fun didSetCustomEQState() {
        Log.d(TAG, "didSetCustomEQState")
    }

    override fun onReceivedBassBoostState(enabled: Boolean) {
        Log.d(TAG, "onReceivedBassBoostState: ${enabled}")
    }

    override fun onReceivedCurrentEQ(bank: Int) {
        Log.d(TAG, "onReceivedCurrentEQ: ${bank}")
        DeviceModel.configuration.changeEqBank(bank)
    }

    override fun onReceivedCustomEQParams(
            bank: Int,
            band: Int,
            filterType: BaristaEqualizer.EQFilterType,
            frequency: Double,
            gain: Double,
            q: Double
    ) {
        Log.d(TAG, "onReceivedCustomEQParams: ${bank} ${band} ${filterType} ${frequency} ${gain} ${q}")
    }

    override fun onReceivedCustomEQState(enabled: Boolean) {
        Log.d(TAG, "onReceivedCustomEQState: ${enabled}")
    }

    override fun onReceivedEQParam(bank: Int, band: Int, param: Int, value: Double) {
        Log.d(TAG, "onReceivedEQParam: ${bank}, ${band}, ${param}, ${value}")
        // Only gain values are applied to the band
        when(param) {
            // Any other param value is logged above and otherwise ignored. Matched calls pass
            // param through unchanged, so updateEqBand always receives 1 here.
            1 -> {
                DeviceModel.configuration.updateEqBand(band, param, value)
            }
            else -> {}
        }
    }

    override fun onRejected() {
        Log.d(TAG, "onRejected")
        DeviceModel.configuration.toneFilterUpdatingStatus.update(-1)
    }

    companion object {
        private const val TAG = "DeviceEqualizerListener"
    }
}
