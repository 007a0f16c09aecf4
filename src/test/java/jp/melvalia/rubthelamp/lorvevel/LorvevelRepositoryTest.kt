/*
 * Runs each LORVEVEL call of LorvevelRepository through the SDK to a LorvevelEarbud and waits
 * until the result shows in DeviceModel. setUp connects afresh for every test and waits for the
 * connect-time reads. tearDown disconnects and resets the SDK, the repository and DeviceModel, so
 * a test can rely on the agent's initial values. Every check polls with waitUntil because the
 * replies arrive asynchronously, and writes are confirmed by the value read back afterwards.
 */
package jp.melvalia.rubthelamp.lorvevel

import android.app.Application
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin.TouchOperationMode
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin.VoicePromptLanguage
import lorvevel.LorvevelEarbud
import lorvevel.ShadowLorvevelDevice
import jp.melvalia.lib.baristacore.BaristaUpgrade
import jp.melvalia.rubthelamp.data.BatteryLevel
import jp.melvalia.rubthelamp.data.DeviceModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Collections

/** The LORVEVEL calls of MainActivity's channel, through LorvevelRepository and the SDK to the stand-in earbud and back into DeviceModel. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowLorvevelDevice::class])
class LorvevelRepositoryTest {
    private val earbud = LorvevelEarbud(LORVEVEL_ADDRESS)
    private val repository get() = LorvevelRepository.getInstance()!!

    @Before
    fun setUp() = connectLorvevel(earbud)

    @After
    fun tearDown() = disconnectLorvevel(earbud)

    @Test
    fun connectOpensTheSessionAndDisconnectClosesIt() {
        val event = DeviceModel.connectionState.gaiaSubject.value!!
        assertEquals(LORVEVEL_ADDRESS, event.device.address)
        assertTrue(DeviceModel.connectionState.isGAIASessionOpened.value)
        repository.disconnect()
        // The session flag drops once the SDK reports the disconnect.
        waitUntil("session closed") { !DeviceModel.connectionState.isGAIASessionOpened.value }
    }

    @Test
    fun firmwareVersionIsReadOnConnect() {
        // "1.2.3.4" is shown without its third part.
        assertEquals("1.2.4", DeviceModel.staticInfo.applicationVersion.value.rawString)
    }

    @Test
    fun serialNumberKeepsTheLowDigitOfTheLastTwelveBytes() {
        repository.getSerialNumber()
        // The stand-in's agent keeps "0000202612140001".
        waitUntil("serial number") { DeviceModel.staticInfo.serialNumber.value == "202612140001" }
    }

    @Test
    fun batteryOfAgentAndPartnerGoesToTheirSides() {
        // The stand-in's agent is the right earbud.
        waitUntil("battery") { DeviceModel.dynamicInfo.batteryLevel.value == BatteryLevel(70, 80) }
        // The partner is present by default, so the second earbud counts as connected.
        assertTrue(DeviceModel.connectionState.secondEarbudConnected.value!!)
    }

    @Test
    fun ancModeIsSetAndReadBack() {
        repository.setAncSettingForState(AmbientState.Passthru.value)
        // Each mode is checked through the value read back after the write, not only through the
        // write itself.
        waitUntil("pass-through") { DeviceModel.dynamicInfo.ancMode.value == AmbientState.Passthru.value }
        repository.setAncSettingForState(AmbientState.Off.value)
        waitUntil("off") { DeviceModel.dynamicInfo.ancMode.value == AmbientState.Off.value }
    }

    @Test
    fun ancGainIsSetForTheMode() {
        repository.setAncSettingForGain(3.0, AmbientState.Anc.value)
        waitUntil("ANC gain") {
            // The gain is passed as a Double (3.0) and read back as the Int 3, together with the
            // mode it was set for.
            DeviceModel.dynamicInfo.ancMode.value == AmbientState.Anc.value && DeviceModel.dynamicInfo.ancGain.value == 3
        }
    }

    @Test
    fun voicePromptLanguageIsSetThenReadBack() {
        // Any value other than 1 is sent as 0, English.
        repository.setVoiceGuidanceLanguage(5)
        waitUntil("language") { DeviceModel.dynamicInfo.voicePromptLanguage.value == VoicePromptLanguage.ENGLISH }
        // The earbud stores the 0 sent for 5 in its custom item 2.
        assertEquals(0, earbud.agent.customItems[2])
    }

    @Test
    fun systemSoundIsSetThenReadBack() {
        repository.setVoicePromptSystemSound(true)
        waitUntil("system sound") { DeviceModel.dynamicInfo.voicePromptSystemSound.value }
        repository.setVoicePromptSystemSound(false)
        waitUntil("system sound off") { !DeviceModel.dynamicInfo.voicePromptSystemSound.value }
    }

    @Test
    fun touchControlIsSetThenReadBack() {
        repository.setTouchControl(1)
        waitUntil("touch on") { DeviceModel.configuration.touchOperationMode.value == TouchOperationMode.ON }
    }

    @Test
    fun userPowerOffIsSetThenReadBack() {
        repository.setUserPowerOff(1)
        waitUntil("power off on") { DeviceModel.configuration.userPowerOff.value }
        // The 1 is stored in the agent's custom item 4 and reads back as true.
        assertEquals(1, earbud.agent.customItems[4])
    }

    @Test
    fun eqReadShowsTheDevicesCustomBank() {
        val gains = listOf(1.0, 2.0, 3.0, 4.0, 5.0, -1.0, -2.0, -3.0, -4.0, -5.0)
        // Writes all ten band gains at once; the wait makes sure the write is acknowledged before
        // the bank is changed.
        repository.setEqSettingList(false, true, gains)
        waitUntil("write acknowledged") { bandGains() == gains }
        // Moves the shown bank to 0 first, so bank 63 and the gains below can only come from the
        // read.
        DeviceModel.configuration.changeEqBank(0)
        repository.getEqBank()
        waitUntil("custom bank read") { DeviceModel.configuration.eqBank.value!!.value == 63 && bandGains() == gains }
    }

    @Test
    fun eqWriteOfOneBandKeepsTheOthersAndAPresetCanBeChosen() {
        val gains = listOf(1.0, 2.0, 3.0, 4.0, 5.0, -1.0, -2.0, -3.0, -4.0, -5.0)
        repository.setEqSettingList(false, true, gains)
        waitUntil("gain list") { bandGains() == gains }
        // Sets band 2 alone to 6.0; the other nine keep the values of the list written before.
        repository.setEqSettings(false, true, 2, 6.0)
        waitUntil("band 2") { bandGains() == gains.toMutableList().also { it[2] = 6.0 } }
        // The custom EQ (second in the table) runs on the earbud.
        assertEquals(2, earbud.agent.nv[LorvevelEarbud.NV_PEQ_TABLE]!![0].toInt())
        // Starts from bank 63, the value the read test above shows for the custom bank, so bank 0
        // below can only come from setEqBank(1).
        DeviceModel.configuration.changeEqBank(63)
        repository.setEqBank(1)
        waitUntil("preset bank") { DeviceModel.configuration.eqBank.value!!.value == 0 }
        // After choosing the preset the first byte of the PEQ table is 1, where it was 2 with the
        // custom EQ.
        assertEquals(1, earbud.agent.nv[LorvevelEarbud.NV_PEQ_TABLE]!![0].toInt())
    }

    @Test
    fun upgradeTransfersCommitsAndReadsTheNewVersion() {
        val progress = Collections.synchronizedList(mutableListOf<Float>())
        val subscription = DeviceModel.upgradeState.progress.asObservable().subscribe { progress.add(it.first) }
        repository.startUpgrade(fotaImage("2.0.0.1").path)
        waitUntil("new version", 20000) { DeviceModel.staticInfo.applicationVersion.value.rawString == "2.0.1" }
        subscription.dispose()
        assertEquals(100f, progress.maxOrNull())
        assertEquals(BaristaUpgrade.State.NONE, DeviceModel.upgradeState.state.value)
        assertEquals("2.0.0.1", earbud.agent.version)
    }

    @Test
    fun abortOfAnUpgradeReportsTheAbortAndLeavesTheFirmware() {
        val aborts = DeviceModel.upgradeState.abortSubject.test()
        val errors = DeviceModel.upgradeState.errorSubject.test()
        // A 200000-byte image makes the transfer long enough to still be running when the abort is
        // sent.
        repository.startUpgrade(fotaImage("2.0.0.1", 200000).path)
        waitUntil("transfer under way", 20000) { DeviceModel.upgradeState.progress.value.first > 0f }
        repository.abortUpgrade()
        waitUntil("abort reported") { aborts.valueCount() == 1 }
        // The abort is reported only as an abort, with no error event.
        errors.assertNoValues()
        assertEquals(BaristaUpgrade.State.NONE, DeviceModel.upgradeState.state.value)
        assertEquals("1.2.3.4", earbud.agent.version)
        // No image is left on the agent, and its version is unchanged.
        assertTrue(earbud.agent.fotaImages.isEmpty())
    }

    /**
     * The gains of the current EQ band set in band id order, so they can be compared with a plain
     * list.
     */
    private fun bandGains() = DeviceModel.configuration.getCurrentEqBandSet().bands.values.sortedBy { it.id }.map { it.gain }
}
