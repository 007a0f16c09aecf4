/*
 * Headset profile provider. Once the system hands over the HEADSET proxy, it copies the already
 * connected devices and starts listening for headset broadcasts. Connection broadcasts keep that
 * device list and the inherited state in step. Audio broadcasts are passed to onAudioStateChanged
 * only for the device of the latest connection change. The proxy and the receiver are torn down
 * together when the service goes away.
 */
package jp.melvalia.lib.baristacore.bredr;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;

import jp.melvalia.lib.baristacore.utils.Utils;

/**
 * The headset (HFP) profile: its proxy, the connection state of the device and whether its audio
 * (SCO) link is up.
 */
abstract class HFPProvider extends BREDRProfileProvider {
    private final String TAG = "HFPProvider";

    public HFPProvider(Context context) {
        super(BluetoothProfile.HEADSET, context);
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile bluetoothProfile) {
        if (profile == BluetoothProfile.HEADSET) {
            Utils.LogDebug(TAG, "onServiceConnected HEADSET");
            this.bluetoothProfile = bluetoothProfile;
            // A copy, so later adds and removes from broadcasts do not touch the proxy's list; the
            // receiver is registered only after the list exists, since its handler writes to it.
            bluetoothProfileDevices = new ArrayList<>(this.bluetoothProfile.getConnectedDevices());
            registerReceiver();
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
        if (profile == BluetoothProfile.HEADSET) {
            Utils.LogDebug(TAG, "onServiceDisconnected HEADSET");
            // The receiver goes first so no late broadcast is handled while the proxy is being
            // dropped.
            unregisterReceiver();
            if (bluetoothProfile != null) {
                bluetoothProfileDevices.clear();
                bluetoothProfile = null;
            }
        }
    }

    @Override
    public boolean connect(BluetoothDevice device) {
        return super.connect(device);
    }

    @Override
    void addActionsProfileSpecific(IntentFilter intentFilter) {
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
    }

    @Override
    boolean onReceiveActionProfileSpecific(String action, Bundle extras) {
        // Both headset actions carry their new state under BluetoothProfile.EXTRA_STATE; returning
        // false tells the caller the broadcast was not handled.
        int state = extras.getInt(BluetoothProfile.EXTRA_STATE);
        BluetoothDevice device = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);
        if (device == null) {
            return false;
        }
        if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
            mDevice = device;
            Utils.LogDebug(TAG, "BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED: " + state);
            if (state == BluetoothProfile.STATE_CONNECTED) {
                bluetoothProfileDevices.add(device);
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                bluetoothProfileDevices.remove(device);
            } else if (state != BluetoothProfile.STATE_CONNECTING && state != BluetoothProfile.STATE_DISCONNECTING) {
                return false;
            }
            // Goes through setState, so a repeated state does not reach onConnectionStateChanged;
            // CONNECTED, for example, adds the device and fires once.
            setState(state);
            return true;
        } else if (action.equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {
            if (device.equals(mDevice)) {
                // STATE_AUDIO_CONNECTED gives true; any other audio state, including connecting,
                // gives false.
                onAudioStateChanged(state == BluetoothHeadset.STATE_AUDIO_CONNECTED);
            }
            return true;
        }
        return false;
    }

    void onAudioStateChanged(boolean streamingStarted) {
    }
}
