/*
 * Runs as an abstract Android service that carries out Bluetooth connection commands for one
 * remembered device. The companion helpers build an explicit intent from serviceClass with an
 * action and, for connect actions, a device extra, then start the service. onStartCommand
 * dispatches on that action, decides whether to go foreground and whether the service stays
 * sticky, and stops itself when a command reports failure. The device address is kept in the
 * "Barista" preferences, so a restart with no intent can reconnect. onCreate initialises
 * ConnectionHolder and registers a ConnectionStateReceiver, and onDestroy reverses both; the
 * receiver's events are forwarded to open hooks for subclasses.
 */
package jp.melvalia.lib.baristacore

import android.app.ActivityManager
import android.app.Notification
import android.app.Service
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.text.TextUtils
import jp.melvalia.lib.baristacore.connections.ConnectionHolder
import jp.melvalia.lib.baristacore.connections.ConnectionStateReceiver
import jp.melvalia.lib.baristacore.utils.Utils

abstract class BaristaService : Service() {

    companion object {
        private const val TAG = "BaristaService"

        /**
         * Names the concrete subclass: every helper below builds its intent from it, so it needs
         * to be set before they are called, and isServiceWorking matches running services against
         * its name.
         */
        @JvmField
        var serviceClass: Class<*>? = null

        /**
         * onStartCommand compares the incoming action with each of these through TextUtils.equals;
         * an action matching none of them is treated like ACTION_RECONNECT.
         */
        const val ACTION_CONNECT = "jp.melvalia.barista.ACTION_CONNECT"
        const val ACTION_CONNECT_GAIA = "jp.melvalia.barista.ACTION_CONNECT_GAIA"
        const val ACTION_CONNECT_BASIC_PROFILES = "jp.melvalia.barista.ACTION_CONNECT_BASIC_PROFILES"
        const val ACTION_OPEN_BASIC_PROFILES = "jp.melvalia.barista.ACTION_OPEN_BASIC_PROFILES"
        const val ACTION_DISCONNECT = "jp.melvalia.barista.ACTION_DISCONNECT"
        const val ACTION_RECONNECT = "jp.melvalia.barista.ACTION_RECONNECT"
        const val ACTION_START_UPGRADE = "jp.melvalia.barista.ACTION_START_UPGRADE"
        const val ACTION_STOP_UPGRADE = "jp.melvalia.barista.ACTION_STOP_UPGRADE"

        /**
         * Carries the BluetoothDevice parcelable for the connect actions; when it is missing,
         * those commands report failure and the service stops.
         */
        const val EXTRA_BLUETOOTH_DEVICE = "jp.melvalia.barista.EXTRA_BLUETOOTH_DEVICE"

        private fun createIntent(context: Context): Intent =
            Intent(context, serviceClass)

        /**
         * From API 26 an intent is sent in background mode as a foreground start; outside
         * background mode it is a plain start, as before API 26.
         */
        private fun startService(context: Context, intent: Intent) {
            // A foreground start obliges the service to call startForeground promptly;
            // onStartCommand does so in background mode when the service is not yet marked
            // running.
            if (Build.VERSION.SDK_INT < 26 || !Barista.isBackgroundMode) {
                context.startService(intent)
            } else {
                if (Barista.isBackgroundMode) {
                    context.startForegroundService(intent)
                }
            }
        }

        /**
         * On API 26 and above the service goes foreground with the subclass notification; the
         * command reports success, so the service is kept START_STICKY.
         */
        fun performActionStartUpgrade(context: Context) {
            val intent = createIntent(context)
            intent.setAction(ACTION_START_UPGRADE)
            startService(context, intent)
        }

        /**
         * The service leaves the foreground, and because this command reports failure,
         * onStartCommand also stops the service.
         */
        fun performActionStopUpgrade(context: Context) {
            val intent = createIntent(context)
            intent.setAction(ACTION_STOP_UPGRADE)
            startService(context, intent)
        }

        /**
         * The service stores the device address, opens the basic profiles, then connects GAIA to
         * the device.
         */
        fun performActionConnect(context: Context, device: BluetoothDevice) {
            Utils.LogDebug(TAG, "performActionConnect")
            val intent = createIntent(context)
            intent.setAction(ACTION_CONNECT)
            intent.putExtra(EXTRA_BLUETOOTH_DEVICE, device)
            startService(context, intent)
        }

        fun performActionOpenBasicProfiles(context: Context) {
            val intent = createIntent(context)
            intent.setAction(ACTION_OPEN_BASIC_PROFILES)
            startService(context, intent)
        }

        fun performActionConnectGAIA(context: Context, device: BluetoothDevice) {
            Utils.LogDebug(TAG, "performActionConnectGAIA")
            val intent = createIntent(context)
            intent.setAction(ACTION_CONNECT_GAIA)
            intent.putExtra(EXTRA_BLUETOOTH_DEVICE, device)
            startService(context, intent)
        }

        /**
         * Asks the BR/EDR connection to openToConnect the device; the command fails when
         * ConnectionHolder has no such connection.
         */
        @Deprecated(message = "")
        fun performActionConnectBasicProfiles(context: Context, device: BluetoothDevice) {
            Utils.LogDebug(TAG, "performActionConnectBasicProfiles")
            val intent = createIntent(context)
            intent.setAction(ACTION_CONNECT_BASIC_PROFILES)
            intent.putExtra(EXTRA_BLUETOOTH_DEVICE, device)
            startService(context, intent)
        }

        /**
         * Uses the stored address only; the command fails, and the service stops, when no address
         * is stored or it cannot be resolved to a device.
         */
        fun performActionReconnect(context: Context) {
            Utils.LogDebug(TAG, "performActionReconnect")
            val intent = createIntent(context)
            intent.setAction(ACTION_RECONNECT)
            startService(context, intent)
        }

        /**
         * Clears the stored address, so later restarts cannot reconnect; the command always
         * reports failure, so the service stops.
         */
        fun performActionDisconnect(context: Context) {
            Utils.LogDebug(TAG, "performActionDisconnect")
            val intent = createIntent(context)
            intent.setAction(ACTION_DISCONNECT)
            startService(context, intent)
        }

        /**
         * Scans every running service and compares class names; with serviceClass null no name can
         * match and the result is false.
         */
        fun isServiceWorking(context: Context): Boolean {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val services = manager.getRunningServices(Integer.MAX_VALUE)
            services.forEach { service ->
                if (service.service.className == serviceClass?.name) {
                    return true
                }
            }
            return false
        }

        /**
         * Goes through the disconnect command, so stopping also forgets the stored device.
         */
        fun stop(context: Context) {
            performActionDisconnect(context)
        }
    }

