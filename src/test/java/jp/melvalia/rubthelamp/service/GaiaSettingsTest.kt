/*
 * Runs each setting round trip on a connected earbud. A set call goes through BaristaFinal or
 * Barista, the earbud stores the value, and the app's listener reads it back into DeviceModel.
 * Several tests send two or three sets before a single waitFor whose condition requires all the
 * values, so the order of the answers does not matter. Some tests also check the earbud's own
 * settings table, since a value in DeviceModel alone does not show what the earbud stored.
 */
package jp.melvalia.rubthelamp.service

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin.AutoPowerOffMode
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin.HearThroughMode
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin.HighDefinitionMode
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin.LEDSetting
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin.NoiseControl
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin.SoundOptimizeMode
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin.ToneSoundVolume
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin.TouchOperationMode
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin.VoiceGuidanceVolume
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin.VoicePromptLanguage
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin.VolumeStepUserMode
import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.rubthelamp.BaristaFinal
import jp.melvalia.rubthelamp.data.DeviceModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Each setting is set through Barista/BaristaFinal, the earbud's answer makes the app's listener
 * read it back, and the value the earbud now holds reaches DeviceModel.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GaiaSettingsTest : ConnectedGaiaTest() {
    /**
     * Read afresh from h.earbud on each access.
     */
    private val settings get() = h.earbud.settings

    @Test
    fun multipointOnOff() {
        Barista.handset.setMultipointEnable(true)
        // Both the earbud's flag and DeviceModel are checked, so the wait ends only once the value
        // is stored and read back.
        h.waitFor("multipoint") { h.earbud.multipoint == 1 && DeviceModel.connectionState.isMultiPointEnabled.value == true }
        Barista.handset.setMultipointEnable(false)
        h.waitFor("single point") { DeviceModel.connectionState.isMultiPointEnabled.value == false }
    }

    @Test
    fun ancAndAmbientMode() {
        // Sets the mode through Barista.audioCuration, while ancFeature in GaiaLibraryTest goes
        // through Barista.anc.
        Barista.audioCuration.setANCMode(3)
        h.waitFor("mode") { DeviceModel.dynamicInfo.ancMode.value == 3 }
        // The mode is changed on the earbud alone, and fetchAllANCSettings then has to bring 2
        // into DeviceModel.
        h.earbud.acMode = 2
        Barista.audioCuration.fetchAllANCSettings()
        h.waitFor("fetched mode") { DeviceModel.dynamicInfo.ancMode.value == 2 }

        // hearThroughModeEvent records the set's outcome, and exactly one true is expected,
        // separate from the value in hearThroughMode.
        val answers = DeviceModel.dynamicInfo.hearThroughModeEvent.test()
        BaristaFinal.setHearThroughMode(HearThroughMode.VOICE_THROUGH)
        h.waitFor("hear-through") { DeviceModel.dynamicInfo.hearThroughMode.value == HearThroughMode.VOICE_THROUGH }
        assertEquals(listOf(true), answers.values())
    }

    @Test
    fun ancOnOff() {
        BaristaFinal.setNoiseControl(NoiseControl.ON)
        // ancState is a Boolean, so the condition is the value itself. After OFF, the assertion
        // below expects the earbud's entry to hold 0.
        h.waitFor("on") { DeviceModel.dynamicInfo.ancState.value }
        BaristaFinal.setNoiseControl(NoiseControl.OFF)
        h.waitFor("off") { !DeviceModel.dynamicInfo.ancState.value }
        assertEquals(0, settings[0x56])
    }

    @Test
    fun voicePromptLanguage() {
        BaristaFinal.getVoicePromptLanguage()
        // Before any set, the earbud answers ENGLISH, so the later change to JAPANESE is visible
        // as a different value.
        h.waitFor("English") { DeviceModel.dynamicInfo.voicePromptLanguage.value == VoicePromptLanguage.ENGLISH }
        val answers = DeviceModel.dynamicInfo.setVoicePromptLanguageEvent.test()
        BaristaFinal.setVoicePromptLanguage(VoicePromptLanguage.JAPANESE)
        h.waitFor("language") { DeviceModel.dynamicInfo.voicePromptLanguage.value == VoicePromptLanguage.JAPANESE }
        assertEquals(listOf(true), answers.values())
        assertEquals(1, settings[0x36])
    }

    @Test
    fun guidanceAndToneVolume() {
        // Both volumes are sent before one wait. The assertions then expect the earbud to store
        // LARGE as 3 and MEDIUM as 2.
        BaristaFinal.setGuidanceVolume(VoiceGuidanceVolume.LARGE)
        BaristaFinal.setToneSoundVolume(ToneSoundVolume.MEDIUM)
        h.waitFor("volumes") {
            DeviceModel.configuration.voiceGuidanceVolume.value == VoiceGuidanceVolume.LARGE &&
                DeviceModel.configuration.toneSoundVolume.value == ToneSoundVolume.MEDIUM
        }
        assertEquals(3, settings[0x50])
        assertEquals(2, settings[0x52])
    }

    @Test
    fun ledAndAutoPowerOff() {
        BaristaFinal.getLEDSetting()
        // The LED starts as ON, so the change to OFF is visible.
        h.waitFor("LED on") { DeviceModel.configuration.ledSetting.value == LEDSetting.ON }
        BaristaFinal.setLEDSetting(LEDSetting.OFF)
        BaristaFinal.setAutoPowerOff(AutoPowerOffMode.SIXTY)
        h.waitFor("LED and power off") {
            DeviceModel.configuration.ledSetting.value == LEDSetting.OFF &&
                DeviceModel.configuration.autoPowerOffMode.value == AutoPowerOffMode.SIXTY
        }
        // Only the auto power-off entry is checked on the earbud here, stored as 3 for SIXTY.
        assertEquals(3, settings[0x4E])
    }

    @Test
    fun touchControl() {
        BaristaFinal.getTouchOperation()
        // Touch operation is read first and must start ON before it is turned OFF.
        h.waitFor("touch on") { DeviceModel.configuration.touchOperationMode.value == TouchOperationMode.ON }
        BaristaFinal.setTouchOperation(TouchOperationMode.OFF)
        h.waitFor("touch") { DeviceModel.configuration.touchOperationMode.value == TouchOperationMode.OFF }
        assertEquals(0, settings[0x4A])
    }

    @Test
    fun highDefinition() {
        BaristaFinal.setHighDefinitionMode(HighDefinitionMode.ON)
        h.waitFor("HD") { DeviceModel.configuration.highDefinitionMode.value == HighDefinitionMode.ON }
        assertEquals(1, settings[0x43])
    }

    @Test
    fun volumeSteps() {
        // All three are sent together. The wait needs volumeStep equal to 7, volumeStepMode true
        // and volumeStepUserMode CUSTOM in DeviceModel.configuration.
        BaristaFinal.setVolumeCurvePattern(7)
        BaristaFinal.setVolumeStepMode(true)
        BaristaFinal.setVolumeStepUserMode(VolumeStepUserMode.CUSTOM)
        h.waitFor("volume steps") {
            DeviceModel.configuration.volumeStep.value == 7 && DeviceModel.configuration.volumeStepMode.value &&
                DeviceModel.configuration.volumeStepUserMode.value == VolumeStepUserMode.CUSTOM
        }
    }

    @Test
    fun soundOptimizer() {
        // The enable setting is an Int, and 9 must come back unchanged in soundOptimizeEnable,
        // together with CUSTOM2 as the mode.
        BaristaFinal.setSoundOptimizerEnable(9)
        BaristaFinal.setSoundOptimizerMode(SoundOptimizeMode.CUSTOM2)
        h.waitFor("optimizer") {
            DeviceModel.configuration.soundOptimizeEnable.value == 9 &&
                DeviceModel.configuration.soundOptimizeMode.value == SoundOptimizeMode.CUSTOM2
        }
    }
}
