package jp.melvalia.rubthelamp.service

import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.rubthelamp.data.DeviceModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GaiaConnectionTest {
    private val harness = GaiaHarness()

    @After
    fun tearDown() = harness.stop()

    @Test
    fun connectOpensTheSessionAndALostLinkClosesIt() {
        harness.start().connect()
        assertEquals(harness.earbud.address, Barista.connectedGaiaDevice?.address)
        assertTrue(DeviceModel.connectionState.gaiaSubject.value!!.connected)

        harness.earbud.dropLink()
        harness.waitFor("disconnection") { !DeviceModel.connectionState.isGAIASessionOpened.value }
        assertFalse(DeviceModel.connectionState.gaiaSubject.value!!.connected)
        assertNull(Barista.connectedGaiaDevice)
    }
}