    /**
     * Set from each command's result; while it is false, the next command in background mode runs
     * the foreground step. Example: a first successful connect goes foreground and sets it true,
     * so a following reconnect skips that step.
     */
    private var isRunning: Boolean = false
    private val binder: IBinder = LocalBinder()

    /**
     * Re-read from preferences on each access; it is null when no address is stored or
     * ConnectionHolder has no BR/EDR connection.
     */
    val device: BluetoothDevice?
        get() {
            val address = getSharedPreferences("Barista", MODE_PRIVATE).getString("BluetoothDeviceAddress", null)
            return ConnectionHolder.bredrConnection?.getBluetoothDevice(address)
        }

    /**
     * Supplies the notification used each time the service calls startForeground.
     */
    protected abstract fun getServiceNotification(): Notification

    private var receiver: ConnectionStateReceiver? = null
    /**
     * Forwards each receiver event to the matching open hook; the Bluetooth-enabled and
     * audio-disconnected events also reset GAIA.
     */
    private val connectionStateReceiver = object : ConnectionStateReceiver.Listener {
        override fun onBluetoothEnabled() {
            // GAIA is reset before the subclass hears that Bluetooth is on.
            ConnectionHolder.resetGAIA()
            this@BaristaService.onBluetoothEnabled()
        }

        override fun onBluetoothDisabled() {
            this@BaristaService.onBluetoothDisabled()
        }

        override fun onGaiaConnected(device: BluetoothDevice) {
            this@BaristaService.onGaiaConnected(device)
        }

        override fun onGaiaDisconnected(device: BluetoothDevice) {
            this@BaristaService.onGaiaDisconnected(device)
        }

        override fun onGaiaSessionOpened() {
            this@BaristaService.onGaiaSessionOpened()
        }

        override fun onBluetoothAudioAvailable(a2dp: BluetoothA2dp) {
            this@BaristaService.onBluetoothAudioAvailable(a2dp)
        }

        override fun onBluetoothAudioUnavailable(a2dp: BluetoothA2dp) {
            this@BaristaService.onBluetoothAudioUnavailable(a2dp)
        }

        override fun onBluetoothAudioConnected(device: BluetoothDevice) {
            this@BaristaService.onBluetoothAudioConnected(device)
        }

        override fun onBluetoothAudioDisconnected(device: BluetoothDevice) {
            this@BaristaService.onBluetoothAudioDisconnected(device)
            // The subclass is told first; the GAIA reset then runs 2000 ms later on the looper of
            // the thread that created the Handler.
            val runnable = Runnable {
                ConnectionHolder.resetGAIA()
            }
            Handler().postDelayed(runnable, 2000)
        }

        override fun onBluetoothAudioStartPlaying(device: BluetoothDevice) {
            this@BaristaService.onBluetoothAudioStartPlaying(device)
        }

        override fun onBluetoothAudioStopPlaying(device: BluetoothDevice) {
            this@BaristaService.onBluetoothAudioStopPlaying(device)
        }

        override fun onBluetoothHeadsetAvailable(headset: BluetoothHeadset) {
            this@BaristaService.onBluetoothHeadsetAvailable(headset)
        }

        override fun onBluetoothHeadsetUnavailable(headset: BluetoothHeadset) {
            this@BaristaService.onBluetoothHeadsetUnavailable(headset)
        }

        override fun onBluetoothHeadsetConnected(device: BluetoothDevice) {
            this@BaristaService.onBluetoothHeadsetConnected(device)
        }

        override fun onBluetoothHeadsetDisconnected(device: BluetoothDevice) {
            this@BaristaService.onBluetoothHeadsetDisconnected(device)
        }

        override fun onBluetoothHeadsetSessionOpened(device: BluetoothDevice) {
            this@BaristaService.onBluetoothHeadsetSessionOpened(device)
        }

        override fun onBluetoothHeadsetSessionClosed(device: BluetoothDevice) {
            this@BaristaService.onBluetoothHeadsetSessionClosed(device)
        }
    }

