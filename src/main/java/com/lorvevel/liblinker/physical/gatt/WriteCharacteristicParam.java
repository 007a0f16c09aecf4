/*
 * Pairs the characteristic a GATT write task targets with the bytes to write.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/** Bytes a GATT task writes to a characteristic. */
class WriteCharacteristicParam {
    private final BluetoothGattCharacteristic mCharacteristic;
    /**
     * The array is stored and returned by reference, so changing it after construction changes
     * what the task sees.
     */
    private final byte[] mData;

    WriteCharacteristicParam(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] data) {
        mCharacteristic = characteristic;
        mData = data;
    }

    final BluetoothGattCharacteristic getTargetCharacteristic() { return mCharacteristic; }
    final byte[] getTargetData() { return mData; }
}
