/*
 * Exercises WQRepository one call at a time, starting from the connected session that
 * WuQiConnectedBase opens before each test. Each test calls a repository method and then waits
 * until DeviceModel shows the earbud's answer. Set calls are checked on both ends: DeviceModel and
 * the earbud's field. Get calls first change the earbud's field directly, so that only a real read
 * can bring the new value into DeviceModel.
 */
package jp.melvalia.rubthelamp.wuqi

import android.app.Application
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin
import jp.melvalia.rubthelamp.data.BatteryLevel
import jp.melvalia.rubthelamp.data.DeviceModel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import wuqi.ShadowWuQiBluetoothDevice
import wuqi.WuQiEarbud

/** One test per WUQI call of MainActivity's channel, through WQRepository to the stand-in and back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowWuQiBluetoothDevice::class])
class WQRepositoryTest : WuQiConnectedBase() {

    @Test
    fun connectThenDisconnect() {
        val state = DeviceModel.connectionState
        assertTrue(state.isGAIASessionOpened.value)
        // gaiaSubject holds a value once connected, so the !! holds here and again after
        // disconnect.
        assertTrue(state.gaiaSubject.value!!.connected)
        // A successful connect must clear the connecting flag that the base class set.
        assertFalse(DeviceModel.isConnectingWuqi)
        repository.disconnect()
        // The session flags drop at once on disconnect. The links themselves close later, hence
        // the wait.
        assertFalse(state.isGAIASessionOpened.value)
        assertFalse(state.gaiaSubject.value!!.connected)
        waitFor("links closed") { !earbud.isLinked(true) && !earbud.isLinked(false) }
    }

    @Test
    fun failedConnectAndLinkLossClearTheConnectingFlag() {
        // A lost link must close the session without any call from the app.
        earbud.dropLink()
        waitFor("link lost") { !DeviceModel.connectionState.isGAIASessionOpened.value }
        assertFalse(DeviceModel.connectionState.gaiaSubject.value!!.connected)
        // With the earbud powered off the connect fails. The flag is set by hand first, so the
        // test proves that the failure clears it.
        earbud.poweredOn = false
        DeviceModel.isConnectingWuqi = true
        repository.connect(earbud.device)
        waitFor("connect failed") { !DeviceModel.isConnectingWuqi }
        assertFalse(DeviceModel.connectionState.isGAIASessionOpened.value)
    }

    @Test
    fun serialNumber() {
        // Differs from the serial read during setup, so the wait only passes after a fresh read.
        earbud.serialNumber = "SN7766554433"
        repository.getSerialNumber()
        waitFor("serial") { DeviceModel.staticInfo.serialNumber.value == "SN7766554433" }
    }

    @Test
    fun batteryReadAtConnectAndPushed() {
        // Only the read made during connect can supply these levels, since no call is made here.
        waitFor("battery") { DeviceModel.dynamicInfo.batteryLevel.value == BatteryLevel(80, 70) }
        // An update pushed by the earbud, not requested by the app, must also reach DeviceModel.
        earbud.pushBattery(45, 25)
        waitFor("pushed battery") { DeviceModel.dynamicInfo.batteryLevel.value == BatteryLevel(45, 25) }
    }

    @Test
    fun multipointOnOff() {
        // Mode 1 maps to enabled. The earbud keeps the raw 1.
        repository.setMultipointMode(1)
        waitFor("multipoint on") { DeviceModel.connectionState.isMultiPointEnabled.value == true }
        assertEquals(1, earbud.multipoint)
        // Set on the earbud only, so the get below is what turns DeviceModel back to false.
        earbud.multipoint = 0
        repository.getMultipointMode()
        waitFor("multipoint off") { DeviceModel.connectionState.isMultiPointEnabled.value == false }
    }

    @Test
    fun ambientMode() {
        var responses = 0
        // Counts answers to the set, which must be exactly one. The subscription is disposed so
        // that later tests do not count into it.
        val subscription = DeviceModel.dynamicInfo.hearThroughModeEvent.subscribe { responses++ }
        repository.setNoiseControl(2)
        waitFor("ambient mode") { DeviceModel.dynamicInfo.ancMode.value == 2 && responses == 1 }
        assertEquals(2, earbud.noiseControl)
        subscription.dispose()
    }

    @Test
    fun ancOnOff() {
        // Noise control 1 turns ancState on, and 0 read back turns it off.
        repository.setNoiseControl(1)
        waitFor("anc on") { DeviceModel.dynamicInfo.ancState.value }
        earbud.noiseControl = 0
        repository.getNoiseControl()
        waitFor("anc off") { !DeviceModel.dynamicInfo.ancState.value }
    }

    @Test
    fun voicePromptLanguage() {
        var responses = 0
        val subscription = DeviceModel.dynamicInfo.setVoicePromptLanguageEvent.subscribe { responses++ }
        // Language 0 maps to ENGLISH, and the response event must fire once.
        repository.setVoicePromptLang(0)
        waitFor("english") {
            DeviceModel.dynamicInfo.voicePromptLanguage.value == FinalCustomCommandPlugin.VoicePromptLanguage.ENGLISH &&
                responses == 1
        }
        assertEquals(0, earbud.voicePromptLang)
        subscription.dispose()
    }

    @Test
    fun systemSound() {
        // Tone 0 clears the system-sound flag, and 1 read back sets it.
        repository.setVoiceGuidanceTone(0)
        waitFor("system sound off") { !DeviceModel.dynamicInfo.voicePromptSystemSound.value }
        earbud.guidanceTone = 1
        repository.getVoiceGuidanceTone()
        waitFor("system sound on") { DeviceModel.dynamicInfo.voicePromptSystemSound.value }
    }

    @Test
    fun touchControl() {
        // Value 0 maps to TouchOperationMode.OFF.
        repository.setTouchControl(0)
        waitFor("touch off") {
            DeviceModel.configuration.touchOperationMode.value == FinalCustomCommandPlugin.TouchOperationMode.OFF
        }
        assertEquals(0, earbud.touchControl)
    }

    @Test
    fun gamingMode() {
        repository.setGamingMode(1)
        waitFor("gaming on") { DeviceModel.configuration.gamingMode.value }
        assertEquals(1, earbud.gamingMode)
    }

    @Test
    fun eqRead() {
        // Bank 3 and the gain of band index 4 are set before the read. DeviceModel must show -5 as
        // the Double -5.0.
        earbud.eqBank = 3
        earbud.gains(3)[4] = -5
        repository.getEQParameter()
        waitFor("eq bands") {
            DeviceModel.configuration.eqBank.value!!.value == 3 &&
                DeviceModel.configuration.getCurrentEqBandSet().bands[4]?.gain == -5.0
        }
        // Band index 4 carries the frequency 500.
        assertEquals(500, DeviceModel.configuration.getCurrentEqBandSet().bands[4]!!.frequency)
    }

    @Test
    fun eqWrite() {
        // Bank 2 is selected first, so the later band writes land in gains(2).
        repository.setEqBank(2)
        waitFor("bank 2") { DeviceModel.configuration.eqBank.value!!.value == 2 }
        repository.setEQParameter(1, 3.0)
        waitFor("band 1") { DeviceModel.configuration.getCurrentEqBandSet().bands[1]?.gain == 3.0 }
        // Band i gets i - 4.0, so band 0 gets -4.0 and band 9 gets 5.0. The wait therefore passes
        // only after the last band is written.
        repository.setEQParamList(List(WuQiEarbud.BANDS) { it - 4.0 })
        waitFor("all bands") { DeviceModel.configuration.getCurrentEqBandSet().bands[9]?.gain == 5.0 }
        // The earbud stores the same values as whole-number bytes, -4 up to BANDS - 5.
        assertArrayEquals(ByteArray(WuQiEarbud.BANDS) { (it - 4).toByte() }, earbud.gains(2))
    }
}
