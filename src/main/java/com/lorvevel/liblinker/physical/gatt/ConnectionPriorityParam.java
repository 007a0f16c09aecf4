/*
 * Immutable holder of the connection priority a GATT task asks for.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;

/** Connection priority requested by a GATT task. */
class ConnectionPriorityParam {
    private final int mPriority;

    ConnectionPriorityParam(BluetoothGatt gatt, int priority) {
        mPriority = priority;
    }

    final int getTargetConnectionPriority() { return mPriority; }
}
