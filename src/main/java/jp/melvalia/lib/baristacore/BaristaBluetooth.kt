/*
 * Declares phone-side Bluetooth operations; the device-list getters may return null, and
 * connectBasicProfiles uses a null clock when none is given.
 */
package jp.melvalia.lib.baristacore

import android.bluetooth.BluetoothDevice

interface BaristaBluetooth {
    fun enable()
    fun isBluetoothEnabled(): Boolean
    fun getPairedDevices(): List<BluetoothDevice>?
    fun getConnectedDevices(): List<BluetoothDevice>?
    fun getHeadsetConnectedDevice(): BluetoothDevice?
    fun getAudioConnectedDevice(): BluetoothDevice?
    fun connectBasicProfiles(device: BluetoothDevice, clock: Int? = null)
}