    /**
     * Lets a client bound in the same process reach the service instance directly.
     */
    inner class LocalBinder : Binder() {
        val service: BaristaService
            get() = this@BaristaService
    }

    override fun onBind(intent: Intent): IBinder? {
        Utils.LogDebug(TAG, "onBind")
        return binder
    }

    override fun onUnbind(intent: Intent): Boolean {
        Utils.LogDebug(TAG, "onUnbind")
        return super.onUnbind(intent)
    }

    override fun onCreate() {
        super.onCreate()
        Utils.LogDebug(TAG, "onCreate")
        val context = applicationContext
        // ConnectionHolder is initialised before the receiver is registered, so events such as
        // resetGAIA act on an initialised holder.
        ConnectionHolder.init(context)
        receiver = ConnectionStateReceiver(connectionStateReceiver).apply {
            // From API 33 the exported flag is passed explicitly, so broadcasts from outside the
            // app can reach the receiver.
            if (Build.VERSION.SDK_INT < 33) {
                registerReceiver(this, ConnectionStateReceiver.getActionFilter())
            } else {
                registerReceiver(this, ConnectionStateReceiver.getActionFilter(), RECEIVER_EXPORTED)
            }
        }
    }

    override fun onDestroy() {
        Utils.LogDebug(TAG, "onDestroy")
        ConnectionHolder.deinit()

        // The field is cleared after unregistering, so a second destroy does not unregister the
        // same receiver twice.
        receiver?.let {
            unregisterReceiver(it)
            receiver = null
        }

        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, as the system delivers when it restarts a sticky service, reconnects to
        // the stored device.
        val success: Boolean = if (intent == null) {
            reconnect()
        } else if (TextUtils.equals(intent.action, ACTION_RECONNECT)) {
            reconnect()
        } else if (TextUtils.equals(intent.action, ACTION_CONNECT)) {
            // A missing device extra makes this command fail without touching any connection.
            val device: BluetoothDevice? = intent.getParcelableExtra(EXTRA_BLUETOOTH_DEVICE)
            if (device != null) {
                connect(device)
            } else {
                false
            }
        } else if (TextUtils.equals(intent.action, ACTION_CONNECT_GAIA)) {
            val device: BluetoothDevice? = intent.getParcelableExtra(EXTRA_BLUETOOTH_DEVICE)
            if (device != null) {
                connectGaia(device)
            } else {
                false
            }
        } else if (TextUtils.equals(intent.action, ACTION_OPEN_BASIC_PROFILES)) {
            openBasicProfiles()
        } else if (TextUtils.equals(intent.action, ACTION_CONNECT_BASIC_PROFILES)) {
            val device: BluetoothDevice? = intent.getParcelableExtra(EXTRA_BLUETOOTH_DEVICE)
            if (device != null) {
                connectBasicProfile(device)
            } else {
                false
            }
        } else if (TextUtils.equals(intent.action, ACTION_DISCONNECT)) {
            disconnect()
        } else if (TextUtils.equals(intent.action, ACTION_START_UPGRADE)) {
            // Below API 26 this command only reports success and does not go foreground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(1, getServiceNotification())
            }
            true
        } else if (TextUtils.equals(intent.action, ACTION_STOP_UPGRADE)) {
            // Reports failure on purpose, so stop() below also ends the service.
            stopForeground(true)
            false
        } else {
            reconnect()
        }

