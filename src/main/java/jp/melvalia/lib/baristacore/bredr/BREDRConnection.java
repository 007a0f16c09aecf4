package jp.melvalia.lib.baristacore.bredr;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jp.melvalia.lib.baristacore.utils.Utils;

/**
 * Class to manage BREDR Connection
 *
 */
public class BREDRConnection {

    private static final String TAG = "BREDRConnection";

    private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private A2DPConnection a2dp;
    private HFPConnection hfp;
    private Integer connectTimeout;

    public static final String ACTION_A2DP_CONNECTION = "jp.melvalia.barista.ACTION_A2DP_CONNECTION";
    public static final String ACTION_HEADSET_CONNECTION = "jp.melvalia.barista.ACTION_HEADSET_CONNECTION";
    public static final String ACTION_A2DP_SERVICE = "jp.melvalia.barista.ACTION_A2DP_SERVICE";
    public static final String ACTION_HEADSET_SERVICE = "jp.melvalia.barista.ACTION_HEADSET_SERVICE";
    public static final String ACTION_A2DP_AUDIO = "jp.melvalia.barista.ACTION_A2DP_AUDIO";
    public static final String ACTION_HEADSET_AUDIO = "jp.melvalia.barista.ACTION_HEADSET_AUDIO";

    public static final String EXTRA_DEVICE = "jp.melvalia.barista.EXTRA_DEVICE";
    public static final String EXTRA_CONNECTION_CONNECTED = "jp.melvalia.barista.EXTRA_CONNECTION_CONNECTED";
    public static final String EXTRA_SERVICE_AVAILABLE = "jp.melvalia.barista.EXTRA_SERVICE_AVAILABLE";
    public static final String EXTRA_AUDIO_STREAMED = "jp.melvalia.barista.EXTRA_AUDIO_STREAMED";

    /**
     * Constructor
     * Initializes internal Class members
     * Must be called to initialize the bluetooth connection with bluetooth devices
     *
     * Will log errors and return when device doesnt support bluetooth
     * Will log warnings when Bluetooth is turned off
     */
    public BREDRConnection(Context context) {
        // With no adapter the constructor returns early, so a2dp and hfp stay null; every public
        // method below checks for that and falls back to null, false, an empty list or a no-op.
        if (adapter == null) {
            Log.e(TAG, "Bluetooth is not supported");
            return;
        }

        // Bluetooth being off is only logged; the profile connections are still built so open()
        // can be called once it is turned on.
        if (!adapter.isEnabled()) {
            Log.w(TAG, "Bluetooth OFF");
        }

        a2dp = new A2DPConnection(context);
        hfp = new HFPConnection(context);
    }

    /**
     * Returns the state of the Bluetooth Adapter
     *
     * @return if bluetooth is enabled
     */
    public boolean isEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Enables the bluetooth adapter
     */
    public void enable() {
        if (adapter != null) {
            adapter.enable();
        }
    }

    /**
     * Returns a bluetooth device for the given address
     *
     * @param address Address of the bluetooth device
     * @return bluetooth device
     */
    public BluetoothDevice getBluetoothDevice(String address) {
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            return null;
        }

        if (adapter == null) {
            return null;
        }

