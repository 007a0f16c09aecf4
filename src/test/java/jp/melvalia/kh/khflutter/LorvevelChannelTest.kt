/*
 * Drives Lorvevel earbuds through the channel. The shadow device class is set for the whole class,
 * and connected() raises the audio link on the device at the earbuds' address and allows 10000 for
 * the session to open. Answers are read back as invokeMethod values; EQ gains are read by parsing
 * the last band configuration string in lastGain. tearDown stops the host and then disconnects the
 * earbuds.
 */
package jp.melvalia.kh.khflutter

import android.bluetooth.BluetoothAdapter
import com.google.gson.JsonParser
import lorvevel.LorvevelEarbud
import lorvevel.ShadowLorvevelDevice
import jp.melvalia.rubthelamp.lorvevel.LORVEVEL_ADDRESS
import jp.melvalia.rubthelamp.lorvevel.disconnectLorvevel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The channel over Lorvevel earbuds: their audio link makes the app open the RACE link, and the
 * channel's calls are routed to LorvevelRepository.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLorvevelDevice::class])
class LorvevelChannelTest {
    private val host = AppHost()
    private val earbud = LorvevelEarbud(LORVEVEL_ADDRESS)
    /**
     * Looked up through the default adapter each time it is used, after the shadow class is in
     * effect.
     */
    private val device get() = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(earbud.address)

    @After
    fun tearDown() {
        host.stop()
        disconnectLorvevel(earbud)
    }

    private fun connected() {
        host.start()
        earbud.attach()
        host.audioLink(device, true)
        host.waitFor("session", 10000) { host.call("isConnected") == true }
    }

    /** The gain of a band in the last band configurations sent, or null. */
    private fun lastGain(band: Int): Double? =
        (host.invokedValues("updateBandConfigurations").lastOrNull() as String?)?.let { JsonParser.parseString(it) }
            ?.asJsonArray?.map { it.asJsonObject }?.find { it["id"].asInt == band }?.get("gain")?.asDouble

    @Test
    fun audioLinkConnectsTheEarbudsAndBringsTheirBattery() {
        // The partner's battery is set before connecting, so the first battery answer must already
        // hold 55 as its first value.
        earbud.partner.battery = 55
        connected()
        assertEquals("VR3000TWS", host.call("getProductId"))
        // The agent is the right earbud.
        host.waitFor("battery") { host.invokedValues("updateBatteryLevel").contains(listOf(55, 80)) }
    }

    @Test
    fun aShortDeviceInfoAnswerDoesNotHoldTheLaterCalls() {
        // The agent no longer answers that module, so its device information is short; the battery
        // and ANC answers afterwards show that later calls are not held up by it.
        earbud.agent.modules.remove(0x26)
        connected()
        host.waitFor("battery") { host.invokedValues("updateBatteryLevel").contains(listOf(70, 80)) }
        assertEquals(true, host.call("setANCMode", 1))
        host.waitForAnswer("updateANCMode", 1)
    }

    @Test
    fun eqIsReadAndOneBandWrittenToTheEarbud() {
        connected()
        assertEquals(true, host.call("getEQParameters"))
        // The wait ends once band 9 is present with gain 0.0, which means all ten bands have been
        // read.
        host.waitFor("ten bands") { lastGain(9) == 0.0 }
        assertEquals(true, host.call("setEqGain", mapOf("band" to 3, "gain" to 5.0)))
        // Band 4 staying at 0.0 shows that only band 3 was written.
        host.waitFor("written") { lastGain(3) == 5.0 && lastGain(4) == 0.0 }
    }

    @Test
    fun ancModeAndGainAreSetOnTheEarbud() {
        connected()
        assertEquals(true, host.call("setANCMode", 1))
        host.waitForAnswer("updateANCMode", 1)
        assertEquals(true, host.call("setANCStaticGain", mapOf("mode" to 1, "gain" to -3.0)))
        // The gain is sent as the Double -3.0 and answered as the Int -3.
        host.waitForAnswer("updateANCStaticGain", -3)
    }

    @Test
    fun upgradeFromAnAppAssetFinishesWithItsVersion() {
        connected()
        // A path that starts with "assets/" is read from the app's own assets, not from the file
        // system.
        assertEquals(true, host.call("upgrade", "assets/firmware/fw.bin"))
        host.waitFor("upgrade finished", 20000) { host.invokedValues("updateUpgradeFinished").isNotEmpty() }
        assertEquals("1.2.5.0", earbud.agent.version)
    }

    @Test
    fun upgradeWithAMissingAssetEndsInError() {
        connected()
        assertEquals(true, host.call("upgrade", "assets/firmware/missing.bin"))
        // idle runs the main looper after the ERROR answer, so the state read next is final; the
        // missing file must end in ERROR without ever reaching DATA_TRANSFER.
        host.waitForAnswer("updateUpgradeState", "ERROR")
        host.idle()
        assertEquals("ERROR", host.call("getUpgradeState"))
        assertFalse(host.invokedValues("updateUpgradeState").contains("DATA_TRANSFER"))
    }

    companion object {
        @JvmField
        @ClassRule
        val services = AppHost.Services()
    }
}
