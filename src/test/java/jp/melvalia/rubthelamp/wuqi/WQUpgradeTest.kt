/*
 * Runs firmware upgrades through repository.startUpgrade against the earbud and judges them by
 * DeviceModel.upgradeState's finish and abort subjects, its state and progress, and the earbud's
 * own recorded fields. Each test calls observe() before starting the upgrade, so the counters and
 * the state list see every event from the first step. The earbud checks size and CRC-32 of what
 * arrived before a restart installs it, and it refuses or stalls on the settings each test
 * changes. Every subscription goes into one CompositeDisposable, which dispose() clears after each
 * test.
 */
package jp.melvalia.rubthelamp.wuqi

import android.app.Application
import jp.melvalia.lib.baristacore.BaristaUpgrade
import jp.melvalia.rubthelamp.data.DeviceModel
import io.reactivex.disposables.CompositeDisposable
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import wuqi.ShadowWuQiBluetoothDevice
import java.io.File

/** The firmware upgrade through WQRepository, and the ways it ends early. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowWuQiBluetoothDevice::class])
class WQUpgradeTest : WuQiConnectedBase() {

    /**
     * A fixed pattern, so installedImage can be compared byte for byte: byte 0 is 7, byte 1 is 38.
     */
    private val image = ByteArray(5000) { (it * 31 + 7).toByte() }
    private val firmware = File.createTempFile("wuqi-firmware", ".bin").apply { writeBytes(image); deleteOnExit() }
    private val upgrade = DeviceModel.upgradeState
    private var finished = 0
    private var aborted = 0
    private val states = ArrayList<BaristaUpgrade.State>()
    private val subscriptions = CompositeDisposable()

    private fun observe() {
        subscriptions.add(upgrade.finishSubject.subscribe { finished++ })
        subscriptions.add(upgrade.abortSubject.subscribe { aborted++ })
        subscriptions.add(upgrade.state.asObservable().subscribe { states.add(it) })
    }

    /** Acts once when the transfer passes the given percentage. */
    private fun onProgressAbove(percent: Float, action: () -> Unit) {
        // Progress of 100 is filtered out so the action runs while data is still being sent;
        // take(1) makes it act only once.
        subscriptions.add(upgrade.progress.asObservable().filter { it.first > percent && it.first < 100f }.take(1).subscribe { action() })
    }

    @After
    fun dispose() {
        subscriptions.dispose()
    }

    @Test
    fun upgradeInstallsTheImage() {
        observe()
        var lastProgress = 0f
        subscriptions.add(upgrade.progress.asObservable().subscribe { if (it.first > 0f) lastProgress = it.first })
        WuQiLogUtil.createFileName(WuQiLogUtil.UPGRADE_LOG_KEY)
        repository.startUpgrade(firmware.path)
        waitFor("upgrade finished") { finished == 1 }
        // The upgrade log must hold the restart request, the last step before the earbud installs
        // the verified image.
        assertTrue(WuQiLogUtil.readFromFile(WuQiLogUtil.UPGRADE_LOG_KEY)!!.contains("RestartState 请求设备重启"))
        assertArrayEquals(image, earbud.installedImage)
        assertEquals(100f, lastProgress)
        assertTrue(states.contains(BaristaUpgrade.State.DATA_TRANSFER))
        // Once finished, the state falls back to NONE.
        assertEquals(BaristaUpgrade.State.NONE, upgrade.state.value)
        // the earbuds restart into the new image, which drops the link
        waitFor("restart") { !DeviceModel.connectionState.isGAIASessionOpened.value }
        // The link drop caused by the restart must not count as an abort.
        assertEquals(0, aborted)
    }

    @Test
    fun otherEarbudTakesTheImageAfterTheSwitch() {
        observe()
        // The verify answer then reports the other earbud pending, and only the change-device
        // command clears the flag, which the last assertion checks.
        earbud.peerPending = true
        repository.startUpgrade(firmware.path)
        // switch, reconnect 10 s later, link check 8 s after that
        waitFor("both earbuds upgraded", timeoutMs = 60000, stepMs = 100) { finished == 1 }
        assertArrayEquals(image, earbud.installedImage)
        assertFalse(earbud.peerPending)
    }

    @Test
    fun syncStatusIsAskedOnceEveryFiveSeconds() {
        observe()
        earbud.syncingAnswers = 3
        repository.startUpgrade(firmware.path)
        waitFor("synced and finished", timeoutMs = 30000, stepMs = 100) { finished == 1 }
        // The first three sync queries answer still syncing, since the count does not yet exceed
        // syncingAnswers; the fourth answers done, making 4 in all.
        assertEquals(4, earbud.syncQueries.get())
    }

    @Test
    fun aReconnectRefusedOnceAfterTheSwitchIsRetried() {
        observe()
        earbud.peerPending = true
        repository.startUpgrade(firmware.path)
        waitFor("upgrade mode", stepMs = 100) { earbud.upgradeModeEntered }
        // The reconnect after the switch finds the earbud off on both channels.
        earbud.poweredOn = false
        // Each connect while powered off is refused and counted; two refusals show the first
        // reconnect failed on both channels.
        waitFor("refused reconnect", timeoutMs = 30000, stepMs = 100) { earbud.refusedConnects.get() >= 2 }
        earbud.poweredOn = true
        waitFor("both earbuds upgraded", timeoutMs = 60000, stepMs = 100) { finished == 1 }
        assertEquals(0, aborted)
    }

    @Test
    fun cancelDuringTransferAborts() {
        observe()
        onProgressAbove(0f) { repository.cancelUpgrade() }
        repository.startUpgrade(firmware.path)
        waitFor("abort") { aborted == 1 }
        assertEquals(0, finished)
        assertNull(earbud.installedImage)
        assertEquals(BaristaUpgrade.State.NONE, upgrade.state.value)
    }

    @Test
    fun refusedOnLowBatteryAndMissingFile() {
        observe()
        // Below 30 percent the can-update answer is status 1, so the upgrade is refused.
        earbud.batteryLeft = 20
        repository.startUpgrade(firmware.path)
        waitFor("refused") { aborted == 1 }
        earbud.batteryLeft = 80
        repository.startUpgrade(firmware.path + ".missing")
        // The missing file ends the second attempt, bringing the abort count to 2.
        waitFor("no file") { aborted == 2 }
        assertEquals(0, finished)
        assertNull(earbud.installedImage)
    }

    @Test
    fun linkLossDuringTransferAborts() {
        observe()
        // dropLink closes the streams and then posts ACL_DISCONNECTED on the main looper.
        onProgressAbove(50f) { earbud.dropLink() }
        repository.startUpgrade(firmware.path)
        // the abort and the closed session are reported by the link's thread one after the other
        waitFor("abort and session closed") { aborted == 1 && !DeviceModel.connectionState.isGAIASessionOpened.value }
        // Without verify and restart nothing is installed.
        assertNull(earbud.installedImage)
    }
}
