/*
 * Forwards each Bluetooth query and command to ConnectionHolder.bredrConnection, reading it afresh
 * on every call. When that connection is null, commands do nothing, the enabled check reports
 * false, and both device lists come back empty.
 */
package jp.melvalia.lib.baristacore

import android.bluetooth.BluetoothDevice

import jp.melvalia.lib.baristacore.connections.ConnectionHolder

class BluetoothImpl : BaristaBluetooth {
    override fun enable() {
        ConnectionHolder.bredrConnection?.enable()
    }

    override fun isBluetoothEnabled(): Boolean {
        return ConnectionHolder.bredrConnection?.isEnabled ?: false
    }

    /**
     * Copies the paired devices into a new list, so callers can change the result without touching
     * the source. If either the connection or its set is null, the result is an empty list;
     * getConnectedDevices below follows the same pattern.
     */
    override fun getPairedDevices(): List<BluetoothDevice> {
        val devices = mutableListOf<BluetoothDevice>()
        devices.addAll(ConnectionHolder.bredrConnection?.pairedDevices ?: listOf())
        return devices
    }

    override fun getConnectedDevices(): List<BluetoothDevice> {
        val devices = mutableListOf<BluetoothDevice>()
        devices.addAll(ConnectionHolder.bredrConnection?.connectedDevices ?: listOf())
        return devices
    }

    override fun getAudioConnectedDevice(): BluetoothDevice? {
        return ConnectionHolder.bredrConnection?.connectedA2DPDevice
    }

    override fun getHeadsetConnectedDevice(): BluetoothDevice? {
        return ConnectionHolder.bredrConnection?.connectedHeadsetDevice
    }

    override fun connectBasicProfiles(device: BluetoothDevice, timeout: Int?) {
        ConnectionHolder.bredrConnection?.openToConnect(device, timeout)
    }
}
