/*
 * Row in a sectioned device list, where a row with no BluetoothDevice is a header. equals and
 * hashCode compare only address, so two scans of one device with a different name or rssi are
 * equal.
 */
package jp.melvalia.rubthelamp.wuqi

import android.bluetooth.BluetoothDevice

data class BluetoothDeviceMode(
    var name: String? = null,
    var address: String? = null,
    var rssi: Short? = null,
    var device: BluetoothDevice? = null,
    var header: String? = null
) : SectionEntity {
    override val isHeader: Boolean
        get() = device == null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        val mode = other as BluetoothDeviceMode
        if (address != mode.address) return false
        return true
    }

    override fun hashCode(): Int {
        return (address?.hashCode() ?: 0) * 31
    }
}
