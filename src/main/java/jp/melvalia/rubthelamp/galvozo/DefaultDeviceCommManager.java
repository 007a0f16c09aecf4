/*
 * Drives one BLE GATT link through the stages the base class names, each one started from the
 * callback of the one before. The link is then marked ready or dropped by the authenticator. Every
 * GATT callback is posted to the inherited handler and ignored when it comes from a gatt other
 * than the current one, so a closed link cannot change state. Outgoing frames go through
 * writeFrame; notifications go to onFrameReceived.
 */
package jp.melvalia.rubthelamp.galvozo;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.galvozo.devicemanager.DeviceCommManager;
import com.galvozo.devicemanager.DeviceManagerApi;

import java.util.UUID;

/**
 * The comm manager over BLE GATT. The earbuds offer the broadcast service (0xFDB3) with a write
 * characteristic (0xFDB4) that takes the app's frames and a notify characteristic (0xFDB5) that
 * carries the device's frames, one frame per write or notification. The link goes connect,
 * MTU exchange, service discovery, enabling notifications, authentication, ready.
 */
public class DefaultDeviceCommManager extends DeviceCommManager {

    public static final UUID SERVICE_UUID = UUID.fromString(BuildConfig.BROADCAST_SERVICE_UUID);
    public static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("0000fdb4-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("0000fdb5-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor, written so the device starts
     * sending notifications.
     */
    public static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final int REQUESTED_MTU = 247;
    private static final int DEFAULT_MTU = 23;
    private static final int ATT_HEADER_LENGTH = 3;

    private final Authenticator authenticator = new NullAuthenticator();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Reset to DEFAULT_MTU on every connect and replaced only by a successful MTU exchange;
     * getMaxPayloadSize follows it.
     */
    private int mtu = DEFAULT_MTU;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                if (g != gatt) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    setConnectionState(STATE_CONNECTED);
                    // The next stage starts in onMtuChanged.
                    g.requestMtu(REQUESTED_MTU);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    closeLink();
                }
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            handler.post(() -> {
                if (g != gatt) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // A failed exchange keeps the previous MTU; discovery goes on either way.
                    mtu = newMtu;
                }
                setConnectionState(STATE_DISCOVERING_SERVICES);
                g.discoverServices();
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                if (g != gatt) {
                    return;
                }
                BluetoothGattService service = g.getService(SERVICE_UUID);
                BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_CHARACTERISTIC_UUID);
                writeCharacteristic = service == null ? null : service.getCharacteristic(WRITE_CHARACTERISTIC_UUID);
                // A missing service or characteristic, or a failure to enable notifications
                // locally, ends the link instead of continuing.
                if (notify == null || writeCharacteristic == null || !g.setCharacteristicNotification(notify, true)) {
                    disconnect();
                    return;
                }
                setConnectionState(STATE_ENABLING_NOTIFICATIONS);
                BluetoothGattDescriptor config = notify.getDescriptor(CLIENT_CONFIG_DESCRIPTOR_UUID);
                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // onDescriptorWrite continues the sequence once this write completes.
                g.writeDescriptor(config);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> {
                if (g != gatt) {
                    return;
                }
                setConnectionState(STATE_AUTHENTICATING);
                // The link becomes ready only if the authenticator reports success; otherwise it
                // is dropped.
                if (authenticator.isAuthPassed()) {
                    setConnectionState(STATE_READY);
                } else {
                    disconnect();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Copied here on the callback thread, so the posted code keeps these bytes even if the
            // characteristic's value is replaced before it runs.
            byte[] frame = characteristic.getValue().clone();
            handler.post(() -> {
                if (g == gatt && NOTIFY_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                    onFrameReceived(frame);
                }
            });
        }
    };

    @Override
    public void connect(DeviceManagerApi api, BluetoothDevice device) {
        // Only one link at a time: a second connect while a gatt exists is ignored.
        if (gatt != null) {
            return;
        }
        mtu = DEFAULT_MTU;
        authenticator.reset();
        setConnectionState(STATE_CONNECTING);
        // autoConnect false makes a direct attempt; TRANSPORT_LE forces the BLE transport.
        gatt = device.connectGatt(api.getContext(), false, gattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    @Override
    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
            // Closes at once rather than waiting for the disconnect callback; that callback then
            // finds gatt null and is ignored.
            closeLink();
        }
    }

    private void closeLink() {
        // Returns at once when already closed, so STATE_DISCONNECTED is set once per link.
        if (gatt == null) {
            return;
        }
        gatt.close();
        gatt = null;
        writeCharacteristic = null;
        setConnectionState(STATE_DISCONNECTED);
    }

    @Override
    public int getMaxPayloadSize() {
        // Room left in one write after the ATT header and the frame header: with the default MTU
        // of 23 that is 20 minus HEADER_LENGTH, with 247 it is 244 minus HEADER_LENGTH.
        return mtu - ATT_HEADER_LENGTH - HEADER_LENGTH;
    }

    @Override
    protected boolean writeFrame(byte[] frame) {
        // False before discovery has found the write characteristic or after the link closed;
        // otherwise the result of queuing the write.
        if (gatt == null || writeCharacteristic == null) {
            return false;
        }
        writeCharacteristic.setValue(frame);
        return gatt.writeCharacteristic(writeCharacteristic);
    }
}
