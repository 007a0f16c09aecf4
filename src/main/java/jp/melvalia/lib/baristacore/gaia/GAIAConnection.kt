/*
 * Wraps the GAIA client service for one target Bluetooth device at a time. activate() prepares the
 * service, subscribes to connection and device-info publications and builds an adapter for each
 * feature Barista reports, and deactivate() undoes all of that. connect(), reconnect() and
 * disconnect() post requests onto the handler. Results return through connectionSubscriber and
 * connectionListener into onConnectionStateChanged, which tracks targetDevice and connectedDevice
 * and broadcasts ACTION_CONNECTION_STATE_CHANGED. The first GAIA_VERSION info of a session
 * broadcasts ACTION_SESSION_STATE_CHANGED 500 ms later. connect() and reconnect() only log a
 * warning until activate() has run.
 */
package jp.melvalia.lib.baristacore.gaia

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.Link
import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo
import com.qualcomm.qti.gaiaclient.core.data.Reason
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.ConnectionSubscriber
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.DeviceInformationSubscriber
import com.qualcomm.qti.gaiaclient.core.requests.RequestManager
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.requests.qtil.ConnectionRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.DisconnectionRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.ReconnectionRequest
import com.qualcomm.qti.gaiaclient.core.utils.BluetoothUtils
import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.lib.baristacore.utils.Utils

