/*
 * Holds the shared setup for the WuQi tests. waitFor polls a condition while it advances
 * Robolectric's main looper. WuQiConnectedBase resets shared state, attaches an earbud, connects
 * WQRepository and waits until the link is fully up before each test. It detaches the earbud
 * afterwards.
 */
package jp.melvalia.rubthelamp.wuqi

import android.os.Looper
import jp.melvalia.rubthelamp.data.DeviceModel
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import wuqi.WuQiEarbud
import java.time.Duration

/**
 * Runs the main looper (stepMs of its clock per round) until the condition holds; fails after
 * timeoutMs of real time.
 */
fun waitFor(what: String, timeoutMs: Long = 5000, stepMs: Long = 10, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // idleFor moves the looper clock forward by stepMs and runs the tasks that come due.
        // Delayed posts therefore pass in simulated time, while the timeout counts real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        // Gives the link and earbud threads time to run between rounds.
        Thread.sleep(2)
    }
}

/**
 * Attaches a WuQi stand-in, builds WQRepository as the app does (initRepository) and connects it;
 * the link counts as up once both channels are open and the serial number came back.
 */
abstract class WuQiConnectedBase {
    protected val earbud = WuQiEarbud()
    protected lateinit var repository: WQRepository

    @Before
    fun connectEarbud() {
        // Clears the singleton so that initRepository builds a new repository. DeviceModel.reset
        // drops state left by earlier tests.
        WQRepository.instance = null
        DeviceModel.reset()
        // Cleared so that the wait below passes only after the earbud's serial number actually
        // arrives.
        DeviceModel.staticInfo.serialNumber.update("")
        val device = earbud.attach()
        WQRepository.initRepository(RuntimeEnvironment.getApplication())
        repository = WQRepository.getInstance()!!
        // The tests check that a connect clears this flag.
        DeviceModel.isConnectingWuqi = true
        repository.connect(device)
        waitFor("both channels") {
            earbud.isLinked(true) && earbud.isLinked(false) && DeviceModel.staticInfo.serialNumber.value == earbud.serialNumber
        }
        // lets the second channel's connected message arrive
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun detachEarbud() {
        WuQiEarbud.reset()
    }
}
