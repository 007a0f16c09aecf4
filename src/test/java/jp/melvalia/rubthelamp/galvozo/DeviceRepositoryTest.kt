/*
 * Drives DeviceRepository against a GalvozoEarbud: a beacon found by startScan leads to a
 * connection, version and battery reads, pushed battery updates and a disconnect on link loss, and
 * requests without a link end in timeouts. Each test runs from fresh singletons, and idle() after
 * each step runs the work posted to the main looper, so the LiveData values are set before they
 * are read.
 */
package jp.melvalia.rubthelamp.galvozo

import android.app.Application
import android.os.Looper
import com.galvozo.devicemanager.DeviceCommManager
import com.galvozo.devicemanager.cmd.request.GetEqPresetRequest
import com.galvozo.devicemanager.cmd.request.SetEqPresetRequest
import galvozo.GalvozoEarbud
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceRepositoryTest {
    private val earbud = GalvozoEarbud()
    private lateinit var repository: DeviceRepository

    @Before
    fun setUp() {
        // The reset comes before prepare, so this test gets its own repository and scanner.
        resetGalvozoSingletons()
        repository = prepareDeviceRepository()
    }

    @After
    fun tearDown() = resetGalvozoSingletons()

    @Test
    fun beaconScanConnectsAndReadsVersionAndBattery() {
        earbud.attach()
        repository.startScan()
        idle()

        assertEquals(DeviceCommManager.STATE_READY, repository.deviceConnectionState.value)
        assertFalse(repository.isScanning)
        assertEquals(earbud.audioAddress, repository.activeDevice.value!!.device.address)
        // 0x010203 packs major, minor and patch one byte each, shown elsewhere as 1.2.3.
        assertEquals(0x010203, repository.deviceFirmwareVersion.value)
        assertEquals(80, repository.devicePower.value!!.leftSidePower.powerLevel)
        assertTrue(repository.devicePower.value!!.casePower.isCharging)

        // A battery change pushed by the earbud, with no request, reaches devicePower after the
        // next idle().
        earbud.setPower(40, true, 35, false)
        idle()
        assertEquals(40, repository.devicePower.value!!.leftSidePower.powerLevel)
        assertTrue(repository.devicePower.value!!.leftSidePower.isCharging)

        earbud.dropLink()
        idle()
        assertEquals(DeviceCommManager.STATE_DISCONNECTED, repository.deviceConnectionState.value)
        assertEquals(null, repository.activeDevice.value)
    }

    @Test
    fun beaconsOfOtherBrandsAreIgnored() {
        // A brand other than the earbud's default makes the beacon unrecognised: scanning goes on
        // and no connection state is ever set.
        earbud.brand = 9
        earbud.attach()
        repository.startScan()
        idle()
        assertTrue(repository.isScanning)
        assertEquals(null, repository.deviceConnectionState.value)
    }

    @Test
    fun requestsWithoutLinkOrWhoseLinkDropsTimeOut() {
        val callback = RecordingCallback()
        repository.deviceCommManager.sendRequest(GetEqPresetRequest(), callback)
        idle()
        // With no link the request times out as soon as the posted work runs, without advancing
        // the clock.
        assertEquals(listOf<Any>("timeout"), callback.results)

        earbud.attach()
        repository.startScan()
        idle()
        repository.deviceCommManager.sendRequest(SetEqPresetRequest(4), callback)
        repository.deviceCommManager.sendRequest(GetEqPresetRequest(), callback)
        repository.disconnect()
        // The two queued requests need the main looper's clock moved on ten seconds for their
        // timeouts to fire; the results hold all three because the same callback is reused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(listOf<Any>("timeout", "timeout", "timeout"), callback.results)
    }
}
