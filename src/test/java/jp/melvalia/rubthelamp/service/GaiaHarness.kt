/*
 * Provides the Robolectric scaffolding the GAIA tests share. It has a BaristaService subclass that
 * updates DeviceModel from GAIA callbacks, a harness that starts Barista, attaches a GaiaEarbud
 * and builds the service, and a base class that connects before every test. start must run before
 * connect, deliver or service, since all three read the controller it creates. waitFor is how the
 * tests keep pace with the earbud: it repeatedly runs the main looper, checks a condition and
 * sleeps briefly, until the condition holds or real time runs out.
 */
package jp.melvalia.rubthelamp.service

import android.Manifest
import android.app.Application
import android.app.Notification
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import gaia.GaiaEarbud
import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.lib.baristacore.BaristaService
import jp.melvalia.rubthelamp.data.DataStore
import jp.melvalia.rubthelamp.data.DeviceConnectionEvent
import jp.melvalia.rubthelamp.data.DeviceModel
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.time.Duration

/**
 * The host's part for the GAIA tests: the service does what the app's DeviceListenerService does
 * with GAIA events (connects GAIA when the audio link comes up, marks the session and refreshes
 * the model), nothing more.
 */
class GaiaTestService : BaristaService() {
    override fun getServiceNotification(): Notification = Notification()

    override fun onGaiaConnected(device: BluetoothDevice) {
        DeviceModel.connectionState.gaiaSubject.onNext(DeviceConnectionEvent(device, true))
    }

    override fun onGaiaDisconnected(device: BluetoothDevice) {
        // The session flag is cleared before the event is emitted, so a subscriber to gaiaSubject
        // already finds the session closed.
        DeviceModel.connectionState.isGAIASessionOpened.update(false)
        DeviceModel.connectionState.gaiaSubject.onNext(DeviceConnectionEvent(device, false))
    }

    override fun onBluetoothAudioConnected(device: BluetoothDevice) {
        connectGaia(device)
    }

    override fun onGaiaSessionOpened() {
        // The flag is set before updateAll, and connect's wait ends as soon as the flag is true.
        // The requests updateAll sends may therefore still be answered after a test has begun.
        DeviceModel.connectionState.isGAIASessionOpened.update(true)
        DeviceModel.updateAll()
    }
}

/**
 * Starts Barista with the app's listeners, the service and a stand-in earbud, and waits (bounded)
 * for what the earbud's answers change.
 */
class GaiaHarness(gaiaVersion: Int = 3) {
    val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The default is 3; GaiaLibraryTest passes 2 where it tests an older earbud.
     */
    val earbud = GaiaEarbud(gaiaVersion = gaiaVersion)
    /**
     * Null until start builds the service. service and deliver fail through !! if called earlier,
     * while stop copes with it.
     */
    private var controller: ServiceController<GaiaTestService>? = null

    val service: GaiaTestService
        get() = controller!!.get()

    /**
     * The feature map of the app (RubTheLampApplication) plus any extra features.
     */
    fun appFeatures(extra: Map<Int, Barista.Listener> = emptyMap()): Map<Int, Barista.Listener> = mapOf(
        Barista.Features.BASICS to DeviceBasicListener(app),
        Barista.Features.EQUALIZER to DeviceEqualizerListener(app),
        Barista.Features.UPGRADE to UpgradeStateListener(app),
        Barista.Features.AUDIO_CURATION to AncListener(),
        Barista.Features.MUSICPROCESSING to MusicProcessingListener(),
        Barista.Features.EARBUDS to EarbudListener(),
        Barista.Features.HANDSET to HandsetListener(),
    ) + extra

    fun start(features: Map<Int, Barista.Listener> = appFeatures(), vendorId: Int? = null): GaiaHarness {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        DataStore.init(app)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val barista = Barista.create(GaiaTestService::class.java).withFeatures(features)
            .setBackgroundMode(false).debug(false)
        // vendorId is set only when given, so tests without vendor commands keep Barista's own
        // value.
        vendorId?.let { id -> barista.vendorId = id }
        barista.start(app)
        earbud.attach()
        // create() runs only the service's onCreate and issues no start command, so intents reach
        // the service only through deliver.
        controller = Robolectric.buildService(GaiaTestService::class.java).create()
        return this
    }

    /**
     * Connects the earbud the way the app does when its audio comes up, and waits for the session.
     */
    fun connect(): GaiaHarness {
        // Reset so that a true left over from a previous test cannot end the wait at once.
        DeviceModel.connectionState.isGAIASessionOpened.update(false)
        service.connect(earbud.device)
        waitFor("GAIA session") { DeviceModel.connectionState.isGAIASessionOpened.value }
        return this
    }

    /**
     * Hands an intent that was sent to the service (startService) to it, as Android would.
     */
    fun deliver(intent: Intent) {
        // startCommand(0, 1) passes flags 0 and start id 1, the two values onStartCommand
        // receives.
        controller!!.withIntent(intent).startCommand(0, 1)
    }

    fun stop() {
        // Each step is followed by idle, so the service's teardown callbacks have run before the
        // earbud detaches. The ?. lets stop run even when start never did.
        controller?.destroy()
        idle()
        earbud.detach()
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Runs the main looper until the condition holds, for at most timeoutMs of real time; the
     * looper's clock never runs ahead of real time.
     */
    fun waitFor(what: String, timeoutMs: Long = 5000, condition: () -> Boolean) {
        // The deadline is measured in wall-clock milliseconds, so with the default 5000 a
        // condition that never holds fails after about five seconds of real time.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            // fail throws an AssertionError, which is also what ends the loop on timeout.
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            // Sleeping 5 ms and then moving the looper 5 ms keeps virtual time in step with real
            // time. That way, posted reply timeouts do not fire while the earbud is still
            // preparing its answer.
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5))
        }
    }
}

/**
 * Base of the tests that need a connected earbud with the app's listeners.
 */
abstract class ConnectedGaiaTest {
    /**
     * Each test instance gets a fresh harness. connectEarbud runs before every test, and
     * stopEarbud runs after it even when the test fails.
     */
    protected val h = GaiaHarness()

    @Before
    fun connectEarbud() {
        h.start().connect()
    }

    @After
    fun stopEarbud() = h.stop()
}
