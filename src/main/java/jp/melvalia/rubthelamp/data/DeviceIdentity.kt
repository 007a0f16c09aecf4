/*
 * Stands for a device by its Bluetooth address and holds its reported name, a nickname and a setup
 * flag. Equality and hashing use only the address, so records for one device count as one in sets
 * and maps.
 */
package jp.melvalia.rubthelamp.data

import android.bluetooth.BluetoothDevice

class DeviceIdentity {
    companion object {
        fun initWith(bluetoothDevice: BluetoothDevice): DeviceIdentity {
            val newId = DeviceIdentity()
            newId.address = bluetoothDevice.address
            newId.originalName = bluetoothDevice.name ?: ""
            // aliasName reads back originalName, so a new identity's nickname starts as the
            // reported name, or empty if there is none.
            newId.nickName = newId.aliasName
            return newId
        }
    }

    var setupDone = false
    var address: String = ""
    var originalName: String = ""
    var nickName: String = ""

    // Reads always yield the original name; the stored value is not returned.
    var aliasName: String = ""
        get() = originalName

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        val otherId = other as? DeviceIdentity

        // Any other type gives a null otherId, so the result is false.
        return address == otherId?.address
    }

    override fun hashCode(): Int {
        return address.hashCode()
    }
}
