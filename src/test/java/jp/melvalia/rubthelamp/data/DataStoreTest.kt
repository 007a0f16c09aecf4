/*
 * Checks that DataStore keeps saved devices keyed by address and keeps the licence flag: saving
 * the same device again replaces its entry, a blank DeviceIdentity adds nothing, and
 * DataStore.getInstance() returns the store that init set up.
 */
package jp.melvalia.rubthelamp.data

import android.app.Application
import android.bluetooth.BluetoothAdapter
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataStoreTest {
    @Test
    fun savedDevicesAndLicenceFlagAreKept() {
        val store = DataStore.init(RuntimeEnvironment.getApplication())
        // Empties the list first, so the count of one below counts only this test's saves.
        store.saveDevices(arrayListOf())
        store.lincenseAgreed = false
        assertFalse(store.hasSavedDevice)

        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
        shadowOf(device).setName("Earbud")
        store.saveDevice(DeviceIdentity.initWith(device))
        store.saveDevice(DeviceIdentity())
        store.saveDevice(DeviceIdentity.initWith(device).apply { nickName = "mine"; setupDone = true })
        store.lincenseAgreed = true

        val saved = DataStore.getInstance().retrieveDevices()
        // One entry from three saves: the two with the same address collapse into the later one,
        // whose nickname and setupDone win, and the blank identity is not stored.
        assertEquals(1, saved.size)
        assertEquals("mine", store.retrieveDevice("00:11:22:33:44:55")!!.nickName)
        assertTrue(saved[0].setupDone)
        assertTrue(store.hasSavedDevice)
        assertTrue(store.lincenseAgreed)
    }
}
