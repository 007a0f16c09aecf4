/*
 * Bridges the GAIA session-opened flag to a Flutter event stream. Construction subscribes an
 * observer, tied to the activity's disposables, that forwards each change to eventSink. onListen
 * registers the activity's connection receiver for the filtered broadcasts and sends the current
 * value. onCancel unregisters the receiver and clears the sink.
 */
package jp.melvalia.kh.khflutter

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.IntentFilter
import android.os.Build

import io.flutter.plugin.common.EventChannel

import jp.melvalia.lib.baristacore.gaia.GAIAConnection
import jp.melvalia.rubthelamp.data.DeviceModel

class SessionStateStreamHandler(activity: MainActivity) : EventChannel.StreamHandler {

    private val mainActivity = activity

    /**
     * Set only between onListen and onCancel; while it is null, observed changes are dropped.
     */
    var eventSink: EventChannel.EventSink? = null

    /**
     * The GAIA session and the ACL disconnect, which both end the activity's reconnect. The
     * receiver's GAIA connection branch is left out: a transport connection is not yet a session.
     */
    private val intentFilter = IntentFilter(GAIAConnection.ACTION_SESSION_STATE_CHANGED).apply {
        addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
    }

    init {
        DeviceModel.connectionState.isGAIASessionOpened.observe(
            mainActivity.disposables,
            SessionStateObserver(this)
        )
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        // Only the first listen registers the receiver; a repeat listen just swaps the sink, so
        // the receiver is not registered a second time.
        if (eventSink == null) {
            mainActivity.receiver =
                mainActivity.createDeviceConnectionStateChangeReceiver()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mainActivity.registerReceiver(
                    mainActivity.receiver,
                    intentFilter,
                    Context.RECEIVER_EXPORTED
                )
            } else {
                mainActivity.registerReceiver(
                    mainActivity.receiver,
                    intentFilter
                )
            }
        }
        eventSink = events
        // Emits the current state at once, so a new listener doesn't have to wait for a change.
        events.success(DeviceModel.connectionState.isGAIASessionOpened.value)
    }

    override fun onCancel(arguments: Any?) {
        if (eventSink != null && mainActivity.receiver != null) {
            mainActivity.unregisterReceiver(mainActivity.receiver)
            mainActivity.receiver = null
        }
        eventSink = null
    }
}
