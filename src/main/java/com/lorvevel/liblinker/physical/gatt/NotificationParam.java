/*
 * Names the characteristic whose notifications a GATT task changes and the wanted state, true to
 * enable and false to disable. Both values are fixed once constructed.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/** Characteristic whose notifications a GATT task turns on or off. */
class NotificationParam {
    private final BluetoothGattCharacteristic mCharacteristic;
    private final boolean mState;

    NotificationParam(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean state) {
        mCharacteristic = characteristic;
        mState = state;
    }

    final BluetoothGattCharacteristic getTargetCharacteristic() { return mCharacteristic; }
    final boolean getTargetState() { return mState; }
}
