/*
 * Pairs a Bluetooth device with whether it connected or disconnected.
 */
package jp.melvalia.rubthelamp.data

import android.bluetooth.BluetoothDevice

class DeviceConnectionEvent(
    val device: BluetoothDevice,
    val connected: Boolean
)
