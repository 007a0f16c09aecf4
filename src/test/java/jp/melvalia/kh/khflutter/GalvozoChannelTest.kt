/*
 * Drives Galvozo earbuds through the channel. The audio link is raised on the earbuds' audio
 * address, and the app has to find and connect them before isConnected turns true. The Galvozo
 * singletons and GalvozoRepository.instance are cleared both before the host starts and after it
 * stops, because they outlive a single test. One test checks routed calls and a disconnect, and
 * the other aborts a firmware transfer halfway and checks that the version on the earbuds is
 * unchanged.
 */
package jp.melvalia.kh.khflutter

import android.bluetooth.BluetoothAdapter
import galvozo.GalvozoEarbud
import jp.melvalia.rubthelamp.data.DeviceModel
import jp.melvalia.rubthelamp.galvozo.GalvozoRepository
import jp.melvalia.rubthelamp.galvozo.firmwareFile
import jp.melvalia.rubthelamp.galvozo.resetGalvozoSingletons
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The channel over Galvozo earbuds: their audio link makes the app scan for their beacon and
 * connect, and the channel's calls are routed to GalvozoRepository by the product's chip.
 */
@RunWith(RobolectricTestRunner::class)
class GalvozoChannelTest {
    private val host = AppHost()
    private val earbud = GalvozoEarbud()
    /**
     * A getter, so each use looks up the device at the earbud's current audio address.
     */
    private val audioDevice get() = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(earbud.audioAddress)

    private fun connected() {
        // Cleared before start so that the host builds new Galvozo objects and does not reuse
        // those of an earlier test.
        resetGalvozoSingletons()
        GalvozoRepository.instance = null
        host.start()
        earbud.attach()
        host.audioLink(audioDevice, true)
        host.waitFor("session") { host.call("isConnected") == true }
    }

    @After
    fun tearDown() {
        // The link is dropped before the host stops, and the singletons are cleared after it, so
        // that nothing created during the stop is left behind.
        earbud.dropLink()
        host.stop()
        resetGalvozoSingletons()
        GalvozoRepository.instance = null
    }

    @Test
    fun audioLinkConnectsTheEarbudsAndCallsAreRoutedToThem() {
        connected()
        assertEquals("ZE500PatraBlack", host.call("getProductId"))

        // A 16-character value comes back as its last 12 characters, with the four leading zeros
        // gone.
        earbud.serialNumber = "0000123456789012"
        host.call("getSerialNumber")
        host.waitForAnswer("updateSerialNumber", "123456789012")
        assertEquals(true, host.call("setSleepMode", listOf(1, 30, 2)))
        host.waitForAnswer("updateSleepMode", listOf(1, 30, 2))
        assertEquals(true, host.call("setMultiPointMode", true))
        host.waitForAnswer("updateMultiPointMode", true)
        // The multipoint true sent through the channel is stored on the earbuds as byte 1.
        assertEquals(1.toByte(), earbud.multiPoint)

        assertEquals(true, host.call("disconnect"))
        host.waitFor("disconnection") { host.call("isConnected") == false }
    }

    @Test
    fun abortDuringTheTransferStopsItAndTheVersionStays() {
        connected()
        var aborted: Any? = null
        // Only progress strictly between 0 and 100 counts, and take(1) makes the abort run once,
        // partway through the transfer.
        val midway = DeviceModel.upgradeState.progress.asObservable().filter { it.first > 0f && it.first < 100f }
            .take(1).subscribe { aborted = host.call("abortUpgrade") }
        // By the time this upgrade call returns, the abort has already run, as the assertions
        // below require.
        assertEquals(true, host.call("upgrade", firmwareFile(0x020001, corrupt = false).path))
        midway.dispose()
        assertEquals(true, aborted)
        // Exactly one cancel notice is sent, with the value true.
        assertEquals(listOf(true), host.invokedValues("onUpgradeCancel"))
        // The earbuds keep the version they had before the upgrade, not the version of the
        // firmware file.
        assertEquals(0x010203, earbud.firmwareVersion)
    }

    companion object {
        @JvmField
        @ClassRule
        val services = AppHost.Services()
    }
}
