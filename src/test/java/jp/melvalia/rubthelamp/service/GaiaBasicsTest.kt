/*
 * Checks that the basic facts of a connected earbud travel from a request made through Barista or
 * BaristaFinal, to the GaiaEarbud, and back into DeviceModel. The facts covered are identity,
 * firmware version, serial number, battery, primary earbud, the multipoint device list and factory
 * reset. Each test first changes what the earbud holds, then calls the library, then polls with
 * h.waitFor until the matching DeviceModel value changes, because answers arrive later on the main
 * looper. ConnectedGaiaTest opens the session before every test and stops the harness after it.
 */
package jp.melvalia.rubthelamp.service

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.EarbudPosition
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin.LEDSetting
import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.rubthelamp.BaristaFinal
import jp.melvalia.rubthelamp.data.BatteryLevel
import jp.melvalia.rubthelamp.data.DeviceModel
import jp.melvalia.rubthelamp.data.ProductInfo
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Identity, firmware version, serial number, battery, the paired-device list and factory reset of
 * a GAIA earbud, from Barista/BaristaFinal to DeviceModel.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GaiaBasicsTest : ConnectedGaiaTest() {
    /**
     * A getter, so each use reads h.earbud afresh instead of capturing it when the test instance
     * is built.
     */
    private val earbud get() = h.earbud

    @Test
    fun identityOfTheConnectedProduct() {
        // No fetch comes before these checks, so the values must already be in DeviceModel once
        // ConnectedGaiaTest's connect has returned.
        assertEquals(earbud.variantName, DeviceModel.staticInfo.deviceName.value)
        assertEquals(earbud.address, DeviceModel.staticInfo.deviceAddress.value)
        assertEquals(ProductInfo.ZE8000, DeviceModel.staticInfo.model.value)
    }

    @Test
    fun firmwareVersion() {
        // The version is changed on the earbud before the fetch, so only the earbud's answer can
        // produce "3.0.9". The wait compares rawString because applicationVersion is an object,
        // not a plain string.
        earbud.applicationVersion = "3.0.9"
        Barista.basics.fetchAppVersion()
        h.waitFor("version") { DeviceModel.staticInfo.applicationVersion.value.rawString == "3.0.9" }
    }

    @Test
    fun serialNumber() {
        earbud.serialNumber = "GE-SERIAL-77"
        Barista.basics.fetchSerialNumber()
        h.waitFor("serial") { DeviceModel.staticInfo.serialNumber.value == "GE-SERIAL-77" }
    }

    @Test
    fun batteryAndEarbudPositions() {
        // Left and right get different levels, so if the parsing swapped the two sides, the
        // BatteryLevel(55, 42) comparison would fail.
        earbud.batteryLeft = 55
        earbud.batteryRight = 42
        BaristaFinal.fetchCurrentBatteryLevel()
        h.waitFor("battery") { DeviceModel.dynamicInfo.batteryLevel.value == BatteryLevel(55, 42) }

        // The first read is expected to give LEFT. After swapPrimary and changeSecondaryConnection
        // no new request is sent, so DeviceModel must follow from what the earbud reports by
        // itself.
        Barista.earbud.getWhichIsPrimary()
        h.waitFor("position") { DeviceModel.connectionState.primaryEarbudPosition.value == EarbudPosition.LEFT }
        earbud.swapPrimary()
        h.waitFor("handover") { DeviceModel.connectionState.primaryEarbudPosition.value == EarbudPosition.RIGHT }
        earbud.changeSecondaryConnection(false)
        h.waitFor("secondary") { DeviceModel.connectionState.secondEarbudConnected.value == false }
    }

    @Test
    fun pairedDeviceList() {
        // The recorders are attached before any command, so no response or notification emitted
        // during the test is missed.
        val responses = DeviceModel.sendRequestResponse.test()
        val notifications = DeviceModel.changeDeviceInfoNotification.test()
        BaristaFinal.getNumberOfDeviceInfo()
        // The earbud is expected to report two devices, and the list read next to be 16 bytes
        // long. The assertion below compares only bytes 8 to 15.
        h.waitFor("count") { DeviceModel.dynamicInfo.multiPointDeviceNum.value == 2 }
        BaristaFinal.getDeviceInfo()
        h.waitFor("list") { DeviceModel.dynamicInfo.multiPointDeviceInfo.value.size == 16 }
        assertArrayEquals(byteArrayOf(1, 0, 0xAA.toByte(), 0xBB.toByte(), 0xCC.toByte(), 0, 0, 2),
            DeviceModel.dynamicInfo.multiPointDeviceInfo.value.copyOfRange(8, 16))

        // Four commands are sent without waiting between them. The assertion expects their answers
        // in the order they were sent: true, false, true, true, so only disconnect2ndDevice(0) is
        // expected to fail.
        BaristaFinal.connect2ndDevice(1)
        BaristaFinal.disconnect2ndDevice(0)
        BaristaFinal.removeDeviceInfo(0)
        BaristaFinal.startPairingMode()
        h.waitFor("answers") { responses.values().size == 4 }
        assertEquals(listOf(true, false, true, true), responses.values())
        // Exactly one change notification, carrying 1, is expected from these four commands.
        h.waitFor("notification") { notifications.values() == listOf(1) }
        assertEquals(1, earbud.secondDeviceConnected)
        // After removeDeviceInfo(0), the earbud keeps a single paired address.
        assertEquals(listOf("AA:BB:CC:00:00:02"), earbud.pairedDevices)
        assertTrue(earbud.pairingMode)
    }

    @Test
    fun factoryResetRestoresTheDefaults() {
        // The LED is turned off first, so the reset has a changed value to restore. This wait
        // reads the earbud's own settings table, not DeviceModel.
        BaristaFinal.setLEDSetting(LEDSetting.OFF)
        h.waitFor("LED off") { earbud.settings[0x4C] == 0 }
        BaristaFinal.sendFactoryResetCommand()
        h.waitFor("reset") { earbud.factoryResets == 1 }
        // After the reset the LED reads ON again, the same value ledAndAutoPowerOff in
        // GaiaSettingsTest finds before any change.
        BaristaFinal.getLEDSetting()
        h.waitFor("LED on") { DeviceModel.configuration.ledSetting.value == LEDSetting.ON }
    }
}
