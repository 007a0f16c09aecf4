/*
 * Drives the connection life cycle without ConnectedGaiaTest, so each test starts the harness
 * itself and chooses how the earbud is reached. The three routes are the service's connect, an
 * announced audio link, and Barista.connect with its service intent handed over by hand. Results
 * are read from DeviceModel.connectionState, Barista.connectedGaiaDevice and the "Barista" shared
 * preferences, and the harness is stopped after every test.
 */
package jp.melvalia.rubthelamp.service

import android.content.Context
import android.os.Looper
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender
import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.lib.baristacore.BaristaService
import jp.melvalia.rubthelamp.data.DeviceModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GaiaConnectionTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own harness, earbud and
     * service.
     */
    private val harness = GaiaHarness()

    @After
    fun tearDown() = harness.stop()

    @Test
    fun connectOpensTheSessionAndALostLinkClosesIt() {
        harness.start().connect()
        assertEquals(harness.earbud.address, Barista.connectedGaiaDevice?.address)
        assertTrue(DeviceModel.connectionState.gaiaSubject.value!!.connected)

        // dropLink loses the link from the earbud's side. GaiaTestService.onGaiaDisconnected then
        // clears isGAIASessionOpened and emits a disconnected event, which the two asserts below
        // read.
        harness.earbud.dropLink()
        harness.waitFor("disconnection") { !DeviceModel.connectionState.isGAIASessionOpened.value }
        assertFalse(DeviceModel.connectionState.gaiaSubject.value!!.connected)
        assertNull(Barista.connectedGaiaDevice)
    }

    @Test
    fun anEarbudThatNeverAnswersOpensNoSession() {
        harness.start()
        // Silence is set before connecting, so the earbud takes the link but answers nothing.
        harness.earbud.silent = true
        // DeviceModel outlives a single test, so the flag is reset here; otherwise a true left
        // over from earlier could pass the check below.
        DeviceModel.connectionState.isGAIASessionOpened.update(false)
        harness.service.connect(harness.earbud.device)
        harness.waitFor("link") { Barista.connectedGaiaDevice != null }
        // Virtual time is moved past GaiaSender.REPLY_TIMEOUT_MS, so any reply timeout has fired.
        // The link stays reported as connected while the session stays closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GaiaSender.REPLY_TIMEOUT_MS + 1000))
        assertFalse(DeviceModel.connectionState.isGAIASessionOpened.value)
        assertTrue(DeviceModel.connectionState.gaiaSubject.value!!.connected)
    }

    @Test
    fun audioLinkComingUpConnectsGaia() {
        harness.start()
        DeviceModel.connectionState.isGAIASessionOpened.update(false)
        // The announced audio link reaches onBluetoothAudioConnected, which calls connectGaia, so
        // the test makes no explicit connect.
        harness.earbud.announceAudio(harness.app, connected = true)
        harness.waitFor("session") { DeviceModel.connectionState.isGAIASessionOpened.value }
        assertEquals(harness.earbud.address, Barista.bluetooth.getAudioConnectedDevice()?.address)
        assertEquals(harness.earbud.address, Barista.bluetooth.getHeadsetConnectedDevice()?.address)

        harness.earbud.announceAudio(harness.app, connected = false)
        // idle runs the looper, so the callbacks of the lost audio link have run before the
        // checks.
        harness.idle()
        assertNull(Barista.bluetooth.getAudioConnectedDevice())
        assertFalse(Barista.isHeadsetConnected)
    }

    @Test
    fun baristaConnectAndDisconnectReachTheService() {
        harness.start()
        DeviceModel.connectionState.isGAIASessionOpened.update(false)
        Barista.connect(harness.app, harness.earbud.device)
        // Barista.connect only starts the service with an intent. Robolectric records that intent
        // instead of running it, so the test takes it from the shadow and hands it over with
        // deliver.
        val connect = shadowOf(harness.app).nextStartedService
        assertEquals(BaristaService.ACTION_CONNECT, connect.action)
        harness.deliver(connect)
        harness.waitFor("session") { DeviceModel.connectionState.isGAIASessionOpened.value }
        // A completed connect stores the address under "BluetoothDeviceAddress", and the
        // disconnect below removes it.
        assertEquals(harness.earbud.address, prefs().getString("BluetoothDeviceAddress", null))

        Barista.disconnect(harness.app)
        harness.deliver(shadowOf(harness.app).nextStartedService)
        harness.waitFor("disconnection") { !DeviceModel.connectionState.isGAIASessionOpened.value }
        assertNull(prefs().getString("BluetoothDeviceAddress", null))
        assertNull(Barista.connectedGaiaDevice)
    }

    /**
     * Opens the private preferences named "Barista", which the assertions above expect the library
     * to write.
     */
    private fun prefs() = harness.app.getSharedPreferences("Barista", Context.MODE_PRIVATE)
}
