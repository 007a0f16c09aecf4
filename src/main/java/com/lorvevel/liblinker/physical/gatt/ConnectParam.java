/*
 * Holds the device and transport that a GATT connect task targets, both fixed at construction.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothDevice;

/** Target of a GATT connect task. */
class ConnectParam {
    private final BluetoothDevice mDevice;
    private final int mTransport;

    ConnectParam(BluetoothDevice device, int transport) {
        mDevice = device;
        mTransport = transport;
    }

    final BluetoothDevice getTargetBtDevice() { return mDevice; }
    final int getTargetTransport() { return mTransport; }
}
