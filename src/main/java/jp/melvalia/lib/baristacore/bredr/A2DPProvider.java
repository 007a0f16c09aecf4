/*
 * An A2DP provider for classic Bluetooth that tracks the devices connected on the A2DP profile and
 * turns system broadcasts into state changes. When the profile proxy connects, it copies the
 * connected devices and registers the broadcast receiver. When the proxy disconnects, it
 * unregisters the receiver and empties the list if nothing is connected. Broadcasts matching the
 * two actions added in addActionsProfileSpecific reach onReceiveActionProfileSpecific. That method
 * updates the list and calls setState for connection changes, and passes playing changes to the
 * onPlayingStateChanged hook.
 */
package jp.melvalia.lib.baristacore.bredr;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;

import jp.melvalia.lib.baristacore.utils.Utils;

abstract class A2DPProvider extends BREDRProfileProvider {

    private final String TAG = "A2DPProvider";
    private boolean mShowDebugLogs = false;

    public A2DPProvider(Context context) {
        // Passing BluetoothProfile.A2DP makes the base request the A2DP proxy.
        super(BluetoothProfile.A2DP, context);
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile bluetoothProfile) {
        // Callbacks for any other profile id are ignored.
        if (profile == BluetoothProfile.A2DP) {
            Utils.LogDebug(TAG, "onServiceConnected A2DP");

            this.bluetoothProfile = bluetoothProfile;
            // The list is rebuilt as a new ArrayList, so later add and remove calls change this
            // list and not the one returned by the proxy.
            bluetoothProfileDevices = new ArrayList<>(this.bluetoothProfile.getConnectedDevices());
            // The receiver is registered only after the list exists, because its broadcasts add to
            // and remove from that list.
            registerReceiver();
            bluetoothProfileDevices.isEmpty();
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
        if (profile == BluetoothProfile.A2DP) {
            Utils.LogDebug(TAG, "onServiceDisconnected A2DP");

            unregisterReceiver();
            if (bluetoothProfile != null) {
                // The list is cleared only when the proxy reports no connected devices; otherwise
                // it keeps its entries.
                if (bluetoothProfile.getConnectedDevices().isEmpty()) {
                    bluetoothProfileDevices.clear();
                }
                // Setting the proxy to null makes a repeated disconnect callback skip this block.
                bluetoothProfile = null;
            }
        }
    }

    @Override
    boolean connect(BluetoothDevice device) {
        return super.connect(device);
    }

    @Override
    void addActionsProfileSpecific(IntentFilter intentFilter) {
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
    }

    @Override
    boolean onReceiveActionProfileSpecific(String action, Bundle extras) {
        // Bundle.getInt returns 0 for a missing extra, and 0 is
        // BluetoothProfile.STATE_DISCONNECTED, so a connection broadcast without a state is
        // handled as a disconnect.
        int state = extras.getInt(BluetoothProfile.EXTRA_STATE);
        int prevState = extras.getInt(BluetoothProfile.EXTRA_PREVIOUS_STATE);
        BluetoothDevice device = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);

        // Without a device extra, the broadcast is reported as not handled.
        if (device == null) {
            return false;
        }

        // Every broadcast carrying a device records that device as the current one, before the
        // action is even checked.
        mDevice = device;

        if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
            String stateStr = "Unknown";
            String prevStateStr = "Unknown";

            // These strings only feed the debug log; unknown values print as Unknown.
            if (state == BluetoothProfile.STATE_CONNECTED)  {
                stateStr = "CONNECTED";
            } else if (state == BluetoothProfile.STATE_CONNECTING) {
                stateStr = "CONNECTING";
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                stateStr = "DISCONNECTED";
            } else if (state == BluetoothProfile.STATE_DISCONNECTING) {
                stateStr = "DISCONNECTING";
            }

            if (prevState == BluetoothProfile.STATE_CONNECTED)  {
                prevStateStr = "CONNECTED";
            } else if (prevState == BluetoothProfile.STATE_CONNECTING) {
                prevStateStr = "CONNECTING";
            } else if (prevState == BluetoothProfile.STATE_DISCONNECTED) {
                prevStateStr = "DISCONNECTED";
            } else if (prevState == BluetoothProfile.STATE_DISCONNECTING) {
                prevStateStr = "DISCONNECTING";
            }

            Utils.LogDebug(TAG, "BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED: "
                    +  prevStateStr + " -> " + stateStr);

            // Each of the four connection states is forwarded to setState unchanged; for example,
            // CONNECTING followed by CONNECTED adds the device and sets STATE_CONNECTED.
            if (state == BluetoothProfile.STATE_CONNECTING) {
                setState(BluetoothProfile.STATE_CONNECTING);
            } else if (state == BluetoothProfile.STATE_CONNECTED) {
                // ArrayList.add does not check for duplicates, so a repeated CONNECTED broadcast
                // lists the device twice.
                bluetoothProfileDevices.add(device);
                setState(BluetoothProfile.STATE_CONNECTED);
            } else if (state == BluetoothProfile.STATE_DISCONNECTING) {
                setState(BluetoothProfile.STATE_DISCONNECTING);
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                // A disconnect that follows CONNECTING is logged as a failed attempt before the
                // device is removed.
                if (prevState == BluetoothProfile.STATE_CONNECTING) {
                    Utils.LogDebug(TAG, "BluetoothHeadset.CONNECTION FAILED: "
                            +  prevStateStr + " -> " + stateStr);
                }
                // ArrayList.remove drops only the first matching entry and leaves the list
                // unchanged if the device is absent.
                bluetoothProfileDevices.remove(device);
                setState(BluetoothProfile.STATE_DISCONNECTED);
            } else {
                // An unrecognised state returns false, telling the caller the broadcast was not
                // handled.
                return false;
            }

            return true;
        } else if (action.equals(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED)) {
            String stateStr = "Unknown";
            String prevStateStr = "Unknown";

            if (state == BluetoothA2dp.STATE_NOT_PLAYING) {
                stateStr = "NOT_PLAYING";
            } else if (state == BluetoothA2dp.STATE_PLAYING) {
                stateStr = "PLAYING";
            }

            if (prevState == BluetoothA2dp.STATE_NOT_PLAYING) {
                prevStateStr = "NOT_PLAYING";
            } else if (prevState == BluetoothA2dp.STATE_PLAYING) {
                prevStateStr = "PLAYING";
            }

            Utils.LogDebug(TAG, "BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED: "
                    +  prevStateStr + " -> " + stateStr);

            if (device.equals(mDevice)) {
                // The hook gets true only for STATE_PLAYING; NOT_PLAYING or any other value passes
                // false.
                onPlayingStateChanged(
                        state == BluetoothA2dp.STATE_PLAYING);
            }
        }

        // A playing-state broadcast, or any other action that carries a device, ends here and
        // counts as handled.
        return true;
    }

    /**
     * An empty hook for subclasses that react to A2DP playback starting or stopping.
     */
    void onPlayingStateChanged(boolean isPlaying) {}
}
