/*
 * Drives a GAIA earbud through the channel from its first audio link to its end. connected()
 * starts the host, attaches the earbud, raises the audio link and waits until isConnected is true,
 * and every test except the permission one begins with it. Each test then makes a channel call,
 * usually after changing the earbud's value, and waits for the matching invokeMethod answer
 * through waitForAnswer or waitFor. tearDown detaches the earbud, drops the link and waits until
 * both the channel and Barista.connectedGaiaDevice show no device before stopping the host, so the
 * next test does not inherit a GAIA session.
 */
package jp.melvalia.kh.khflutter

import gaia.GaiaEarbud
import java.io.File
import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.rubthelamp.util.NotificationHelper
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The channel over a GAIA earbud: the app connects it when its audio link comes up, and the
 * channel's calls reach it and its answers come back as invokeMethod calls.
 */
@RunWith(RobolectricTestRunner::class)
class GaiaChannelTest {
    private val host = AppHost()
    /**
     * One earbud per test instance; the device it exposes is the one whose audio link is raised
     * and dropped.
     */
    private val earbud = GaiaEarbud(address = "F8:23:87:3D:4D:31")

    /**
     * The host must start before the earbud is attached and the link raised; the wait fails the
     * test if no session opens.
     */
    private fun connected(): AppHost {
        host.start()
        earbud.attach()
        host.audioLink(earbud.device, true)
        host.waitFor("session") { host.call("isConnected") == true }
        return host
    }

    @After
    fun tearDown() {
        // The earbud is detached before the link goes down, and the wait also needs the Barista
        // singleton to be cleared, because that state outlives the host.
        earbud.detach()
        host.audioLink(earbud.device, false)
        host.waitFor("disconnection") { host.call("isConnected") == false && Barista.connectedGaiaDevice == null }
        host.stop()
    }

    @Test
    fun audioLinkConnectsTheEarbudAndDisconnectEndsTheSession() {
        connected()
        // last() is used because the same method may have been invoked more than once during the
        // connection.
        assertEquals(true, host.invokedValues("gaiaConnected").last())
        assertEquals(true, host.invokedValues("a2dpConnected").last())
        assertEquals(true, host.call("disconnect"))
        // Waits for the answer that actually ends the session, because disconnect returns true
        // before the earbud has gone.
        host.waitForAnswer("gaiaConnected", false)
        assertEquals(false, host.call("isConnected"))
    }

    @Test
    fun identityVersionSerialAndBatteryOfTheProduct() {
        connected()
        assertEquals(earbud.variantName, host.call("getDeviceName"))
        assertEquals(earbud.address, host.call("getDeviceAddress"))
        assertEquals("ZE8000", host.call("getProductId"))
        assertEquals("9.9.9", host.call("getLatestFirmwareVersion"))
        // Each value is set on the earbud first, so the answer can only carry the new value if it
        // really came from the earbud; for example, batteryLeft 55 comes back as [55,
        // batteryRight].
        earbud.applicationVersion = "3.0.9"
        host.call("getApiVersion")
        host.waitForAnswer("updateFWVersion", "3.0.9")
        earbud.serialNumber = "GE-SERIAL-77"
        host.call("getSerialNumber")
        host.waitForAnswer("updateSerialNumber", "GE-SERIAL-77")
        earbud.batteryLeft = 55
        host.call("getCurrentBattery")
        host.waitForAnswer("updateBatteryLevel", listOf(55, earbud.batteryRight))
    }

    @Test
    fun settingsReachTheEarbudAndTheirNewValuesComeBack() {
        connected()
        assertEquals(true, host.call("setVoicePromptLanguage", 1))
        host.waitForAnswer("updateVoicePromptLanguage", 1)
        assertEquals(true, host.call("setLEDSetting", false))
        host.waitForAnswer("updateLEDSetting", false)
        assertEquals(true, host.call("setMultiPointMode", true))
        host.waitForAnswer("updateMultiPointMode", true)
        // The true sent through the channel is stored on the earbud as 1.
        assertEquals(1, earbud.multipoint)
    }

    @Test
    fun permissionGrantedAfterTheStartOpensTheProfilesForTheNextAudioLink() {
        // Without the permission, connect answers false; after grant, a new audio link is enough
        // for the session to open, with no restart.
        host.start(granted = false)
        earbud.attach()
        assertEquals(false, host.call("connect"))
        host.grant()
        host.audioLink(earbud.device, true)
        host.waitFor("session") { host.call("isConnected") == true }
    }

