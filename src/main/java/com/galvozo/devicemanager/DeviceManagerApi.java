/*
 * Wraps an Android context for the device manager, handing out its application context and the
 * Bluetooth adapter, which is looked up from the system service on every call.
 */
package com.galvozo.devicemanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * The Android side the device manager works through: the application context and its Bluetooth
 * adapter.
 */
public class DeviceManagerApi {

    private final Context context;

    public DeviceManagerApi(Context context) {
        // Keeps the application context, so holding this object does not hold on to a passed-in
        // Activity.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public BluetoothDevice getRemoteDevice(String address) {
        return getBluetoothAdapter().getRemoteDevice(address);
    }
}
