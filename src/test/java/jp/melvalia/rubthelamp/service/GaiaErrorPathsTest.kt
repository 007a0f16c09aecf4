/*
 * Exercises failures on a connected earbud: a reply that never comes, bytes on the link before a
 * frame, a pre-set the earbud did not report, and a link lost while an upgrade is transferring.
 * Each test checks the state DeviceModel is left in, or the exception thrown, so callers know what
 * to expect afterwards.
 */
package jp.melvalia.rubthelamp.service

import android.net.Uri
import android.os.Looper
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet
import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.lib.baristacore.BaristaUpgrade
import jp.melvalia.rubthelamp.BaristaFinal
import jp.melvalia.rubthelamp.data.BatteryLevel
import jp.melvalia.rubthelamp.data.DeviceModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/**
 * What the app's calls rest on when the earbud or the link misbehaves: unanswered commands, noise on the
 * link, a pre-set the earbud does not have, and a link lost in the middle of an upgrade.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GaiaErrorPathsTest : ConnectedGaiaTest() {

    @Test
    fun unansweredCommandTimesOutAndTheBatteryBecomesUnknown() {
        BaristaFinal.fetchCurrentBatteryLevel()
        // A first read returns the earbud's own levels, 80 and 64, which shows the battery was
        // known before the timeout resets it.
        h.waitFor("battery") { DeviceModel.dynamicInfo.batteryLevel.value == BatteryLevel(80, 64) }
        h.earbud.silent = true
        BaristaFinal.fetchCurrentBatteryLevel()
        // idle lets the request go out first. Only then is virtual time moved just past
        // REPLY_TIMEOUT_MS, so that request's timeout is the one that fires.
        h.idle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GaiaSender.REPLY_TIMEOUT_MS + 10))
        // BatteryLevel() with no arguments is what an unanswered battery request leaves in
        // DeviceModel.
        assertEquals(BatteryLevel(), DeviceModel.dynamicInfo.batteryLevel.value)
    }

    @Test
    fun noiseBeforeAFrameIsSkipped() {
        // The stray bytes are sent ahead of the battery answer, so the reader must skip them and
        // still find the next frame. Right stays at 64 because only the left level changes.
        h.earbud.sendRaw(byteArrayOf(0x01, 0x02, 0x7E))
        h.earbud.batteryLeft = 33
        BaristaFinal.fetchCurrentBatteryLevel()
        h.waitFor("battery") { DeviceModel.dynamicInfo.batteryLevel.value == BatteryLevel(33, 64) }
    }

    @Test
    fun aPreSetTheEarbudDoesNotHaveIsRefused() {
        DeviceModel.configuration.changeEqBank(0)
        Barista.musicProcessing.getEqSet()
        h.waitFor("pre-sets") { DeviceModel.configuration.eqBank.value == PreSet(1) }
        // The read above filled in the earbud's pre-sets, and 42 is not among them, so setEqSet
        // throws IllegalStateException during the call itself.
        assertThrows(IllegalStateException::class.java) { Barista.musicProcessing.setEqSet(42) }
    }

    @Test
    fun linkLostDuringAnUpgradeIsAnError() {
        // 100 000 zero bytes give a file large enough that the transfer is still running after a
        // few chunks.
        val file = File.createTempFile("firmware", ".bin").apply {
            writeBytes(ByteArray(100_000))
            deleteOnExit()
        }
        val errors = DeviceModel.upgradeState.errorSubject.test()
        Barista.upgrade.start(Uri.fromFile(file))
        // The link is dropped only after more than three chunks have reached the earbud, so the
        // loss falls mid-transfer. The upgrade must then emit one EXCEPTION error and install no
        // image.
        h.waitFor("transfer") { h.earbud.upgradeChunks > 3 }
        h.earbud.dropLink()
        h.waitFor("error") { errors.values().isNotEmpty() }
        assertEquals(BaristaUpgrade.Error.EXCEPTION, errors.values().single().first)
        assertEquals(null, h.earbud.installedImage)
    }
}