    @Test
    fun pairedDevicesAndTheirRequestAnswersComeBack() {
        connected()
        assertEquals(true, host.call("getNumberOfDeviceInfo"))
        host.waitForAnswer("updateDeviceNum", 2)
        assertEquals(true, host.call("connect2ndDevice", 1))
        // Connecting the second device answers through sendRequestResponse, and the earbud records
        // device 1 as connected.
        host.waitForAnswer("sendRequestResponse", true)
        assertEquals(1, earbud.secondDeviceConnected)
        assertEquals(true, host.call("setSoundOptimizerEnable", true))
        // The enable flag is sent as true but read back as Int 1, both in the answer and in the
        // getter.
        host.waitForAnswer("updateSoundOptimizeEnable", 1)
        assertEquals(1, host.call("getSoundOptimizerEnable"))
        assertEquals(true, host.call("setVolumeStepMode", true))
        host.waitForAnswer("updateVolumeStepMode", true)
    }

    @Test
    fun eqBandsAreReadAndAGainChangeRefreshesThem() {
        connected()
        // Without endBand the request is refused before it reaches the earbud.
        assertEquals("error:illegal_argument", host.call("getEQParameters", mapOf("startBand" to 0)))
        assertEquals(true, host.call("getEQBank"))
        // Setting 63 is checked after the current set is read, so the answer must reflect the new
        // selection and not the earbud's initial selectedSet.
        host.waitForAnswer("updateEQBank", earbud.selectedSet)
        assertEquals(true, host.call("setEQBank", 63))
        host.waitForAnswer("updateEQBank", 63)
        assertEquals(true, host.call("getEQParameters", mapOf("startBand" to 0, "endBand" to 9)))
        host.waitFor("bands") { host.invokedValues("updateBandConfigurations").isNotEmpty() }
        assertEquals(true, host.call("setEqGain", mapOf("band" to 2, "gain" to 3.5)))
        // The band configurations arrive as one string; a gain change sends them again, and the
        // new text contains 3.5.
        host.waitFor("refreshed band") {
            (host.invokedValues("updateBandConfigurations").lastOrNull() as String?)?.contains("3.5") == true
        }
    }

    @Test
    fun eventChannelFollowsTheSessionAndSyncResendsTheValues() {
        connected()
        host.listen("kh.melvalia.jp/barista/device_connection")
        // The listener gets the current state as soon as it subscribes, and that state is true
        // while a session is open.
        assertEquals(true, host.invokedValues("event").last())
        // Only entries added after this index are checked, so the updates from the connection
        // itself do not count as a resync.
        val sent = host.invoked.size
        assertEquals(true, host.call("syncState"))
        assertTrue(host.invoked.drop(sent).map { it.first }.containsAll(listOf("updateSerialNumber", "updateEQBank")))
        // Losing the link without a disconnect call still brings the event channel to false.
        earbud.dropLink()
        host.waitForAnswer("event", false)
    }

    @Test
    fun upgradeSendsTheImageWithTheServiceInTheForeground() {
        val image = File.createTempFile("firmware", ".bin").apply {
            // 3000 bytes counting up through the byte range, so a reordered or truncated transfer
            // would not match the installed image.
            writeBytes(ByteArray(3000) { it.toByte() })
            deleteOnExit()
        }
        connected()
        // a plain path, as a file picker hands it on
        assertEquals(true, host.call("upgrade", image.path))
        // The longer 20000 wait leaves room for the whole image to be sent.
        host.waitFor("upgrade finished", 20000) { host.invokedValues("updateUpgradeFinished").isNotEmpty() }
        assertArrayEquals(image.readBytes(), earbud.installedImage)
        assertTrue(host.invokedValues("updateTransferProgress").isNotEmpty())
        assertEquals("NONE", host.call("getUpgradeState"))
        // During the upgrade the service ran in the foreground with the service notification.
        assertEquals(NotificationHelper.serviceNotificationId, shadowOf(host.service!!).lastForegroundNotificationId)
        assertTrue(shadowOf(host.service!!).isForegroundStopped)
    }

    companion object {
        @JvmField
        @ClassRule
        val services = AppHost.Services()
    }
}
