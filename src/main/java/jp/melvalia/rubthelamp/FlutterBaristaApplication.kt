/*
 * Application base that binds BaristaService on startup and, once the service is bound, opens the
 * Barista basic profiles if Bluetooth permission allows. The service connection stores the bound
 * service back into the application, then calls initService and the onServiceConnected hook. On
 * disconnect it clears the field and calls onServiceDisconnected. connect, disconnect, stop and
 * the upgrade methods forward to Barista, and the subclass chooses the target device.
 */
package jp.melvalia.rubthelamp

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.content.ContextCompat
import io.flutter.app.FlutterApplication
import io.flutter.plugin.common.PluginRegistry
import java.lang.ref.WeakReference
import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.lib.baristacore.BaristaService
import jp.melvalia.lib.baristacore.utils.Utils
import jp.melvalia.rubthelamp.data.DeviceModel

abstract class FlutterBaristaApplication : FlutterApplication(), PluginRegistry.PluginRegistrantCallback {
    companion object {
        private const val TAG = "FlutterBaristaApplication"
    }

    private var service: BaristaService? = null
    /**
     * Created once per application, so the bind and all later callbacks use the same connection
     * object.
     */
    private val serviceConnection = ApplicationServiceConnection(this)

    override fun onCreate() {
        super.onCreate()
        // serviceClass must be non-null here or onCreate throws; RubTheLampApplication runs
        // Barista.create before it calls super.onCreate().
        bindService(Intent(this, BaristaService.serviceClass!!),
            serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onTerminate() {
        // Disconnects before the framework teardown in super.onTerminate().
        disconnect()
        super.onTerminate()
    }

    override fun registerWith(registry: PluginRegistry) {
        /* NO-OP */
    }

    private fun initService() {
        val context: Context = this
        // Returns early only when both permissions are missing. Holding either one is enough to
        // open the basic profiles. Before Android 12 these permissions do not exist and are not
        // needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ContextCompat.checkSelfPermission(context,
                Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context,
                Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        Utils.LogDebug(TAG, "initService")
        Barista.openBasicProfiles(context)
    }

    protected fun onServiceConnected() {
    }

    protected fun onServiceDisconnected() {
    }

    /**
     * Returning null makes connect open the connection only, without connecting any device.
     */
    protected abstract fun restoreDeviceToConnect(): BluetoothDevice?

    fun connect() {
        if (!Barista.isOpen) {
            Log.d(TAG, "connect: openConnection")
            Barista.openConnection()
        }
        val device = restoreDeviceToConnect()
        device?.let {
            // If this device is already connected, only the session flag is set to true and no
            // second connect is made.
            if (device == Barista.connectedGaiaDevice) {
                DeviceModel.connectionState.isGAIASessionOpened.update(true)
            } else {
                Barista.connect(this@FlutterBaristaApplication, device)
            }
        }
    }

    fun disconnect() {
        Barista.disconnect(this)
    }

    fun stop() {
        Barista.stop(this)
    }

    fun startUpgrade() {
        // Background mode is turned on before the upgrade starts and turned off only after it
        // stops, so the whole upgrade runs with it on.
        Barista.setBackgroundModeIfCreated(true)
        Barista.startUpgrade(this)
    }

    fun stopUpgrade() {
        Barista.stopUpgrade(this)
        Barista.setBackgroundModeIfCreated(false)
    }

    private class ApplicationServiceConnection(application: FlutterBaristaApplication) : ServiceConnection {
        /**
         * Held weakly so the connection does not keep the application alive; every use tolerates
         * get() returning null.
         */
        val app = WeakReference(application)

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val application = app.get()
            if (name.className == BaristaService.serviceClass?.name) {
                application?.service = (service as BaristaService.LocalBinder).service
            }
            // Runs whenever the field is non-null, even if another component's class name arrived
            // and the field was set earlier.
            application?.service?.let {
                application.initService()
                application.onServiceConnected()
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            if (name.className == BaristaService.serviceClass?.name) {
                app.get()?.service = null
                app.get()?.let { application ->
                    application.onServiceDisconnected()
                }
            }
        }
    }
}
