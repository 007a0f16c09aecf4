/*
 * Checks how ProductInfo maps a Bluetooth device's address to a product: getProductInfo and
 * isKnownProduct search one set of ranges, while ZE500 and KDT3000 each have a lookup of their
 * own.
 */
package jp.melvalia.rubthelamp.data

import android.app.Application
import android.bluetooth.BluetoothAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProductInfoTest {
    /**
     * Builds a device from a number by writing it as twelve upper-case hex digits in
     * colon-separated pairs, so 1L becomes 00:00:00:00:00:01.
     */
    private fun device(address: Long) = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
        "%012X".format(address).chunked(2).joinToString(":")
    )

    @Test
    fun addressRangesAreInclusiveAndOrdered() {
        assertEquals(ProductInfo.ZE8000, ProductInfo.getProductInfo(device(272831476485425L)))
        assertEquals(ProductInfo.ZE8000, ProductInfo.getProductInfo(device(272831476495424L)))
        // One past the address on the line above, which still matches, so a range's upper end is
        // inclusive.
        assertEquals(ProductInfo.Unknown, ProductInfo.getProductInfo(device(272831476495425L)))
        assertTrue(ProductInfo.isKnownProduct(device(272831476485425L)))
        assertFalse(ProductInfo.isKnownProduct(device(1L)))
    }

    @Test
    fun separateLookupsFindTheZe500AndKdt3000Families() {
        val ze500 = device(ProductInfo.ZE500.bluetoothAddressRanges!!.first().start)
        val kdt = device(ProductInfo.KDT3000.bluetoothAddressRanges!!.first().end)
        assertFalse(ProductInfo.isKnownProduct(ze500))
        assertEquals(ProductInfo.ZE500, ProductInfo.getProductInfoZE500ASMR(ze500))
        assertEquals(ProductInfo.KDT3000, ProductInfo.getProductInfoKDT3000(kdt))
        // Each family's lookup only knows its own ranges, so a ZE500 address is Unknown to the
        // KDT3000 lookup.
        assertEquals(ProductInfo.Unknown, ProductInfo.getProductInfoKDT3000(ze500))
    }
}
