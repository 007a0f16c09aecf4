/*
 * Holds what a GATT descriptor-write task needs: the owning characteristic, the descriptor's UUID
 * and the value bytes, all fixed at construction.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/** Descriptor value a GATT task writes. */
class WriteDescriptorParam {
    private final BluetoothGattCharacteristic mCharacteristic;
    private final UUID mUuid;
    /**
     * Stored and returned by reference, not copied.
     */
    private final byte[] mValue;

    WriteDescriptorParam(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, UUID uuid, byte[] value) {
        mCharacteristic = characteristic;
        mUuid = uuid;
        mValue = value;
    }

    final BluetoothGattCharacteristic getTargetCharacteristic() { return mCharacteristic; }
    final UUID getTargetUuid() { return mUuid; }
    final byte[] getTargetValue() { return mValue; }
}
