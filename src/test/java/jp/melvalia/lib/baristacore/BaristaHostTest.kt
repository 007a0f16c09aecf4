/*
 * Checks that an app built on BaristaApplication or BaristaActivity connects the device it
 * restores once the Barista service is bound. HostApplication sets up Barista, builds
 * GaiaTestService and registers that service as the target of bindService. restoredAddress
 * controls what both restore methods return, so a test sets it only when the connection should
 * happen. GaiaHarness supplies the earbud and the waits, and tearDown destroys the application's
 * service and idles the main looper so that pending work ends.
 */
package jp.melvalia.lib.baristacore

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import jp.melvalia.rubthelamp.data.DeviceModel
import jp.melvalia.rubthelamp.service.GaiaHarness
import jp.melvalia.rubthelamp.service.GaiaTestService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * An application of another app built on BaristaApplication: it binds the Barista service and
 * connects the device it restores once the service is bound. The system's part (creating the
 * service the binding reaches) is done here too.
 */
class HostApplication : BaristaApplication() {
    /**
     * While this is null, both restore methods return null, so a binding that arrives before a
     * test sets it connects nothing.
     */
    var restoredAddress: String? = null

    override fun onCreate() {
        // The Bluetooth connect and scan permissions are granted first, before Barista starts.
        shadowOf(this).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        // Barista is configured and started before the service is registered, and both come before
        // super.onCreate.
        Barista.create(GaiaTestService::class.java).withFeatures(emptyMap()).start(this)
        val service = Robolectric.buildService(GaiaTestService::class.java).create().get()
        // Any bindService for GaiaTestService now reaches this service instance's binder; this is
        // done before super.onCreate so that a bind made there finds it.
        shadowOf(this).setComponentNameAndServiceForBindService(
            ComponentName(this, GaiaTestService::class.java), service.onBind(Intent())
        )
        super.onCreate()
    }

    override fun restoreDeviceToConnect(): BluetoothDevice? =
        restoredAddress?.let { BluetoothAdapter.getDefaultAdapter().getRemoteDevice(it) }

    override fun onServiceConnected() {
        // Connects the device that restoreDeviceToConnect returns, so the connection depends on
        // restoredAddress at the moment the binding arrives.
        connect(restoreDeviceToConnect())
    }
}

/** An activity of another app built on BaristaActivity: it connects the device it restores once bound. */
class HostActivity : BaristaActivity() {
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        // The AppCompat theme is set before super.onCreate, so it is in place when the base
        // class's creation runs.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        super.onCreate(savedInstanceState)
    }

    /**
     * Reads the same restoredAddress as the application, so both paths restore the same device.
     */
    override fun restoreDeviceToConnect(): BluetoothDevice? =
        (application as HostApplication).restoredAddress?.let { BluetoothAdapter.getDefaultAdapter().getRemoteDevice(it) }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApplication::class)
class BaristaHostTest {
    private val h = GaiaHarness()

    @After
    fun tearDown() {
        h.earbud.detach()
        (RuntimeEnvironment.getApplication() as HostApplication).service.onDestroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun applicationConnectsTheRestoredDevice() {
        val app = RuntimeEnvironment.getApplication() as HostApplication
        // The session flag is cleared first, so the wait below cannot pass on a value left over
        // from an earlier test.
        DeviceModel.connectionState.isGAIASessionOpened.update(false)
        h.earbud.attach()
        // The address is set before the main looper idles, so the application's binding, delivered
        // later, finds it and connects.
        app.restoredAddress = h.earbud.address
        h.waitFor("session") { Barista.connectedGaiaDevice != null && DeviceModel.connectionState.isGAIASessionOpened.value }
        assertEquals(h.earbud.address, Barista.connectedGaiaDevice?.address)
    }

    @Test
    fun activityConnectsTheRestoredDeviceOnceBound() {
        val app = RuntimeEnvironment.getApplication() as HostApplication
        DeviceModel.connectionState.isGAIASessionOpened.update(false)
        h.earbud.attach()
        // Here the looper idles before the address is set, so any connection in this test has to
        // come from the activity's own binding.
        shadowOf(Looper.getMainLooper()).idle() // the application's own binding has come and restored nothing
        app.restoredAddress = h.earbud.address
        Robolectric.buildActivity(HostActivity::class.java).setup()
        h.waitFor("session") { Barista.connectedGaiaDevice != null && DeviceModel.connectionState.isGAIASessionOpened.value }
        assertEquals(h.earbud.address, Barista.connectedGaiaDevice?.address)
    }
}
