/*
 * Wraps one Bluetooth profile proxy, either A2DP or headset, for a subclass. open() registers a
 * broadcast receiver and asks the adapter for the proxy, which arrives later through the
 * ServiceListener callbacks and is kept in bluetoothProfile. connect and disconnect call that
 * proxy's own connect and disconnect methods by reflection and set the inherited state at once,
 * without waiting for a broadcast. The receiver handles adapter on/off changes itself and passes
 * any other action to the subclass. close() releases the proxy, clears the device list and
 * unregisters the receiver.
 */
package jp.melvalia.lib.baristacore.bredr;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import jp.melvalia.lib.baristacore.utils.Utils;

/**
 * Base Class for providers specific to a profile
 */
abstract class BREDRProfileProvider extends BREDRProvider implements BluetoothProfile.ServiceListener {

    private final String TAG = "BREDRProfileProvider";
    protected final int profile;
    protected final Context context;
    private boolean mShowDebugLogs = false;

    /**
     * Stays null until the proxy is delivered; open() only requests a proxy while this is null,
     * and close() sets it back to null.
     */
    protected BluetoothProfile bluetoothProfile = null;
    private StateReceiver stateReceiver = null;

    /**
     * Starts empty and is emptied by close(); BREDRConnection treats its first element as the
     * connected device.
     */
    protected List<BluetoothDevice> bluetoothProfileDevices = null;

    public BREDRProfileProvider(int profile, Context context) throws IllegalArgumentException {
        super((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE));

        // Any other profile id is rejected, so profile is always A2DP or HEADSET.
        if (profile != BluetoothProfile.A2DP && profile != BluetoothProfile.HEADSET) {
            throw new IllegalArgumentException();
        }

        this.profile = profile;
        this.bluetoothProfileDevices = new ArrayList<>();
        this.context = context;
    }

    /**
     * If Bluetooth is unavailable, nothing is registered. The receiver is registered before the
     * proxy request, so adapter state changes are already seen while the proxy is still pending.
     */
    public void open() {
        if (!isBluetoothAvailable()) {
            return;
        }

        registerReceiver();

        if (bluetoothProfile == null) {
            //Initialize the bluetooth profile
            mBluetoothAdapter.getProfileProxy(context, this, profile);
        }
    }

    public void close() {
        if (bluetoothProfile != null) {
            // The proxy is only closed while the adapter is on, but the reference is dropped
            // either way, so the next open() asks for a new proxy.
            if (mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.closeProfileProxy(profile, bluetoothProfile);
            }

            bluetoothProfile = null;

            bluetoothProfileDevices.clear();
        }

        unregisterReceiver();
    }

    abstract void addActionsProfileSpecific(IntentFilter filter);

    abstract boolean onReceiveActionProfileSpecific(String action, Bundle data);

    /**
     * Returns false without touching the proxy when the state is already CONNECTED or when no
     * proxy is held yet.
     */
    boolean connect(BluetoothDevice device) {
        if (mShowDebugLogs) {
            Utils.LogDebug(TAG, "Request received to connect to a BluetoothDevice " + device.getAddress());
        }

        if (mState == BluetoothProfile.STATE_CONNECTED) {
            return false;
        }

        boolean connectionStateChanged = false;
        if (bluetoothProfile != null) {
            try {
                // Looks up a public connect(BluetoothDevice) method on the proxy's runtime class.
                // Any exception, such as a missing method or a null result being unboxed, is
                // caught and leaves the result false.
                connectionStateChanged = (Boolean) bluetoothProfile.getClass().getMethod("connect", BluetoothDevice.class).invoke(bluetoothProfile, device);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only an accepted request moves the state to CONNECTING.
        if (connectionStateChanged) {
            //Let's not wait for new states in these case but actually set the state!
            //This fixes the state until for example the broadcast receiver received the correct state
            setState(BluetoothProfile.STATE_CONNECTING);
        }
        return connectionStateChanged;
    }

    @Override
    boolean disconnect() {
        // The state is set to DISCONNECTED whatever the proxy returns, even when there is no proxy
        // and the method returns false.
        boolean connectionStateChanged = false;
        if (bluetoothProfile != null) {
            try {
                connectionStateChanged = (Boolean) bluetoothProfile.getClass().getMethod("disconnect", BluetoothDevice.class).invoke(bluetoothProfile, mDevice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //Let's not wait for new states in these case but actually set the state!
        //This fixes the state until for example the broadcast receiver received the correct state
        setState(BluetoothProfile.STATE_DISCONNECTED);
        return connectionStateChanged;
    }

    @Deprecated // Sets the device to connect to
    protected void setTargetDevice(BluetoothDevice mDevice) {
        this.mDevice = mDevice;
    }

    protected void registerReceiver() {
        // The null check means repeated open() calls register the receiver only once.
        if (stateReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

            addActionsProfileSpecific(intentFilter);

            stateReceiver = new StateReceiver();
            // From API 33, receivers must declare whether they are exported. This one is
            // registered as exported.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(stateReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(stateReceiver, intentFilter);
            }
        }
    }

    protected void unregisterReceiver() {
        if (stateReceiver != null) {
            context.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    private class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final Bundle data = intent.getExtras();

            // Intents without extras are dropped, so the subclass handler never sees them.
            if (action == null || data == null) {
                return;
            }

            // Adapter state actions are handled here and never passed on to the subclass.
            if (handleStateAction(action, data)) {
                return;
            }
            onReceiveActionProfileSpecific(action, data);
        }

        private boolean handleStateAction(String action, Bundle data) {
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // If EXTRA_STATE is missing, the value defaults to ERROR, which matches no case;
                // the action is still consumed.
                switch (data.getInt(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    case BluetoothAdapter.STATE_ON:
                        Utils.LogDebug(TAG, "Bluetooth on");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Utils.LogDebug(TAG, "Turning Bluetooth off...");
                        // Closing while the adapter is still turning off lets closeProfileProxy
                        // run. The provider then stays closed after Bluetooth comes back on, until
                        // open() is called again.
                        close();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Utils.LogDebug(TAG, "Bluetooth off");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Utils.LogDebug(TAG, "Turning Bluetooth on...");
                        break;
                }
                return true;
            }
            return false;
        }
    }
}
