/*
 * Runs GalvozoRepository's calls against a GalvozoEarbud and checks that each one reaches the
 * earbud and comes back into DeviceModel's values. setUp resets every singleton, sets up the
 * repository and connects by scanning, so each test starts with an open session and the
 * connect-time reads (version, battery) done. Every call is followed by idle() so the posted
 * replies land before the asserts. The upgrade tests watch DeviceModel.upgradeState through RxJava
 * test observers.
 */
package jp.melvalia.rubthelamp.galvozo

import android.app.Application
import android.os.Looper
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.EarbudPosition
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin.VoiceGuidanceVolume
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin.VoicePromptLanguage
import galvozo.GalvozoEarbud
import jp.melvalia.lib.baristacore.BaristaUpgrade
import jp.melvalia.rubthelamp.data.BatteryLevel
import jp.melvalia.rubthelamp.data.DeviceModel
import jp.melvalia.rubthelamp.data.ProductInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The GALVOZO calls of MainActivity's channel, through GalvozoRepository to the stand-in earbuds and back into DeviceModel. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GalvozoRepositoryTest {
    private val earbud = GalvozoEarbud()
    private val repository get() = GalvozoRepository.getInstance()!!

    @Before
    fun setUp() {
        resetGalvozoSingletons()
        GalvozoRepository.instance = null
        // initRepository is called twice, so every test also covers a repeated set-up call.
        GalvozoRepository.initRepository(RuntimeEnvironment.getApplication())
        GalvozoRepository.initRepository(RuntimeEnvironment.getApplication())
        earbud.attach()
        // What DeviceListenerService does when the earbuds' audio link comes up.
        DeviceRepository.getInstance().startScan()
        idle()
    }

    @After
    fun tearDown() {
        resetGalvozoSingletons()
        GalvozoRepository.instance = null
    }

    @Test
    fun connectOpensTheSessionAndDisconnectClosesIt() {
        assertTrue(DeviceModel.connectionState.isGAIASessionOpened.value)
        val event = DeviceModel.connectionState.gaiaSubject.value!!
        assertEquals(earbud.audioAddress, event.device.address)
        repository.disconnect()
        idle()
        assertFalse(DeviceModel.connectionState.isGAIASessionOpened.value)
        // Closing the session also clears the product back to Unknown.
        assertEquals(ProductInfo.Unknown, DeviceModel.staticInfo.model.value)
        assertFalse(earbud.isLinked)
    }

    @Test
    fun identityOfTheConnectedProduct() {
        assertEquals(ProductInfo.ZE500PatraBlack, DeviceModel.staticInfo.model.value)
        assertEquals(earbud.audioAddress, DeviceModel.staticInfo.deviceAddress.value)
        assertEquals(earbud.name, DeviceModel.staticInfo.deviceName.value)
    }

    @Test
    fun firmwareVersionIsReadOnConnect() {
        // The earbud's version 0x010203 is shown one byte per part as "1.2.3".
        assertEquals("1.2.3", DeviceModel.staticInfo.applicationVersion.value.rawString)
    }

    @Test
    fun serialNumberKeepsTheLastTwelveDigits() {
        repository.getSerialNumber()
        idle()
        // Only the last twelve digits of the serial the earbud sends are kept.
        assertEquals("567890123456", DeviceModel.staticInfo.serialNumber.value)
    }

    @Test
    fun batteryIsReadOnConnectAndPushed() {
        assertEquals(BatteryLevel(80, 70), DeviceModel.dynamicInfo.batteryLevel.value)
        // The first level drops to 0 in a pushed update: both levels follow, the right earbud
        // becomes primary and the second earbud is reported as not connected.
        earbud.setPower(0, true, 60, false)
        idle()
        assertEquals(BatteryLevel(0, 60), DeviceModel.dynamicInfo.batteryLevel.value)
        assertEquals(EarbudPosition.RIGHT, DeviceModel.connectionState.primaryEarbudPosition.value)
        assertEquals(false, DeviceModel.connectionState.secondEarbudConnected.value)
    }

    @Test
    fun multiPointMode() {
        repository.setMultiPointMode(1)
        idle()
        assertEquals(1.toByte(), earbud.multiPoint)
        assertEquals(true, DeviceModel.connectionState.isMultiPointEnabled.value)
    }

    @Test
    fun voicePromptLanguage() {
        repository.setVoiceGuidanceLanguage(1)
        idle()
        assertEquals(VoicePromptLanguage.JAPANESE, DeviceModel.dynamicInfo.voicePromptLanguage.value)
        // The earbud takes 2, but DeviceModel keeps JAPANESE from the previous step, so this value
        // does not change the shown language.
        repository.setVoiceGuidanceLanguage(2)
        idle()
        assertEquals(2.toByte(), earbud.voicePrompt)
        assertEquals(VoicePromptLanguage.JAPANESE, DeviceModel.dynamicInfo.voicePromptLanguage.value)
    }

    @Test
    fun guidanceVolumeMapsOffAndLevels() {
        // The app's level is not sent as is: 0 goes out as byte 3 and shows as OFF, while 3 goes
        // out as byte 2 and shows as LARGE.
        repository.setGuidanceVolume(0)
        idle()
        assertEquals(3.toByte(), earbud.guidanceVolume)
        assertEquals(VoiceGuidanceVolume.OFF, DeviceModel.configuration.voiceGuidanceVolume.value)
        repository.setGuidanceVolume(3)
        idle()
        assertEquals(2.toByte(), earbud.guidanceVolume)
        assertEquals(VoiceGuidanceVolume.LARGE, DeviceModel.configuration.voiceGuidanceVolume.value)
    }

    @Test
    fun promptPlaySendsVolumeThenPrompt() {
        // Two writes, the volume first and then the prompt to play; the earbud records prompt 3
        // and DeviceModel records volume 7.
        repository.setPromptPlay(3, 7)
        idle()
        assertEquals(3.toByte(), earbud.lastPrompt)
        assertEquals(7, DeviceModel.configuration.promptVolume.value)
    }

    @Test
    fun sleepMode() {
        repository.setSleepMode(2, 30, 5)
        idle()
        assertEquals(listOf(2, 30, 5), DeviceModel.configuration.sleepMode.value)
    }

    @Test
    fun sensorSensitivityAndAsmr() {
        // Both calls are queued before one idle(), so the replies to two different writes are
        // handled in one run.
        repository.setUIOperation(3)
        repository.setAsmrMode(true)
        idle()
        assertEquals(3, DeviceModel.configuration.uiOperation.value)
        assertEquals(true, DeviceModel.configuration.asmrMode.value)
        repository.setAsmrMode(false)
        idle()
        assertEquals(false, DeviceModel.configuration.asmrMode.value)
    }

    @Test
    fun volumeStepPattern() {
        repository.setVolumeStepMode(2)
        idle()
        assertEquals(2, DeviceModel.configuration.volumeStepPattern.value)
    }

    @Test
    fun eqPresetRefusedValueKeepsTheOldOne() {
        repository.setEqPreset(4)
        idle()
        assertEquals(4, DeviceModel.configuration.eqPreset.value)
        // The earbud refuses 42 and keeps 4, and DeviceModel keeps 4 instead of taking the refused
        // value.
        repository.setEqPreset(42)
        idle()
        assertEquals(4.toByte(), earbud.eqPreset)
        assertEquals(4, DeviceModel.configuration.eqPreset.value)
    }

    @Test
    fun upgradeSendsTheImageAndFinishes() {
        // Both observers subscribe before the upgrade starts, so they see every state change and
        // the finish event.
        val states = DeviceModel.upgradeState.state.asObservable().test()
        val finished = DeviceModel.upgradeState.finishSubject.test()
        repository.startUpgrade(firmwareFile(0x020001, corrupt = false).path)
        idle()
        assertEquals(0x020001, earbud.firmwareVersion)
        finished.assertValueCount(1)
        // The second state seen is DATA_TRANSFER, and after the finish the state is back at NONE.
        assertEquals(BaristaUpgrade.State.DATA_TRANSFER, states.values()[1])
        assertEquals(BaristaUpgrade.State.NONE, DeviceModel.upgradeState.state.value)
    }

    @Test
    fun upgradeFailuresReachTheUi() {
        val aborts = newAborts()
        // A file that does not exist aborts before anything is sent.
        repository.startUpgrade("file:///android_asset/missing.bin")
        idle()
        aborts.assertValueCount(1)

        // An image whose CRC does not match its contents is aborted and the earbud keeps 0x010203;
        // aborts counts on from the first case.
        repository.startUpgrade(firmwareFile(0x020001, corrupt = true).path)
        idle()
        aborts.assertValueCount(2)
        assertEquals(0x010203, earbud.firmwareVersion)

        // A low first level makes the third start abort even with a correct image.
        earbud.setPower(10, false, 90, false)
        repository.startUpgrade(firmwareFile(0x020001, corrupt = false).path)
        idle()
        aborts.assertValueCount(3)
        assertEquals(0x010203, earbud.firmwareVersion)
        assertEquals(BaristaUpgrade.State.NONE, DeviceModel.upgradeState.state.value)
    }

    @Test
    fun abortStopsTheTransfer() {
        val aborts = newAborts()
        repository.startUpgrade(firmwareFile(0x020001, corrupt = false).path)
        // Runs a fixed number of single tasks, so the transfer has begun but not finished before
        // the abort.
        repeat(8) { shadowOf(Looper.getMainLooper()).runOneTask() }
        assertEquals(BaristaUpgrade.State.DATA_TRANSFER, DeviceModel.upgradeState.state.value)
        repository.abortUpgrade()
        idle()
        aborts.assertValueCount(1)
        assertEquals(BaristaUpgrade.State.NONE, DeviceModel.upgradeState.state.value)
        assertEquals(0x010203, earbud.firmwareVersion)
    }

    private fun newAborts() = DeviceModel.upgradeState.abortSubject.test()
}
