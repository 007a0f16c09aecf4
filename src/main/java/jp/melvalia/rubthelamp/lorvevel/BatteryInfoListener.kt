/*
 * Turns battery replies from the device SDK into left and right earbud levels and connection state
 * on the shared device model. onRead decides which side the master and slave levels belong to by
 * asking the SDK which side the agent earbud is on. It then posts the levels and connection state
 * on the main thread. Failures and non-success codes are only logged.
 */
package jp.melvalia.rubthelamp.lorvevel

import android.util.Log

import com.lorvevel.sdk.LorvevelSDK
import com.lorvevel.sdk.api.control.LorvevelDeviceListener
import com.lorvevel.sdk.api.message.LorvevelBaseMsg
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo
import com.lorvevel.sdk.api.utils.LorvevelStatusCode
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.EarbudPosition

import jp.melvalia.rubthelamp.data.BatteryLevel
import jp.melvalia.rubthelamp.data.DeviceModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BatteryInfoListener(private val repository: LorvevelRepository) : LorvevelDeviceListener {
    override fun onRead(code: LorvevelStatusCode, msg: LorvevelBaseMsg?) {
        Log.d(
            repository.TAG,
            "BatteryInfoListener.onRead=${code.description}, msg = ${msg?.msgID?.cmdName}"
        )
        try {
            if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                // Both msg!! and the cast throw if the reply is missing or carries other content;
                // the catch below logs either case.
                val batteryInfo = msg!!.msgContent as LorvevelBatteryInfo
                Log.d(
                    repository.TAG,
                    "batteryInfo.getMasterLevel()=${batteryInfo.masterLevel}"
                )
                Log.d(repository.TAG, "batteryInfo.getSlaveLevel()=${batteryInfo.slaveLevel}")
                Log.d(
                    repository.TAG,
                    "LorvevelSDK.getInst().isAgentRightSideDevice()=${LorvevelSDK.getInst().isAgentRightSideDevice()}"
                )
                var left = 0
                var right = 0
                // With the agent on the right, master 80 and slave 60 give right 80 and left 60;
                // otherwise the sides swap.
                if (LorvevelSDK.getInst().isAgentRightSideDevice) {
                    right = batteryInfo.masterLevel
                    left = batteryInfo.slaveLevel
                } else {
                    left = batteryInfo.masterLevel
                    right = batteryInfo.slaveLevel
                }
                Log.d(repository.TAG, "GetBatteryInfo: ${code.description}, msg = ${msg?.msgID?.cmdName}")
                // The model updates run later on the main dispatcher, outside this try, so an
                // exception there is not caught by the catch below.
                GlobalScope.launch(Dispatchers.Main) {
                    // A level of -1 means that earbud is not connected
                    if (left == -1 && right != -1) {
                        // For example, left -1 and right 70 stores both unchanged, marks right as
                        // primary and the second earbud as disconnected.
                        DeviceModel.dynamicInfo.batteryLevel.update(BatteryLevel(left, right))
                        DeviceModel.connectionState.primaryEarbudPosition.onNext(EarbudPosition.RIGHT)
                        DeviceModel.connectionState.secondEarbudConnected.onNext(false)
                    } else if (left != -1 && right == -1) {
                        DeviceModel.dynamicInfo.batteryLevel.update(BatteryLevel(left, right))
                        DeviceModel.connectionState.primaryEarbudPosition.onNext(EarbudPosition.LEFT)
                        DeviceModel.connectionState.secondEarbudConnected.onNext(false)
                    } else {
                        // Reached when both earbuds report or both are -1; either way the second
                        // earbud is marked connected and the primary position is left unchanged.
                        DeviceModel.dynamicInfo.batteryLevel.update(BatteryLevel(left, right))
                        DeviceModel.connectionState.secondEarbudConnected.onNext(true)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(repository.TAG, e.message, e)
        }
    }

    /**
     * Change notifications are only logged; this listener updates battery state only from onRead.
     */
    override fun onChanged(code: LorvevelStatusCode, msg: LorvevelBaseMsg?) {
        Log.d(
            repository.TAG,
            "batteryInfoListener.onChanged=${code.description}, msg = ${msg?.msgID?.cmdName}"
        )
    }

}
