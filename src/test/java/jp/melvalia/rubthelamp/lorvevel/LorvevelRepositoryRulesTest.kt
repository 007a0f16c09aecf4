/*
 * Checks the LORVEVEL paths that need their own set-up, so there is no shared @Before: each test
 * first adjusts the LorvevelEarbud's agent or partner, then calls connectLorvevel itself, and
 * tearDown disconnects and resets. Replies arrive asynchronously, so every check waits with
 * waitUntil instead of a single idle().
 */
package jp.melvalia.rubthelamp.lorvevel

import android.app.Application
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin.VoicePromptLanguage
import lorvevel.LorvevelEarbud
import lorvevel.ShadowLorvevelDevice
import jp.melvalia.lib.baristacore.BaristaUpgrade
import jp.melvalia.rubthelamp.data.BatteryLevel
import jp.melvalia.rubthelamp.data.DeviceModel
import jp.melvalia.rubthelamp.data.FirmwareVersion
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Collections

/** The rules and error paths under the LORVEVEL calls: a version that cannot be shown, odd replies, a push, a refused upgrade. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowLorvevelDevice::class])
class LorvevelRepositoryRulesTest {
    private val earbud = LorvevelEarbud(LORVEVEL_ADDRESS)
    private val repository get() = LorvevelRepository.getInstance()!!

    @After
    fun tearDown() = disconnectLorvevel(earbud)

    @Test
    fun aShortVersionIsNotShownAndTheCustomCommandsStillWork() {
        earbud.agent.version = "1.2"
        earbud.partner.version = "1.2"
        earbud.agent.setSerialNumber("SN00001234567890124")
        // versionShown = false because a "1.2" version leaves the shown version empty, and
        // connectLorvevel would otherwise wait for it to be filled.
        connectLorvevel(earbud, versionShown = false)
        assertEquals(FirmwareVersion.NONE, DeviceModel.staticInfo.applicationVersion.value)
        // The 19-byte serial record keeps its last twelve digits too.
        repository.getSerialNumber()
        waitUntil("serial number") { DeviceModel.staticInfo.serialNumber.value == "234567890124" }
    }

    @Test
    fun anUnknownLanguageLeavesTheShownOneAndALinkPushRereadsTheBattery() {
        connectLorvevel(earbud)
        // Item 2 holds a language value the app does not map, and item 1 turns the system sound
        // on; both are read back below.
        earbud.agent.customItems[2] = 7
        earbud.agent.customItems[1] = 1
        repository.getVoiceGuidanceLanguage()
        repository.getVoicePromptSystemSound()
        // The replies are handled in order, so the language reply came before this one.
        waitUntil("system sound") { DeviceModel.dynamicInfo.voicePromptSystemSound.value }
        // The unmapped value leaves JAPANESE, the value shown before the read, in place.
        assertEquals(VoicePromptLanguage.JAPANESE, DeviceModel.dynamicInfo.voicePromptLanguage.value)

        waitUntil("battery") { DeviceModel.dynamicInfo.batteryLevel.value == BatteryLevel(70, 80) }
        // The partner's level changes without a push of its own, so only the re-read set off by
        // the frame below can show 55.
        earbud.partner.battery = 55
        // The earbuds report that the pair is linked (module 104): the battery is read again.
        earbud.send(LorvevelEarbud.frame(0x5C, 0x2C81, 104, 0, 1))
        waitUntil("battery read again") { DeviceModel.dynamicInfo.batteryLevel.value == BatteryLevel(55, 80) }
    }

    @Test
    fun anUpgradeIsRefusedOnALowBattery() {
        earbud.agent.battery = 10
        // A single earbud, with no partner, connects all the same.
        earbud.partnerPresent = false
        connectLorvevel(earbud)
        // A synchronized list, because the error subscriber may be called off the test thread.
        val errors = Collections.synchronizedList(mutableListOf<Pair<BaristaUpgrade.Error, Int>>())
        val subscription = DeviceModel.upgradeState.errorSubject.subscribe { errors.add(it) }
        // The agent's level of 10 makes the earbud refuse the upgrade; the version check at the
        // end shows nothing was installed.
        repository.startUpgrade(fotaImage("2.0.0.1").path)
        waitUntil("error") { errors.isNotEmpty() }
        subscription.dispose()
        // The SDK's posted start report reads the status when it runs, so it may repeat the failure.
        assertEquals(setOf(BaristaUpgrade.Error.RECEIVED_ERROR_FROM_DEVICE to 0), errors.toSet())
        assertEquals("1.2.3.4", earbud.agent.version)
    }
}
