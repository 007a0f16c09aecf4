/*
 * Immutable holder of the characteristic a GATT read task targets, read back through
 * getTargetCharacteristic.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/** Characteristic a GATT task reads. */
class ReadCharacteristicParam {
    private final BluetoothGattCharacteristic mCharacteristic;

    ReadCharacteristicParam(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        mCharacteristic = characteristic;
    }

    final BluetoothGattCharacteristic getTargetCharacteristic() { return mCharacteristic; }
}
