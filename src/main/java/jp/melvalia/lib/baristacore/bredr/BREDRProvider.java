/*
 * Base for profile providers. It keeps the adapter, the last device and its connection state, and
 * lets subclasses react through empty hook methods. Subclasses report changes through setState,
 * which calls onConnectionStateChanged only on a real change.
 */
package jp.melvalia.lib.baristacore.bredr;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;

/**
 * Connection state of one BR/EDR profile to one device. The state takes the values of
 * BluetoothProfile (STATE_DISCONNECTED 0, STATE_CONNECTING 1, STATE_CONNECTED 2,
 * STATE_DISCONNECTING 3); each change is handed to onConnectionStateChanged.
 */
abstract class BREDRProvider {

    protected final BluetoothAdapter mBluetoothAdapter;
    protected int mState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Set by subclasses and may still hold a device that has since disconnected; getDevice hides
     * it in that case.
     */
    protected BluetoothDevice mDevice;

    BREDRProvider(BluetoothManager manager) {
        // A null manager leaves the adapter null, which isBluetoothAvailable reports as
        // unavailable.
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
    }

    boolean isBluetoothAvailable() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    void setState(int state) {
        // Repeated states are swallowed: CONNECTED followed by CONNECTED fires the hook once.
        if (mState != state) {
            mState = state;
            onConnectionStateChanged(state);
        }
    }

    /**
     * The device of this profile while it is connected, else null.
     */
    public BluetoothDevice getDevice() {
        return mState == BluetoothProfile.STATE_CONNECTED ? mDevice : null;
    }

    abstract boolean disconnect();

    void onConnectionStateChanged(int state) {
    }

    void onConnectionError(int errorCode) {
    }

    void onDataFound(byte[] buffer) {
    }

    void onCommunicationRunning() {
    }
}
