/*
 * Tests the firmware upgrade that Barista.upgrade drives over an already connected GAIA session.
 * Each test writes a temporary firmware file and subscribes test observers to the
 * DeviceModel.upgradeState subjects before it starts the upgrade, so no early emission is lost. It
 * then polls until an end, abort or error event arrives. Finally it checks what the earbud stored
 * and which confirmations, states and progress values were emitted.
 */
package jp.melvalia.rubthelamp.service

import android.net.Uri
import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.lib.baristacore.BaristaUpgrade
import jp.melvalia.rubthelamp.data.DeviceModel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * Firmware upgrade through Barista.upgrade: the file goes to the earbud in chunks, the app's
 * listener answers the earbud's questions, and progress, end, abort and errors reach DeviceModel.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GaiaUpgradeTest : ConnectedGaiaTest() {
    private val upgradeState get() = DeviceModel.upgradeState

    /**
     * Returns the bytes for later comparison and a file Uri for start(). The pattern (i * 7)
     * truncated to a byte makes the content non-uniform, so a reordered or dropped chunk shows up
     * in the comparison.
     */
    private fun firmware(size: Int): Pair<ByteArray, Uri> {
        val data = ByteArray(size) { (it * 7).toByte() }
        val file = File.createTempFile("firmware", ".bin").apply {
            writeBytes(data)
            deleteOnExit()
        }
        return data to Uri.fromFile(file)
    }

    @Test
    fun upgradeSendsTheFileAndFinishes() {
        val (data, uri) = firmware(2000)
        // The observers must exist before start(), or the questions and states sent early in the
        // transfer would be missed.
        val finished = upgradeState.finishSubject.test()
        val questions = upgradeState.requestConfirmationSubject.test()
        val steps = upgradeState.state.asObservable().test()
        val progress = upgradeState.progress.asObservable().test()

        Barista.upgrade.start(uri)
        h.waitFor("upgrade end") { finished.values().size == 1 }

        assertArrayEquals(data, h.earbud.installedImage)
        // 2000 bytes arrive in exactly eight chunks, so this number follows the chunk size the
        // upgrade uses and changes if either the file size or the chunk size changes.
        assertEquals(8, h.earbud.upgradeChunks)
        // The two confirmation rounds must come in this order and only once each.
        assertEquals(listOf(BaristaUpgrade.Confirmation.TRANSFER_COMPLETE, BaristaUpgrade.Confirmation.COMMIT),
            questions.values())
        assertTrue(steps.values().containsAll(listOf(BaristaUpgrade.State.DATA_TRANSFER,
            BaristaUpgrade.State.VALIDATION, BaristaUpgrade.State.COMMIT)))
        // The first element of a progress pair is the percentage, and it must reach exactly 100.
        assertTrue(progress.values().any { it.first == 100f })
        // Once finished, the state falls back to NONE rather than staying at COMMIT.
        assertEquals(BaristaUpgrade.State.NONE, upgradeState.state.value)
    }

    @Test
    fun abortStopsTheTransfer() {
        // 100000 bytes keep the transfer running long enough to abort after the fourth chunk.
        val (_, uri) = firmware(100_000)
        val aborted = upgradeState.abortSubject.test()
        // Counts abort events already present, so the wait below looks for exactly one new one.
        val before = aborted.values().size
        Barista.upgrade.start(uri)
        h.waitFor("transfer") { h.earbud.upgradeChunks > 3 }
        Barista.upgrade.abort()
        h.waitFor("abort") { aborted.values().size == before + 1 }
        assertTrue(h.earbud.upgradeAborted)
        // No image is installed because the transfer never reached the commit step.
        assertEquals(null, h.earbud.installedImage)
        assertTrue(!Barista.upgrade.isUpgrading())
    }

    @Test
    fun refusalByTheEarbudIsAnError() {
        // Set before start() so the very first upgrade request is refused.
        h.earbud.refuseUpgrade = true
        val errors = upgradeState.errorSubject.test()
        Barista.upgrade.start(firmware(500).second)
        h.waitFor("error") { errors.values().isNotEmpty() }
        // Exactly one error is expected, paired with the value 3, and the state must end at ERROR,
        // not NONE.
        assertEquals(BaristaUpgrade.Error.RECEIVED_ERROR_FROM_DEVICE to 3, errors.values().single())
        assertEquals(BaristaUpgrade.State.ERROR, upgradeState.state.value)
    }
}
