/*
 * Drives WuQi earbuds through the channel with the shadow Bluetooth device class for the whole
 * class. The single test connects by raising the audio link, checks that settings reach the
 * earbuds and that their answers come back, disconnects, and then cycles the link off and on to
 * check that a second session opens. tearDown stops the host and resets WuQiEarbud, whose state is
 * shared between instances.
 */
package jp.melvalia.kh.khflutter

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import wuqi.ShadowWuQiBluetoothDevice
import wuqi.WuQiEarbud

/**
 * The channel over WuQi earbuds: their audio link makes the app open the SPP channels, the
 * channel's calls are routed to WQRepository, and the earbuds connect again on their next link.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowWuQiBluetoothDevice::class])
class WuqiChannelTest {
    private val host = AppHost()
    private val earbud = WuQiEarbud()

    @After
    fun tearDown() {
        host.stop()
        // Resetting after the host stops keeps the earbuds' state from carrying over into the next
        // test.
        WuQiEarbud.reset()
    }

    @Test
    fun audioLinkConnectsTheEarbudsCallsReachThemAndTheNextLinkConnectsAgain() {
        host.start()
        earbud.attach()
        host.audioLink(earbud.device, true)
        host.waitFor("session") { host.call("isConnected") == true }
        assertEquals("ZE3000SV", host.call("getProductId"))

        assertEquals(true, host.call("setGamingMode", true))
        host.waitForAnswer("updateGamingMode", true)
        assertEquals(1, earbud.gamingMode)
        assertEquals(true, host.call("setANCState", true))
        host.waitForAnswer("updateANCState", true)
        assertEquals(true, host.call("setANCMode", 2))
        // ANC mode 2 is answered through setHearThroughModeResponse, not through updateANCMode,
        // and it is stored on the earbuds as noiseControl 2.
        host.waitForAnswer("setHearThroughModeResponse", true)
        assertEquals(2, earbud.noiseControl)

        assertEquals(true, host.call("disconnect"))
        host.waitFor("disconnection") { host.call("isConnected") == false }
        // The link has to go down and come back up; the disconnect alone does not start the second
        // session.
        host.audioLink(earbud.device, false)
        host.audioLink(earbud.device, true)
        host.waitFor("second session") { host.call("isConnected") == true }
    }

    companion object {
        @JvmField
        @ClassRule
        val services = AppHost.Services()
    }
}
