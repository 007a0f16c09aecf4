/*
 * Helpers shared by the LORVEVEL tests. waitUntil lets SDK work and posted main-thread tasks run
 * until a condition holds. connectLorvevel and disconnectLorvevel bring a LorvevelEarbud and the
 * repository up and down from a clean state, and fotaImage writes an upgrade file. connectLorvevel
 * resets state before attaching the earbud and calling initRepository, and disconnectLorvevel
 * resets after detaching, so no test sees another test's singletons.
 */
package jp.melvalia.rubthelamp.lorvevel

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import com.lorvevel.sdk.LorvevelSDK
import lorvevel.LorvevelEarbud
import jp.melvalia.rubthelamp.data.DeviceModel
import jp.melvalia.rubthelamp.data.EqBandSet
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** An address in the ranges of a LORVEVEL product of ProductInfo. */
const val LORVEVEL_ADDRESS = "90:15:64:60:28:A0"

/**
 * Runs posted main-thread work, letting the main looper's clock follow, until the condition holds
 * (at most timeoutMs of real time).
 */
fun waitUntil(what: String, timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Moves the main looper's clock on 10 ms and runs what became due, so delayed tasks fire
        // too; the condition is checked only after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (condition()) return
        // fail throws, which ends the loop; the deadline is measured in wall-clock time, not
        // looper time.
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(5)
    }
}

/**
 * Connects a fresh repository to the earbud the way the app does (initRepository, then
 * requestLorvevelConnection when the audio link comes up) and waits for the set-up after
 * CONNECTED: session open, firmware version and the queued reads (device info, battery, EQ, ANC) done.
 */
fun connectLorvevel(earbud: LorvevelEarbud, versionShown: Boolean = true) {
    val app = RuntimeEnvironment.getApplication()
    // Grants the two Bluetooth runtime permissions to the test application before any connection
    // is attempted.
    shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
    resetLorvevelState()
    earbud.attach()
    LorvevelRepository.initRepository(app)
    val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(earbud.address)
    LorvevelRepository.getInstance()!!.requestLorvevelConnection(device)
    waitUntil("connected") { DeviceModel.connectionState.isGAIASessionOpened.value }
    // mRunningFlow is null once the SDK has no flow in progress, which here means the queued reads
    // after connect have finished.
    waitUntil("set-up reads") {
        (!versionShown || DeviceModel.staticInfo.applicationVersion.value.rawString.isNotEmpty()) &&
            LorvevelSDK.getInst().mRunningFlow == null
    }
}

fun disconnectLorvevel(earbud: LorvevelEarbud) {
    // The ?. skips disconnect when no repository was set up.
    LorvevelRepository.getInstance()?.disconnect()
    earbud.detach()
    resetLorvevelState()
}

/** The SDK, the repository and DeviceModel are process singletons; each test starts them afresh. */
private fun resetLorvevelState() {
    // Reflection clears the SDK's private static sInst, so the next test does not reuse this
    // test's SDK.
    LorvevelSDK::class.java.getDeclaredField("sInst").apply { isAccessible = true }.set(null, null)
    LorvevelRepository.instance = null
    with(DeviceModel) {
        reset()
        staticInfo.applicationVersion.reset()
        staticInfo.serialNumber.reset()
        dynamicInfo.batteryLevel.reset()
        dynamicInfo.ancMode.reset()
        dynamicInfo.ancGain.reset()
        dynamicInfo.voicePromptLanguage.reset()
        dynamicInfo.voicePromptSystemSound.reset()
        configuration.touchOperationMode.reset()
        configuration.userPowerOff.reset()
        // Puts the EQ bank back to 0 and the temporary band table back to an empty EqBandSet, so
        // one test's EQ writes do not carry over.
        configuration.changeEqBank(0)
        configuration.eqBandTableTemp = EqBandSet()
        upgradeState.reset()
    }
}

/** A firmware image whose leading ASCII names its version, as the stand-in reads it. */
fun fotaImage(version: String, size: Int = 3000): File =
    File.createTempFile("lorvevel", ".bin").apply {
        deleteOnExit()
        writeBytes(version.toByteArray() + ByteArray(size) { (it % 251 + 1).toByte() }.also { it[0] = 0 })
    }
