package wuqi

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowBluetoothDevice
import java.util.UUID

/**
 * Test shadow for the WuQi earbud stand-in: Robolectric's ShadowBluetoothDevice hands out one shared
 * socket for every RFCOMM request, so this one asks the attached WuQiEarbud for a socket of its own
 * per channel (main and custom run at once). Use it with
 * `@Config(shadows = [ShadowWuQiBluetoothDevice::class])`.
 */
@Implements(BluetoothDevice::class)
class ShadowWuQiBluetoothDevice : ShadowBluetoothDevice() {

    @RealObject
    private lateinit var device: BluetoothDevice

    @Implementation
    override fun createRfcommSocketToServiceRecord(uuid: UUID): BluetoothSocket =
        WuQiEarbud.openSocket(device, uuid)

    /**
     * Here the insecure socket is the secure one; Android's skips authentication and encryption.
     */
    @Implementation
    protected fun createInsecureRfcommSocketToServiceRecord(uuid: UUID): BluetoothSocket =
        WuQiEarbud.openSocket(device, uuid)
}
