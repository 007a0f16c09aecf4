/*
 * Reacts to connection broadcasts for the activity it is built with. A GAIA connection-state
 * change updates DeviceModel's GAIA session flag. An opened GAIA session or any ACL disconnect
 * stops the activity's reconnect attempt. A2DP changes are only logged. The actions are tested as
 * an else-if chain, so each intent takes at most one branch.
 */
package jp.melvalia.kh.khflutter

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import jp.melvalia.lib.baristacore.bredr.BREDRConnection
import jp.melvalia.lib.baristacore.gaia.GAIAConnection
import jp.melvalia.rubthelamp.data.DeviceModel

class DeviceConnectionStateChangeReceiver(private val activity: MainActivity): BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == GAIAConnection.ACTION_CONNECTION_STATE_CHANGED) {
            // A missing bundle or extra gives 0, which goes through stateOf like any other value.
            val value = intent.extras?.getInt(GAIAConnection.EXTRA_CONNECTION_STATE) ?: 0
            val state = GAIAConnection.stateOf(value)
            // The name is used only for the log line; the else branch covers any value stateOf
            // returns outside the four listed states.
            val stateName = when(state) {
                GAIAConnection.State.DISCONNECTED -> "DISCONNECTED"
                GAIAConnection.State.CONNECTING -> "CONNECTING"
                GAIAConnection.State.CONNECTED -> "CONNECTED"
                GAIAConnection.State.DISCONNECTING -> "DISCONNECTING"
                else -> "UNKNOWN"
            }
            Log.d("MainActivity", "createDeviceConnectionStateChangeReceiver onReceive GAIAConnection State $stateName")
            // Only CONNECTED and DISCONNECTED change the flag, so CONNECTING and DISCONNECTING
            // leave it at its last value.
            when (state) {
                GAIAConnection.State.CONNECTED -> {
                    DeviceModel.connectionState.isGAIASessionOpened.update(true)
                }
                GAIAConnection.State.DISCONNECTED -> {
                    DeviceModel.connectionState.isGAIASessionOpened.update(false)
                }
                else -> {}
            }
        } else if (intent.action == BREDRConnection.ACTION_A2DP_CONNECTION) {
            // A missing extra is logged as false.
            val isConnected = intent.extras?.getBoolean(BREDRConnection.EXTRA_CONNECTION_CONNECTED) ?: false
            Log.d("MainActivity", "createDeviceConnectionStateChangeReceiver onReceive ACTION_A2DP_CONNECTION State $isConnected")
        } else if (intent.action == GAIAConnection.ACTION_SESSION_STATE_CHANGED) {
            Log.d("MainActivity", "createDeviceConnectionStateChangeReceiver onReceive GAIAConnection.ACTION_SESSION_STATE_CHANGED ")
            // A missing extra reads as 0, which is not STATE_SESSION_OPENED, so reconnecting is not
            // stopped.
            val state = intent.extras?.getInt(GAIAConnection.EXTRA_SESSION_STATE) ?: 0
            if (state == GAIAConnection.STATE_SESSION_OPENED) {
                activity.stopReconnect()
            }
        } else if (intent.action == BluetoothDevice.ACTION_ACL_DISCONNECTED) {
            // The intent's device is not read, so a disconnect of any device stops reconnecting.
            activity.stopReconnect()
        }
    }
}
