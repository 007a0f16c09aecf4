/*
 * Immutable holder of the MTU a GATT task requests, read back through getTargetMTU.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;

/** MTU requested by a GATT task. */
class MtuParam {
    private final int mMtu;

    MtuParam(BluetoothGatt gatt, int mtu) {
        mMtu = mtu;
    }

    final int getTargetMTU() { return mMtu; }
}
