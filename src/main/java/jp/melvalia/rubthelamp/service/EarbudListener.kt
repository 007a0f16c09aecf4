/*
 * Passes earbud events from Barista on to DeviceModel.connectionState: the primary earbud position
 * and the connection state of the secondary earbud go to their subjects. The other callbacks only
 * log.
 */
package jp.melvalia.rubthelamp.service

import android.util.Log
import com.qualcomm.qti.gaiaclient.core.data.EarbudInfo
import com.qualcomm.qti.gaiaclient.core.data.Reason
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.EarbudPosition
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.HandoverInformation
import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.rubthelamp.data.DeviceModel

class EarbudListener : Barista.EarbudListener() {
    companion object {
        private const val TAG = "EarbudListener"
    }

    override fun onEarbudPosition(position: EarbudPosition, mustRefreshData: Boolean) {
        Log.d(TAG, "onEarbudPosition: $position, $mustRefreshData")
        // mustRefreshData is only logged; every position is forwarded.
        DeviceModel.connectionState.primaryEarbudPosition.onNext(position)
    }

    /**
     * The serial number is logged and not stored.
     */
    override fun onSecondarySerialNumber(number: String, mustRefreshData: Boolean) {
        Log.d(TAG, "onSecondarySerialNumber: $number, $mustRefreshData")
    }

    override fun onHandoverStarted(info: HandoverInformation) {
        Log.d(TAG, "onHandoverStarted: $info")
    }

    override fun onSecondaryEarbudConnectionStateChanged(isConnected: Boolean, mustRefreshData: Boolean) {
        Log.d(TAG, "onSecondaryEarbudConnectionStateChanged: $isConnected")
        // Only isConnected is forwarded, and mustRefreshData is dropped.
        DeviceModel.connectionState.secondEarbudConnected.onNext(isConnected)
    }

    override fun onError(info: EarbudInfo, reason: Reason) {
        Log.d(TAG, "onError: $info, $reason")
    }
}
