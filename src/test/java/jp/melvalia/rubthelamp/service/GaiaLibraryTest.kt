/*
 * Checks library paths the app does not use: vendor-extension commands with their responses,
 * errors, notifications and acknowledgements; device events and the equalizer of a GAIA version 2
 * earbud; and the ANC feature. Listeners record each callback as a string, so a whole sequence is
 * compared in one assertion. Unlike ConnectedGaiaTest, each test starts the harness itself with
 * extra or replaced features.
 */
package jp.melvalia.rubthelamp.service

import com.qualcomm.qti.gaiaclient.core.data.Reason
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.FinalCustomCommandSubscriber
import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.rubthelamp.data.DeviceModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Library calls the app makes no use of: vendor-extension commands, the V1/V2 equalizer of an
 * older earbud, and the ANC feature.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GaiaLibraryTest {
    /**
     * A var, so a test for an older earbud can replace the harness before starting it; tearDown
     * stops whichever harness is current.
     */
    private var h = GaiaHarness()

    @After
    fun tearDown() = h.stop()

    /**
     * Records every vendor callback with its ids and payload; a null payload prints as "null".
     */
    private class VendorEvents : Barista.VendorListener() {
        val events = mutableListOf<String>()
        override fun onReceiveGaiaVendorResponse(vendorID: Int, commandID: Int, payload: ByteArray?) {
            events.add("response $vendorID $commandID ${payload?.toList()}")
        }

        override fun onReceiveGaiaVendorNotification(vendorID: Int, eventID: Int, payload: ByteArray?) {
            events.add("notification $vendorID $eventID ${payload?.toList()}")
        }

        override fun onReceiveGaiaVendorError(vendorID: Int, commandID: Int, reason: Int) {
            events.add("error $vendorID $commandID $reason")
        }
    }

    @Test
    fun vendorCommandsReachTheEarbudAndBack() {
        val listener = VendorEvents()
        val vendor = h.earbud.vendorExtensionId
        // The earbud's own extension id is passed as vendorId, together with the recording
        // listener under Barista.Features.VENDOR.
        h.start(h.appFeatures(mapOf(Barista.Features.VENDOR to listener)), vendorId = vendor).connect()

        // The same command is sent with and without a payload, followed by an id the earbud
        // refuses.
        Barista.vendor.sendCommand(vendor, 0x0101, byteArrayOf(1, 2, 3))
        Barista.vendor.sendCommand(vendor, 0x0101, null)
        Barista.vendor.sendCommand(vendor, 0x0199, null)
        h.waitFor("replies") { listener.events.size == 3 }
        h.earbud.notifyVendor(5, byteArrayOf(9))
        Barista.vendor.sendAcknowledgement(vendor, 0x0102, true)
        h.waitFor("notification and acknowledgement") { listener.events.size == 4 && h.earbud.vendorAcknowledgements.isNotEmpty() }

        // 0x0101 prints as 257 and 0x0199 as 409, because the strings format the ids as Int. The
        // refused id yields an error carrying Reason.NOT_SUPPORTED's ordinal, and the notification
        // sent with id 5 comes last.
        assertEquals(listOf("response $vendor 257 []", "response $vendor 257 [1, 2, 3]",
            "error $vendor 409 ${Reason.NOT_SUPPORTED.ordinal}", "notification $vendor 5 [9]"), listener.events)
        // The earbud records the acknowledgement as its command id paired with 0, for the true
        // passed to sendAcknowledgement.
        assertEquals(listOf(0x0102 to 0), h.earbud.vendorAcknowledgements)
    }

    /**
     * Every abstract callback is overridden, but only charger, serial and battery-level events are
     * recorded; the rest do nothing.
     */
    private class BasicEvents : Barista.BasicsListener() {
        val events = mutableListOf<String>()
        override fun onGetProductId(productId: Int) {}
        override fun onGetApplicationVersion(version: String) {}
        override fun onGetCurrentBatteryLevel(level: Int) {}
        override fun onFinalCustomCommand(response: FinalCustomCommandSubscriber.Response) {}
        override fun onDeviceInfoNotification(payload: ByteArray) {}
        override fun onBatteryCharged() {}
        override fun onChargerConnection(connected: Boolean) {
            events.add("charger $connected")
        }

        override fun onGetSerialNumber(serial: String) {
            events.add("serial $serial")
        }

        override fun onBatteryLevelUpdate(percentage: Int) {
            events.add("battery $percentage")
        }
    }

    @Test
    fun deviceInformationAndBatteryEventsOfAnOlderEarbud() {
        val listener = BasicEvents()
        h = GaiaHarness(gaiaVersion = 2)
        h.start(h.appFeatures(mapOf(Barista.Features.BASICS to listener))).connect()
        // The session's opening already delivers the serial, so the test waits for it before
        // clearing the log, and it cannot be mistaken for the later fetch.
        h.waitFor("serial of the session") { "serial ${h.earbud.serialNumber}" in listener.events }
        Barista.basics.subscribeChargerConnection()
        // The subscription is taken as done once the earbud lists 2 among its registered events.
        h.waitFor("registration") { 2 in h.earbud.registeredEvents }
        // Cleared so that only the events caused below are counted.
        listener.events.clear()
        // The assertion expects exactly a charger event and then the serial, with no "battery"
        // entry from this change.
        h.earbud.changeBattery(50, charger = true)
        Barista.basics.fetchSerialNumber()
        h.waitFor("events") { listener.events.size == 2 }
        assertEquals(listOf("charger true", "serial ${h.earbud.serialNumber}"), listener.events)
    }

    @Test
    fun equalizerOfAnOlderEarbud() {
        h = GaiaHarness(gaiaVersion = 2)
        h.start().connect()
        // The set is followed by a read, and the wait ends only when that read's answer puts bank
        // 4 into DeviceModel.
        Barista.equalizer.setCurrentEQ(4)
        Barista.equalizer.getCurrentEQ()
        h.waitFor("bank") { DeviceModel.configuration.eqBank.value == PreSet(4) }

        Barista.equalizer.setBassBoostState(true)
        Barista.equalizer.setCustomEQGain(3.5, 1, 2)
        Barista.equalizer.setCustomEQFreq(1000.0, 1, 2)
        // The gain and the frequency each leave one entry in eqParameters, hence the wait for two.
        // The bass boost flag is checked separately.
        h.waitFor("parameters") { h.earbud.eqParameters.size == 2 }
        assertTrue(h.earbud.bassBoost)
        assertEquals(210, h.earbud.eqParameters[0x122])
        assertEquals(3000, h.earbud.eqParameters[0x121])
    }

    @Test
    fun ancFeature() {
        // The ANC listener is added under Barista.Features.ANC, alongside the app's AUDIO_CURATION
        // listener.
        h.start(h.appFeatures(mapOf(Barista.Features.ANC to AncListener()))).connect()
        // Only the mode is read back into DeviceModel.dynamicInfo.ancMode; state and gain are
        // checked on the earbud's side alone.
        Barista.anc.setANCMode(2)
        h.waitFor("ANC mode") { DeviceModel.dynamicInfo.ancMode.value == 2 }
        Barista.anc.setANCState(true)
        Barista.anc.setLeakthroughGain(9)
        h.waitFor("ANC state and gain") { h.earbud.ancEnabled && h.earbud.leakthroughGain == 9 }
    }
}
