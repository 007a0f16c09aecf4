/*
 * Static helpers that reach the adapter through the system BluetoothManager and turn a textual
 * address into a remote device after checking its format.
 */
package com.qualcomm.qti.gaiaclient.core.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Finds the Bluetooth adapter and remote devices.
 */
public final class BluetoothUtils {

    private BluetoothUtils() {
    }

    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // With no Bluetooth service the manager is null, and so is the adapter returned.
        return manager == null ? null : manager.getAdapter();
    }

    /**
     * The device of the given address, or null when the address is not a valid one.
     */
    public static BluetoothDevice findBluetoothDevice(BluetoothAdapter adapter, String address) {
        if (address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return null;
        }
        // adapter must be non-null here; a null or malformed address never reaches it.
        return adapter.getRemoteDevice(address);
    }
}
