/*
 * Hosts the Flutter app under Robolectric for tests that talk over its method and event channels.
 * start resets the shared device model, enables the Bluetooth adapter with A2DP and headset
 * proxies, and optionally grants permissions. It then sets up the activity, records every method
 * the app invokes towards Dart, and binds the service to keep a handle on it. idle is the pump
 * most methods end with: it runs the main looper and hands intents the app started to the bound
 * service. call remembers how many invocations existed, so waitForAnswer looks only at later ones.
 */
package jp.melvalia.kh.khflutter

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.IBinder
import android.os.Looper
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import jp.melvalia.lib.baristacore.BaristaService
import jp.melvalia.rubthelamp.data.DeviceModel
import jp.melvalia.rubthelamp.service.DeviceListenerService
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import java.time.Duration

/**
 * The host's part around the app, for the channel tests and the start example: Android starts
 * RubTheLampApplication from the manifest (its bound DeviceListenerService is created for real),
 * delivers the intents the app starts its service with, and brings the earbud's audio link up or
 * down; the Dart side calls methods of the "barista" channel and records every method the app
 * invokes back.
 */
class AppHost {
    val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Assigned in start(); reading activity before start() throws.
     */
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    /**
     * Set when the bind connects, during the idle at the end of start(), and null again on
     * disconnect.
     */
    var service: DeviceListenerService? = null
        private set

    /**
     * The single A2DP proxy given to the adapter, kept so audioLink can add and remove devices on
     * it.
     */
    private val a2dp: BluetoothA2dp = Shadow.newInstanceOf(BluetoothA2dp::class.java)

    /** Every (method, argument) the app invoked on a channel, in order. */
    val invoked = mutableListOf<Pair<String, Any?>>()

    fun start(granted: Boolean = true): AppHost {
        // The model outlives a test in this JVM; a new process starts without a device.
        DeviceModel.reset()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).apply {
            setEnabled(true)
            setProfileProxy(BluetoothProfile.A2DP, a2dp)
            setProfileProxy(BluetoothProfile.HEADSET, Shadow.newInstanceOf(BluetoothHeadset::class.java))
        }
        // With granted set to false, the app must ask, and grant() answers that request later.
        if (granted) shadowOf(app).grantPermissions(*PERMISSIONS)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Every method the app invokes towards Dart lands here, under the list's lock because
        // waitFor reads it from the same list.
        activity.flutterEngine.dartExecutor.setDartReceiver { _, method, arguments ->
            synchronized(invoked) { invoked.add(method to arguments) }
        }
        // The !! makes start fail at once if no service class is set.
        app.bindService(Intent(app, BaristaService.serviceClass!!), object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, binder: IBinder) {
                service = (binder as BaristaService.LocalBinder).service as DeviceListenerService
            }

            override fun onServiceDisconnected(name: ComponentName) {
                service = null
            }
        }, Context.BIND_AUTO_CREATE)
        // Delivers the bind and any intents the app started during setup.
        idle()
        return this
    }

    /** The activity closes and the process ends, which destroys the service. */
    fun stop() {
        controller.pause().stop().destroy()
        // onDestroy is called by hand, as the end of the process would.
        service?.onDestroy()
        idle()
    }

    /** Runs posted work and hands the intents the app started its service with to the service. */
    fun idle() {
        // At most 20 rounds, so a service that keeps starting itself cannot loop forever; the loop
        // stops early once no started intent is left.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            // Each intent is taken from the queue once; intents for other components are dropped.
            val intent = shadowOf(app).nextStartedService ?: return
            val target = service
            // Matched by class name, because the service's intent names its component.
            if (target != null && intent.component?.className == target.javaClass.name) {
                target.onStartCommand(intent, 0, 0)
            }
        }
    }

    /** The system's broadcast that the audio (A2DP) link of the device went up or down. */
    fun audioLink(device: BluetoothDevice, connected: Boolean) {
        // The proxy is updated before the broadcast, so receivers that query A2DP already see the
        // new state.
        if (connected) shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED)
        else shadowOf(a2dp).removeDevice(device)
        app.sendBroadcast(Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED).apply {
            putExtra(BluetoothProfile.EXTRA_STATE,
                if (connected) BluetoothProfile.STATE_CONNECTED else BluetoothProfile.STATE_DISCONNECTED)
            // The previous state is connecting when the link comes up and connected when it goes
            // down.
            putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE,
                if (connected) BluetoothProfile.STATE_CONNECTING else BluetoothProfile.STATE_CONNECTED)
            putExtra(BluetoothDevice.EXTRA_DEVICE, device)
        })
        idle()
    }

    private var sinceCall = 0

    /** The Dart side's call: the result, the error as "error:code", or "notImplemented". */
    fun call(method: String, arguments: Any? = null): Any? {
        // Marks how many invocations existed, so waitForAnswer ignores those caused by earlier
        // calls.
        sinceCall = synchronized(invoked) { invoked.size }
        // NO_ANSWER remains if none of the three callbacks ran before idle() returns, for example
        // when the handler replies later.
        var answer: Any? = NO_ANSWER
        MethodChannel.call(activity.flutterEngine.dartExecutor, "barista", MethodCall(method, arguments),
            object : MethodChannel.Result {
                override fun success(result: Any?) { answer = result }
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                    println("error reply to $method: $errorCode $errorMessage")
                    answer = "error:$errorCode"
                }
                override fun notImplemented() { answer = "notImplemented" }
            })
        idle()
        return answer
    }

    fun listen(channel: String) = EventChannel.listen(activity.flutterEngine.dartExecutor, channel, null)

    fun invokedValues(method: String): List<Any?> =
        synchronized(invoked) { invoked.filter { it.first == method }.map { it.second } }

    /** Waits until the app invokes the method with the value after the last call. */
    fun waitForAnswer(method: String, value: Any?) = waitFor("$method($value)") {
        // Both the method name and the value must be equal.
        synchronized(invoked) { invoked.drop(sinceCall).contains(method to value) }
    }

    /** Runs the main looper until the condition holds, for at most timeoutMs of real time. */
    fun waitFor(what: String, timeoutMs: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            // The failure message includes every invocation, to show what the app did send.
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what; invoked: $invoked")
            Thread.sleep(5)
            // Advances the looper clock by 5 ms so delayed posts fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5))
        }
    }

    /** The user grants the permissions the app asked for. */
    fun grant() {
        shadowOf(app).grantPermissions(*PERMISSIONS)
        // Answers the activity's last request by granting every permission it asked for.
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        idle()
    }

    companion object {
        /**
         * A fresh object, so no real reply, not even null, can equal it.
         */
        val NO_ANSWER = Any()
        private val PERMISSIONS = arrayOf(
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        )
    }

    /** Android creates the app's bound service for real while this rule holds. */
    class Services : ExternalResource() {
        override fun before() {
            // Set before the test so Robolectric creates the real service on bind, and cleared
            // afterwards so other tests keep the default.
            System.setProperty("robolectric.bindRealServices", "true")
        }

        override fun after() {
            System.clearProperty("robolectric.bindRealServices")
        }
    }
}