        return adapter.getRemoteDevice(address);
    }

    /**
     * Returns a set of paired devices
     * Returns an empty list when no matching bluetooth devices are found
     *
     * @return a list of paired devices
     */
    public List<BluetoothDevice> getPairedDevices() {
        if (adapter == null) {
            return new ArrayList<>();
        }

        Set<BluetoothDevice> devices = adapter.getBondedDevices();
        if (devices != null) {
            return new ArrayList<>(devices);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Returns the connected A2DP Bluetooth Device
     *
     * @return The connected A2DP Bluetooth Device or null if a device is not connected or the store
     * is not initialized
     */
    public BluetoothDevice getConnectedA2DPDevice() {
        if (a2dp == null) {
            return null;
        }
        // Only the first tracked A2DP device is reported, even if more are held.
        if (a2dp.bluetoothProfileDevices.isEmpty()) {
            return null;
        }

        return a2dp.bluetoothProfileDevices.get(0);
    }

    /**
     * Copies the A2DP devices into a new list, skipping repeats, so callers can change the result
     * without touching the tracked list.
     */
    public List<BluetoothDevice> getConnectedA2DPDevices() {
        List<BluetoothDevice> devices = new ArrayList<>();

        if (a2dp != null) {
            for (BluetoothDevice d : a2dp.bluetoothProfileDevices) {
                if (!devices.contains(d)) {
                    devices.add(d);
                }
            }
        }

        return devices;
    }

    /**
     * Returns the connected Headset Device
     * Returns a device if found, otherwise null
     *
     * @return The connected Headset Device or null if a device is not connected or the store is not
     * initialized
     */
    public BluetoothDevice getConnectedHeadsetDevice() {
        if (hfp == null || hfp.bluetoothProfileDevices.isEmpty()) {
            return null;
        }

        return hfp.bluetoothProfileDevices.get(0);
    }

    /**
     * Returns the connected Devices
     *
     * @return A list of connected devices or an empty list when a device is not connected or the
     * store is not initialized
     */
    public List<BluetoothDevice> getConnectedDevices() {
        // Headset devices come first, then A2DP devices not already present; a device connected on
        // both profiles appears once.
        List<BluetoothDevice> devices = new ArrayList<>();

        if (hfp != null) {
            for (BluetoothDevice d : hfp.bluetoothProfileDevices) {
                if (!devices.contains(d)) {
                    devices.add(d);
                }
            }
        }

        if (a2dp != null) {
            for (BluetoothDevice d : a2dp.bluetoothProfileDevices) {
                if (!devices.contains(d)) {
                    devices.add(d);
                }
            }
        }

        return devices;
    }

    /**
     * Returns if one of the audio device is connected
     * @return if one of the audio device is connected
     * @see #isA2dpDeviceConnected()
     * @see #isHeadsetDeviceConnected()
     */
    public boolean isAudioDeviceConnected(){
        return isA2dpDeviceConnected() || isHeadsetDeviceConnected();
    }

    /**
     * Returns if A2DP device is connected
     * @return if A2DP device is connected
     */
    public boolean isA2dpDeviceConnected(){
        // Uses the device held by the provider, not the profile device list, so this can differ
        // from getConnectedA2DPDevice().
        return a2dp != null && a2dp.getDevice() != null;
    }

    /**
     * Returns if headset device is connected
     * @return if headset device is connected
     */
    public boolean isHeadsetDeviceConnected(){
        return hfp != null && hfp.getDevice() != null;
    }

    /**
     * Initializes the Bluetooth Connection
     */
    public void open() {
        // A profile proxy is only requested when none is bound yet, so calling open() again does
        // not ask for a second proxy.
        if (getA2dpProfile() == null && a2dp != null) {
            a2dp.open();
        }
        if (getHeadsetProfile() == null && hfp != null) {
            hfp.open();
        }
    }

    /**
     * Initializes the bluetooth connection and attempts to connect to the device.
     *
     * @param macAddress Mac Address of the Bluetooth device to connect to
     */
    @Deprecated
    public void openToConnect(String macAddress) {
        if (!BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            return;
        }

        if (adapter == null) {
            return;
        }

        // Falls through to the overload without a timeout, so any timeout stored by an earlier
        // call is kept.
        openToConnect(adapter.getRemoteDevice(macAddress));
    }

    /**
     * Initializes the bluetooth connection and attempts to connect to the device, with the given
     * connection timeout.
     *
     * @param device         Bluetooth device to connect to
     * @param connectTimeout Time in milliseconds after which a connection attempt to the given
     *                       device is reported as failed
     */
    @Deprecated
    public void openToConnect(BluetoothDevice device, Integer connectTimeout) {
        // The timeout is stored on this object and reused by later connect attempts until another
        // value is given.
        this.connectTimeout = connectTimeout;
        openToConnect(device);
    }

    /**
     * Initializes the bluetooth connection and attempts to connect to the device.
     *
     * @param device Bluetooth device to connect to
     */
    @Deprecated
    public void openToConnect(BluetoothDevice device) {
        Utils.LogDebug(TAG, "openToConnect");

        // The target is set on both profiles before connecting, so whichever proxy binds later
        // already knows the device.
        if(a2dp != null) a2dp.setTargetDevice(device);
        if(hfp != null) hfp.setTargetDevice(device);

        // Defaults to 10000 ms (10 seconds) when no timeout was given; connect() posts this value
        // and cannot run with it null.
        if (this.connectTimeout == null) {
            this.connectTimeout = 10000;
        }

        // A2DP is tried first; the headset profile is only used when no A2DP proxy is bound.
        if (getA2dpProfile() != null) {
            a2dp.connect(device);
        } else if (getHeadsetProfile() != null) {
            hfp.connect(device);
        } else { // First you need to initialize the connection itself
            // With no proxy bound yet, this only starts binding; no connect is issued here, and
            // the proxies report availability through the service broadcasts.
            open();
        }
    }

    /**
     * closes the bluetooth connection
     */
    public void close() {
        if (a2dp != null) {
            a2dp.close();
        }

        if (hfp != null) {
            hfp.close();
        }
    }

    /**
     * Retrieve the A2DP Profile
     *
     * @return Bluetooth A2dp profile to interact with the device
     */
    public BluetoothA2dp getA2dpProfile() {
        // The cast holds because this provider is always built for the A2DP profile, whose proxy
        // is a BluetoothA2dp.
        return a2dp == null ? null : (BluetoothA2dp) a2dp.bluetoothProfile;
    }

    /**
     * Retrieve the Headset Profile
     *
     * @return Bluetooth Headset profile to interact with the device
     */
    public BluetoothHeadset getHeadsetProfile() {
        return hfp == null ? null : (BluetoothHeadset) hfp.bluetoothProfile;
    }

    private class A2DPConnection extends A2DPProvider {

        A2DPConnection(Context context) {
            super(context);
        }

        private Handler handler = null;
        /**
         * Fires only if no connected, disconnected or error callback has cancelled it first, and
         * then reports a failed connection for the target device.
         */
        private final Runnable connectTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                Utils.LogDebug(TAG, "A2DP connectTimeoutRunnable");
                // Drops the handler so the next connect() builds a fresh one.
                if (handler != null) {
                    handler.removeCallbacks(this);
                    handler = null;
                }

                //Stop trying to connect
                Intent intent = new Intent(ACTION_A2DP_CONNECTION);
                intent.putExtra(EXTRA_CONNECTION_CONNECTED, false);
                intent.putExtra(EXTRA_DEVICE, mDevice);
                context.sendBroadcast(intent);
            }
        };

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            super.onServiceConnected(profile, proxy);

            Utils.LogDebug(TAG, "A2DP onServiceConnected");

            //Notify listeners
            Intent intent = new Intent(ACTION_A2DP_SERVICE);
            intent.putExtra(EXTRA_SERVICE_AVAILABLE, true);
            context.sendBroadcast(intent);
        }

        @Override
        public void onServiceDisconnected(int profile) {
            super.onServiceDisconnected(profile);

            Utils.LogDebug(TAG, "A2DP onServiceDisconnected");

            //Notify listeners
            Intent intent = new Intent(ACTION_A2DP_SERVICE);
            intent.putExtra(EXTRA_SERVICE_AVAILABLE, false);
            context.sendBroadcast(intent);
        }

        @Override
        void onDataFound(byte[] buffer) {
            // Nothing to do
        }

        @Override
        public boolean connect(BluetoothDevice device) {
            Utils.LogDebug(TAG, "A2DP connect");
            boolean accepted = super.connect(device);
            if (accepted) {
                // The Handler is created on the thread that calls connect(), so the timeout runs
                // on that thread's looper.
                if (handler == null) {
                    handler = new Handler();
                }
                // Posted only when the connect request was accepted; a refused request reports
                // failure through the return value with no broadcast.
                handler.postDelayed(connectTimeoutRunnable, connectTimeout);
            }
            return accepted;
        }

        @Override
        void onConnectionStateChanged(int state) {
            Utils.LogDebug(TAG, "A2DP onConnectionStateChanged: " + state);
            // A2DP shares the state values of BluetoothProfile, so the BluetoothHeadset constants
            // match here.
            if (state == BluetoothHeadset.STATE_CONNECTED) {
                if (handler != null) {
                    handler.removeCallbacks(connectTimeoutRunnable);
                    handler = null;
                }

                Intent intent = new Intent(ACTION_A2DP_CONNECTION);
                intent.putExtra(EXTRA_CONNECTION_CONNECTED, true);
                intent.putExtra(EXTRA_DEVICE, mDevice);
                context.sendBroadcast(intent);
            } else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                if (handler != null) {
                    handler.removeCallbacks(connectTimeoutRunnable);
                    handler = null;
                }

                Intent intent = new Intent(ACTION_A2DP_CONNECTION);
                intent.putExtra(EXTRA_CONNECTION_CONNECTED, false);
                intent.putExtra(EXTRA_DEVICE, mDevice);
                context.sendBroadcast(intent);
            }
        }

        @Override
        void onConnectionError(int errorCode) {
            Utils.LogDebug(TAG, "A2DP onConnectionError: " + errorCode);
            // Cancels the pending timeout so the failure is broadcast once, not again when the
            // timer fires.
            if (handler != null) {
                handler.removeCallbacks(connectTimeoutRunnable);
                handler = null;
            }

            Intent intent = new Intent(ACTION_A2DP_CONNECTION);
            intent.putExtra(EXTRA_CONNECTION_CONNECTED, false);
            intent.putExtra(EXTRA_DEVICE, mDevice);
            context.sendBroadcast(intent);
        }

        @Override
        void onPlayingStateChanged(boolean playing) {
            Intent intent = new Intent(ACTION_A2DP_AUDIO);
            intent.putExtra(EXTRA_AUDIO_STREAMED, playing);
            intent.putExtra(EXTRA_DEVICE, mDevice);
            context.sendBroadcast(intent);
        }

        @Override
        void onCommunicationRunning() {
            // Nothing to do
        }
    }

    private class HFPConnection extends HFPProvider {

        HFPConnection(Context context) {
            super(context);
        }

        private Handler handler = null;
        /**
         * Same timeout flow as the A2DP side, reported on the headset connection action.
         */
        private final Runnable connectTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                Utils.LogDebug(TAG, "HFP connectTimeoutRunnable");
                if (handler != null) {
                    handler.removeCallbacks(this);
                    handler = null;
                }

                //Stop trying to connect
                Intent intent = new Intent(ACTION_HEADSET_CONNECTION);
                intent.putExtra(EXTRA_CONNECTION_CONNECTED, false);
                intent.putExtra(EXTRA_DEVICE, mDevice);
                context.sendBroadcast(intent);
            }
        };

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            super.onServiceConnected(profile, proxy);

            Utils.LogDebug(TAG, "HFP onServiceConnected");

            //Notify listeners
            Intent intent = new Intent(ACTION_HEADSET_SERVICE);
            intent.putExtra(EXTRA_SERVICE_AVAILABLE, true);
            context.sendBroadcast(intent);
        }

        @Override
        public void onServiceDisconnected(int profile) {
            super.onServiceDisconnected(profile);

            Utils.LogDebug(TAG, "HFP onServiceDisconnected");

            //Notify listeners
            Intent intent = new Intent(ACTION_HEADSET_SERVICE);
            intent.putExtra(EXTRA_SERVICE_AVAILABLE, false);
            context.sendBroadcast(intent);
        }

        @Override
        void onDataFound(byte[] buffer) {
            // Nothing to do
        }

        @Override
        public boolean connect(BluetoothDevice device) {
            Utils.LogDebug(TAG, "HFP connect");
            boolean accepted = super.connect(device);
            if (accepted) {
                if (handler == null) {
                    handler = new Handler();
                }
                // Unboxes connectTimeout; it is set by openToConnect before any connect reaches
                // here.
                handler.postDelayed(connectTimeoutRunnable, connectTimeout);
            }
            return accepted;
        }

        @Override
        void onConnectionStateChanged(int state) {
            Utils.LogDebug(TAG, "HFP onConnectionStateChanged: " + state);
            if (state == BluetoothHeadset.STATE_CONNECTED) {
                if (handler != null) {
                    handler.removeCallbacks(connectTimeoutRunnable);
                    handler = null;
                }

                Intent intent = new Intent(ACTION_HEADSET_CONNECTION);
                intent.putExtra(EXTRA_CONNECTION_CONNECTED, true);
                intent.putExtra(EXTRA_DEVICE, mDevice);
                context.sendBroadcast(intent);
            } else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                if (handler != null) {
                    handler.removeCallbacks(connectTimeoutRunnable);
                    handler = null;
                }

                Intent intent = new Intent(ACTION_HEADSET_CONNECTION);
                intent.putExtra(EXTRA_CONNECTION_CONNECTED, false);
                intent.putExtra(EXTRA_DEVICE, mDevice);
                context.sendBroadcast(intent);
            }
        }

        @Override
        void onConnectionError(int errorCode) {
            Utils.LogDebug(TAG, "HFP onConnectionError");
            // Cancels the pending timeout so failure is reported once.
            if (handler != null) {
                handler.removeCallbacks(connectTimeoutRunnable);
                handler = null;
            }


            Intent intent = new Intent(ACTION_HEADSET_CONNECTION);
            intent.putExtra(EXTRA_CONNECTION_CONNECTED, false);
            intent.putExtra(EXTRA_DEVICE, mDevice);
            context.sendBroadcast(intent);
        }

        @Override
        void onAudioStateChanged(boolean streamingStarted) {
            Utils.LogDebug(TAG, "onAudioStateChanged");

            Intent intent = new Intent(ACTION_HEADSET_AUDIO);
            intent.putExtra(EXTRA_AUDIO_STREAMED, streamingStarted);
            intent.putExtra(EXTRA_DEVICE, mDevice);
            context.sendBroadcast(intent);
        }

        @Override
        void onCommunicationRunning() {
            // Nothing to do
        }
    }
}
