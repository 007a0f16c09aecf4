/*
 * Checks BluetoothLeManager's filtering, its keeping of the strongest advertisement per device,
 * and its timeout, using Robolectric's shadow scanner. result() builds a ScanResult for an
 * address, a name and an RSSI, and the test feeds four of them. Only device 01 passes both the
 * name and service filters; 02 has the wrong name and 03 has no service UUID. The listener records
 * every RSSI it is told about and the final list, and a latch lets the test wait for the
 * completion.
 */
package jp.melvalia.rubthelamp.bluetooth

import android.app.Application
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BluetoothLeManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val adapter = context.getSystemService(BluetoothManager::class.java)!!.adapter

    /** An advertisement whose record lists the 16-bit service UUID 0xFE2C, or no UUID at all. */
    private fun result(address: String, name: String, rssi: Int, withService: Boolean): ScanResult {
        val device = adapter.getRemoteDevice(address)
        // The name is set on the shadow device, because the name filter matches against the device
        // name.
        shadowOf(device).setName(name)
        val record = if (withService) byteArrayOf(3, 0x03, 0x2C, 0xFE.toByte()) else byteArrayOf(2, 0x01, 0x06)
        // The RSSI also serves as the timestamp, so each result differs in its time as well.
        return ScanResult(device, ScanRecord.parseFromBytes(record), rssi, rssi.toLong())
    }

    @Test
    fun scanKeepsTheStrongestMatchingAdvertOfEachDeviceUntilTheTimeout() {
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        // Device 01 is seen twice, at -70 and then at -50, so the later and stronger advertisement
        // must replace the first.
        scanner.addScanResult(result("00:11:22:33:44:01", "Earbud", -70, true))
        scanner.addScanResult(result("00:11:22:33:44:01", "Earbud", -50, true))
        scanner.addScanResult(result("00:11:22:33:44:02", "Other", -40, true))
        scanner.addScanResult(result("00:11:22:33:44:03", "Earbud", -30, false))

        val found = mutableListOf<Int>()
        var completed: List<ScanResult> = emptyList()
        val done = CountDownLatch(1)
        val listener = object : BluetoothLeManager.BluetoothLeScanListener {
            override fun onDeviceFound(device: ScanResult) { found.add(device.rssi) }
            // The list is copied, so the assertions do not depend on the manager's list changing
            // after the callback.
            override fun onScanCompleted(devices: List<ScanResult>) { completed = devices.toList(); done.countDown() }
            override fun onScanFailed(errorCode: Int) {}
        }
        val manager = BluetoothLeManager()
            .setServiceUUIDs(listOf(UUID.fromString("0000fe2c-0000-1000-8000-00805f9b34fb")))
            .setDeviceNameFilters(listOf("Earbud"))
            .setTimeout(100)

        assertTrue(manager.startScan(context, listener))
        // A second start while the scan is running is refused with false.
        assertFalse(manager.startScan(context, listener))
        // The latch is released only by onScanCompleted, so this waits for the timeout to end the
        // scan.
        assertTrue(done.await(5, TimeUnit.SECONDS))

        // Both advertisements of device 01 were passed on, while -40 (the wrong name) and -30 (no
        // service) were filtered out.
        assertEquals(listOf(-70, -50), found.sorted())
        // The completed list keeps one entry per device, the strongest one, so device 01 appears
        // once at -50.
        assertEquals(listOf("00:11:22:33:44:01" to -50), completed.map { it.device.address to it.rssi })
        assertFalse(manager.scanning)
        // After the timeout the scan is stopped on the scanner itself, and a later stopScan
        // returns false because nothing is running.
        assertTrue(scanner.activeScans.isEmpty())
        assertFalse(manager.stopScan())
    }
}