        // Runs only in background mode and only when the previous command did not succeed; from
        // API 26 this meets the foreground-start obligation.
        if (Barista.isBackgroundMode) {
            if (!isRunning) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // Below API 26 the service starts itself once more instead of going
                    // foreground, only after a command that succeeded, with an action that does
                    // no connection work there.
                    if (success) startService(Intent(this@BaristaService, serviceClass).setAction(ACTION_START_UPGRADE))
                } else {
                    startForeground(1, getServiceNotification())
                }
            }
        }

        // A failed command stops the service and is returned as START_NOT_STICKY, so the system
        // does not restart it.
        if (!success) {
            stop()
        }

        isRunning = success

        return if (success) Service.START_STICKY else Service.START_NOT_STICKY
    }

    /**
     * Leaves the foreground only in background mode, then stops the service and clears the running
     * mark.
     */
    protected fun stop() {
        if (Barista.isBackgroundMode) {
            stopForeground(true)
        }
        stopSelf()

        isRunning = false
    }

    /**
     * The address is saved before any connection work, so a later reconnect can use it even if
     * this attempt fails.
     */
    fun connect(device: BluetoothDevice): Boolean {
        setDevice(device)

        // openBasicProfiles always returns true, so the result is that of connectGaia.
        return openBasicProfiles() && connectGaia(device)
    }

    // Open Basic Profile
    protected fun openBasicProfiles(): Boolean {
        val conn = ConnectionHolder.bredrConnection
        // Opens the profiles only when Bluetooth is enabled and no audio device is connected; it
        // reports success in every case, even with no connection.
        if (conn != null
            && conn.isEnabled()
            && !conn.isAudioDeviceConnected()) {
            conn.open()
        }
        return true
    }

    // Connect GAIA Profile
    protected fun connectGaia(device: BluetoothDevice): Boolean {
        Utils.LogDebug("BaristaService", "connectGaia")
        // Success means only that a GAIA connection object exists; the outcome of connect is not
        // checked.
        val conn = ConnectionHolder.gaiaConnection
        if (conn != null) {
            conn.connect(device)
            return true
        }

        return false
    }

    // Connect Basic Profile
    @Deprecated("")
    protected fun connectBasicProfile(device: BluetoothDevice): Boolean {
        val conn = ConnectionHolder.bredrConnection
        if (conn != null) {
            conn.openToConnect(device)
            return true
        }

        return false
    }

    protected fun reconnect(): Boolean =
        device?.let { connect(it) } ?: false

    /**
     * The stored address is removed first; the method returns false whether or not a GAIA
     * connection exists.
     */
    protected fun disconnect(): Boolean {
        deleteDevice()
        ConnectionHolder.gaiaConnection?.let { conn ->
            conn.disconnect()
            return false
        }

        return false
    }

    /**
     * apply writes asynchronously, but the new address is visible to the device getter at once.
     */
    protected fun setDevice(device: BluetoothDevice) {
        val editor = getSharedPreferences("Barista", MODE_PRIVATE).edit()
        editor.putString("BluetoothDeviceAddress", device.address).apply()
    }

    protected fun deleteDevice() {
        val editor = getSharedPreferences("Barista", MODE_PRIVATE).edit()
        editor.remove("BluetoothDeviceAddress").apply()
    }

    /**
     * Empty defaults: subclasses override only the events they need; each is called from the
     * receiver listener above.
     */
    open fun onBluetoothEnabled() {}
    open fun onBluetoothDisabled() {}

    open fun onGaiaConnected(device: BluetoothDevice) {}
    open fun onGaiaDisconnected(device: BluetoothDevice) {}

    open fun onGaiaSessionOpened() {}

    open fun onBluetoothAudioAvailable(a2dp: BluetoothA2dp) {}
    open fun onBluetoothAudioUnavailable(a2dp: BluetoothA2dp) {}

    open fun onBluetoothAudioConnected(device: BluetoothDevice) {}
    open fun onBluetoothAudioDisconnected(device: BluetoothDevice) {}
    open fun onBluetoothAudioStartPlaying(device: BluetoothDevice) {}
    open fun onBluetoothAudioStopPlaying(device: BluetoothDevice) {}

    open fun onBluetoothHeadsetAvailable(headset: BluetoothHeadset) {}
    open fun onBluetoothHeadsetUnavailable(headset: BluetoothHeadset) {}

    open fun onBluetoothHeadsetConnected(device: BluetoothDevice) {}
    open fun onBluetoothHeadsetDisconnected(device: BluetoothDevice) {}
    open fun onBluetoothHeadsetSessionOpened(device: BluetoothDevice) {}
    open fun onBluetoothHeadsetSessionClosed(device: BluetoothDevice) {}
}
