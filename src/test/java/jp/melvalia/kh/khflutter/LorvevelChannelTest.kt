package jp.melvalia.kh.khflutter

import android.bluetooth.BluetoothAdapter
import earbuds.lorvevel.LorvevelEarbud
import earbuds.lorvevel.ShadowLorvevelDevice
import org.junit.After
import org.junit.Assert.assertEquals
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
    private val earbud = LorvevelEarbud("90:15:64:60:28:A0")
    private val device get() = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(earbud.address)

    @After
    fun tearDown() {
        host.stop()
        earbud.detach()
    }

    @Test
    fun audioLinkConnectsTheEarbudsAndCallsAreRoutedToThem() {
        host.start()
        earbud.attach()
        host.audioLink(device, true)
        host.waitFor("session", 10000) { host.call("isConnected") == true }
        assertEquals("VR3000TWS", host.call("getProductId"))
        assertEquals(true, host.call("setANCStaticGain", mapOf("mode" to 1, "gain" to 2.0)))
    }

    companion object {
        @JvmField
        @ClassRule
        val services = AppHost.Services()
    }
}