class GAIAConnection internal constructor(
    val context: Context
) {

    /**
     * Guards isActive, the managers, the adapters and both device fields; activate() and
     * deactivate() take the instance monitor first and then this one.
     */
    private val lock = Object()
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * queued requests and the delayed session broadcast run on that thread.
     */
    private val handler = Handler()

    private var requestManager: RequestManager? = null
    private var publicationManager: PublicationManager? = null

    /**
     * Set by activate() and cleared by deactivate(); connect() and reconnect() check it before
     * queuing anything.
     */
    private var isActive = false
    /**
     * Last state reported for the target link, compared with each new state so a repeated state is
     * not broadcast twice.
     */
    var preStatus: State = State.DISCONNECTED
    /**
     * Device requested by connect(), or looked up from the first link event when none was
     * requested; cleared on the target's DISCONNECTED, on a failed connection request and in
     * deactivate().
     */
    private var targetDevice: BluetoothDevice? = null
    /**
     * True from the first GAIA_VERSION info of a connection until disconnect, deactivate() or
     * reset() during an upgrade; it keeps the session broadcast to one per session.
     */
    var isSessionOpened: Boolean = false

    /**
     * Holds targetDevice only while the last state reported for it was CONNECTED.
     */
    var connectedDevice: BluetoothDevice? = null
        private set

    /**
     * value is the integer put into EXTRA_CONNECTION_STATE, and stateOf() maps it back.
     */
    enum class State(val value: Int) {
        DISCONNECTED(0),
        CONNECTING(1),
        CONNECTED(2),
        DISCONNECTING(3);

        companion object {
            /**
             * Maps each library connection state to the matching local state, one to one.
             */
            fun from(state: ConnectionState): State =
                when (state) {
                    ConnectionState.CONNECTED -> State.CONNECTED
                    ConnectionState.CONNECTING -> State.CONNECTING
                    ConnectionState.DISCONNECTED -> State.DISCONNECTED
                    ConnectionState.DISCONNECTING -> State.DISCONNECTING
                }
        }
    }

    /**
     * A null state is dropped without any update, while a connection error is handled as
     * DISCONNECTED for that link so the usual cleanup runs.
     */
    private val connectionSubscriber = object : ConnectionSubscriber {
        override fun onConnectionStateChanged(link: Link?, state: ConnectionState?) {
            Utils.LogDebug(TAG, "onConnectionStateChanged: $state")
            state?.let { this@GAIAConnection.onConnectionStateChanged(link, State.from(it)) }
        }

        override fun onConnectionError(link: Link?, reason: BluetoothStatus?) {
            Utils.LogError(TAG, "onConnectionError: $reason")
            this@GAIAConnection.onConnectionStateChanged(link, State.DISCONNECTED)
        }
    }

    private val deviceInfoSubscriber: DeviceInformationSubscriber = object : DeviceInformationSubscriber {
        override fun onInfo(info: DeviceInfo, update: Any) {
            when (info) {
                DeviceInfo.GAIA_VERSION -> {
                    Utils.LogDebug(TAG, "onInfo GAIA_VERSION")
                    // If targetDevice is null, nothing is sent and the flag stays false, so a
                    // later GAIA_VERSION can still open the session.
                    if (!isSessionOpened) {
                        targetDevice?.let {
                            isSessionOpened = true
                            // The device is captured now, so a target change within 500 ms does
                            // not alter the broadcast; deactivate() removes this callback if it
                            // has not yet run.
                            handler.postDelayed({
                                context.sendBroadcast(Intent(ACTION_SESSION_STATE_CHANGED).apply {
                                    putExtra(EXTRA_SESSION_STATE, STATE_SESSION_OPENED)
                                    putExtra(BluetoothDevice.EXTRA_DEVICE, it)
                                })
                            }, 500)
                        }
                    }
                }
                else -> {}
            }
        }

        override fun onError(info: DeviceInfo, reason: Reason) {
            // device information errors are ignored
        }
    }

    /**
     * Only onError acts; a successful connection is reported through connectionSubscriber instead.
     */
    private val connectionListener = object : RequestListener<Void, Void, BluetoothStatus> {
        override fun onProgress(request: Void?) {
            Utils.LogDebug(TAG, "ConnectRequest onProgress")
        }

        override fun onComplete(request: Void?) {
            Utils.LogDebug(TAG, "ConnectRequest onComplete")
        }

        override fun onError(status: BluetoothStatus) {
            Utils.LogError(TAG, "ConnectRequest onError")
            // Both devices are cleared before the call below, so with a null link that call finds
            // no device to broadcast with and only resets the session flag and preStatus to
            // DISCONNECTED.
            synchronized(lock) {
                connectedDevice = null
                targetDevice = null
            }
            onConnectionStateChanged(null, State.DISCONNECTED)
        }
    }

    /**
     * Each adapter stays null unless its feature was present in Barista's features when activate()
     * ran.
     */
    var basicAdapter: GAIABasicAdapter? = null
        private set
    var upgradeAdapter: GAIAUpgradeAdapter? = null
        private set
    var equalizerAdapter: GAIAEqualizerAdapter? = null
        private set
    var vendorAdapter: GAIAVendorAdapter? = null
        private set
    var ancAdapter: GAIAANCAdapter? = null
        private set
    var audioCurationAdapter: GAIAAudioCurationAdapter? = null
        private set
    var musicprocessingAdapter: GAIAMusicProcessingAdapter? = null
        private set
    var earbudAdapter: GAIAEarbudAdapter? = null
        private set
    var handsetAdapter: GAIAHandsetAdapter? = null
        private set










    /**
     * Runs once until deactivate(): a second call while active does nothing. The managers must be
     * assigned before the adapters, because each adapter constructor dereferences them with !!.
     */
    @Synchronized fun activate() {
        synchronized(lock) {
            if (!isActive) {
                isActive = true
                Utils.LogDebug(TAG, "activate")
                GaiaClientService.prepare(context)
                requestManager = GaiaClientService.getRequestManager()
                publicationManager = GaiaClientService.getPublicationManager().apply {
                    subscribe(connectionSubscriber)
                    subscribe(deviceInfoSubscriber)
                }
                // When Barista has no instance, the managers and subscriptions are still set up,
                // but every adapter stays null.
                Barista.instance()?.let { barista ->
                    barista.features?.get(Barista.Features.BASICS)?.let {
                        val adapter =
                            GAIABasicAdapter(context, requestManager!!, publicationManager!!)
                        adapter.prepare(it)
                        basicAdapter = adapter
                    }
                    barista.features?.get(Barista.Features.UPGRADE)?.let {
                        val adapter =
                            GAIAUpgradeAdapter(context, requestManager!!, publicationManager!!)
                        adapter.prepare(it)
                        upgradeAdapter = adapter
                    }
                    barista.features?.get(Barista.Features.EQUALIZER)?.let {
                        val adapter =
                            GAIAEqualizerAdapter(context, requestManager!!, publicationManager!!)
                        adapter.prepare(it)
                        equalizerAdapter = adapter
                    }
                    barista.features?.get(Barista.Features.VENDOR)?.let {
                        // the vendor adapter needs a vendor id
                        val vendorId = barista.vendorId ?: error("Not called Barista.setVendorExtension")
                        val adapter =
                            GAIAVendorAdapter(context, requestManager!!, publicationManager!!)
                        adapter.prepare(it)
                        adapter.setVendor(vendorId)
                        vendorAdapter = adapter
                    }
                    barista.features?.get(Barista.Features.ANC)?.let {
                        val adapter =
                            GAIAANCAdapter(context, requestManager!!, publicationManager!!)
                        adapter.prepare(it)
                        ancAdapter = adapter
                    }
                    barista.features?.get(Barista.Features.AUDIO_CURATION)?.let {
                        val adapter = GAIAAudioCurationAdapter(context, requestManager!!, publicationManager!!)
                        adapter.prepare(it)
                        audioCurationAdapter = adapter
                    }
                    barista.features?.get(Barista.Features.MUSICPROCESSING)?.let {
                        val adapter =
                            GAIAMusicProcessingAdapter(context, requestManager!!, publicationManager!!)
                        adapter.prepare(it)
                        musicprocessingAdapter = adapter
                    }
                    barista.features?.get(Barista.Features.EARBUDS)?.let {
                        val adapter = GAIAEarbudAdapter(context, requestManager!!, publicationManager!!)
                        adapter.prepare(it)
                        earbudAdapter = adapter
                    }

                    barista.features?.get(Barista.Features.HANDSET)?.let {
                        val adapter = GAIAHandsetAdapter(context, requestManager!!, publicationManager!!)
                        adapter.prepare(it)
                        handsetAdapter = adapter
                    }
                }
            }
        }
    }

    /**
     * Unsubscribes before releasing the service, then releases every adapter and drops any queued
     * handler work. reset() falls back to this method when no upgrade is running.
     */
    @Synchronized
    fun deactivate() {
        synchronized(lock) {
            if (isActive) {
                isActive = false
                Utils.LogDebug(TAG, "deactivate")
                isSessionOpened = false
                requestManager = null
                publicationManager?.apply {
                    unsubscribe(deviceInfoSubscriber)
                    unsubscribe(connectionSubscriber)
                }
                publicationManager = null
                GaiaClientService.release(context)
                basicAdapter?.release()
                basicAdapter = null
                upgradeAdapter?.release()
                upgradeAdapter = null
                equalizerAdapter?.release()
                equalizerAdapter = null
                vendorAdapter?.release()
                vendorAdapter = null
                ancAdapter?.release()
                ancAdapter = null
                audioCurationAdapter?.release()
                audioCurationAdapter = null
                musicprocessingAdapter?.release()
                musicprocessingAdapter = null
                earbudAdapter?.release()
                earbudAdapter = null
                handsetAdapter?.release()
                handsetAdapter = null
                connectedDevice = null
                targetDevice = null
                // A null token removes every pending callback, including queued connection
                // requests and the delayed session broadcast.
                handler.removeCallbacksAndMessages(null)
            }
        }
    }

    /**
     * With no upgrade adapter, or an upgrade adapter that is not upgrading, this is the same as
     * deactivate().
     */
    fun reset() {
        // while an upgrade is running, reconnect instead of shutting down
        upgradeAdapter?.let {
            if (it.isUpgrading) {
                // Cleared so the GAIA_VERSION received after reconnecting broadcasts a new
                // session-opened event.
                isSessionOpened = false
                reconnect()
            } else {
                deactivate()
            }
        } ?: run {
            deactivate()
        }
    }

    /**
     * Example: the target is A and link B reports DISCONNECTED. The event is broadcast with B, the
     * session flag is cleared and the method returns, leaving targetDevice, connectedDevice and
     * preStatus unchanged for A.
     */
    private fun onConnectionStateChanged(link: Link?, state: State) {
        synchronized(lock) {
            Log.d(TAG, "onConnectionStateChanged preState:$preStatus State:$state")
            // Covers link events that arrive without a prior connect(), taking the target from the
            // link's address when a Bluetooth adapter exists.
            if (targetDevice == null && link != null) {
                val adapter = BluetoothUtils.getBluetoothAdapter(context)
                if (adapter == null) {
                    Log.d(TAG, "onConnectionStateChanged BluetoothAdapter is null.")
                } else {
                    Log.d(TAG, "onConnectionStateChanged find device")
                    targetDevice = BluetoothUtils.findBluetoothDevice(adapter, link.bluetoothAddress)
                }
            }
            // An event for a link other than the target (the previous device after connect()
            // switched devices) is broadcast with that link's device and leaves the target alone.
            val target = targetDevice
            // Addresses are compared ignoring case; a null link or target skips this branch and
            // the event is treated as the target's.
            if (link != null && target != null && !target.address.equals(link.bluetoothAddress, true)) {
                // the old link's session ends with it, so the target's GAIA_VERSION opens a new one
                if (state == State.DISCONNECTED) isSessionOpened = false
                BluetoothUtils.getBluetoothAdapter(context)
                    ?.let { BluetoothUtils.findBluetoothDevice(it, link.bluetoothAddress) }
                    ?.let {
                        context.sendBroadcast(Intent(ACTION_CONNECTION_STATE_CHANGED).apply {
                            putExtra(EXTRA_CONNECTION_STATE, state.value)
                            putExtra(BluetoothDevice.EXTRA_DEVICE, it)
                        })
                    }
                return
            }
            // With a null target, connectedDevice is left as it was.
            targetDevice?.let { targetDevice ->
                connectedDevice = targetDevice.takeIf { state == State.CONNECTED }
            }

            // Each change of state is broadcast once; preStatus is only updated at the end, so
            // this check sees the state before this event.
            if (preStatus != state) {
                targetDevice?.let {
                    context.sendBroadcast(Intent(ACTION_CONNECTION_STATE_CHANGED).apply {
                        putExtra(EXTRA_CONNECTION_STATE, state.value)
                        putExtra(BluetoothDevice.EXTRA_DEVICE, it)
                    })
                }
            }

            // A DISCONNECTED state for the target ends the whole session, so the next connect()
            // starts with no target.
            if (state == State.DISCONNECTED) {
                isSessionOpened = false
                connectedDevice = null
                targetDevice = null
            }
            preStatus = state
        }
    }

    /**
     * Example: connectedDevice is A and connect(B) is called. disconnect() queues a
     * DisconnectionRequest, then the target becomes B and a ConnectionRequest for B is queued
     * after it on the same handler, so the two requests run in that order.
     */
    fun connect(device: BluetoothDevice) {
        Utils.LogDebug(TAG, "connect")
        synchronized(lock) {
            if (isActive) {
                connectedDevice?.let {
                    if (it == device) {
                        Utils.LogWarn(TAG, "already the device (${device.address}) connected")
                        return
                    } else {
                        Utils.LogWarn(TAG, "already other device (${device.address}) connected,we try to disconnect current connected device")
                        disconnect()
                    }
                }
                // Device equality compares addresses, so repeated calls for a pending target are
                // ignored until it disconnects or fails.
                if (targetDevice == device) {
                    Utils.LogDebug(TAG, "already requested")
                    return
                }
                if (targetDevice != null && targetDevice != device) {
                    Utils.LogWarn(TAG, "target device changed ${targetDevice!!.address} to ${device.address})")
                }
                targetDevice = device
                // requestManager is read when the callback runs, so after deactivate() the request
                // is skipped.
                handler.post {
                    requestManager?.execute(context, ConnectionRequest(device.address, connectionListener))
                }
            } else {
                Utils.LogWarn(TAG, "Not activated")
            }
        }
    }

    /**
     * Requires a known target, although the ReconnectionRequest itself carries no address.
     */
    fun reconnect() {
        Utils.LogDebug(TAG, "reconnect")
        synchronized(lock) {
            if (isActive) {
                if (targetDevice == null) {
                    Utils.LogDebug(TAG, "[reconnect] no connected device")
                    return
                }
                handler.post {
                    requestManager?.execute(context, ReconnectionRequest())
                }
            } else {
                Utils.LogWarn(TAG, "Not activated")
            }
        }
    }

    /**
     * Neither checks isActive nor clears targetDevice; the target is only cleared when the
     * DISCONNECTED event arrives.
     */
    fun disconnect() {
        connectedDevice = null
        handler.post {
            requestManager?.execute(context, DisconnectionRequest())
        }
    }

    companion object {

        private val TAG: String = GAIAConnection::class.java.simpleName

        const val ACTION_CONNECTION_STATE_CHANGED = "jp.melvalia.lib.baristacore.gaia.action.CONNECTION_STATE_CHANGED"
        const val EXTRA_CONNECTION_STATE = "jp.melvalia.lib.baristacore.gaia.extra.CONNECTION_STATE"

        const val ACTION_SESSION_STATE_CHANGED = "jp.melvalia.lib.baristacore.gaia.action.SESSION_STATE_CHANGED"
        const val EXTRA_SESSION_STATE = "jp.melvalia.lib.baristacore.gaia.extra.SESSION_STATE"
        /**
         * Only the opened state is defined for EXTRA_SESSION_STATE.
         */
        const val STATE_SESSION_OPENED = 1

        /**
         * Example: 2 returns CONNECTED, and a value with no matching state, such as 7, returns
         * null.
         */
        fun stateOf(value: Int): State? = State.values().firstOrNull { it.value == value }

    }
}
