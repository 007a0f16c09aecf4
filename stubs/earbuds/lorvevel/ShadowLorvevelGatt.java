package lorvevel;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in hook for the RACE earbud over GATT: the BluetoothGatt shadow of a link that
 * ShadowLorvevelDevice.connectGatt opened to a LorvevelEarbud. It offers the earbud's RACE service
 * (TX written by the app, RX notified to it), answers discovery, MTU, priority and descriptor
 * requests at once, hands TX writes to the earbud and notifies its answers on RX. Callbacks come
 * from a thread of their own, as from the Bluetooth stack. Use together with ShadowLorvevelDevice.
 */
@Implements(BluetoothGatt.class)
public class ShadowLorvevelGatt extends ShadowBluetoothGatt {
    /** The earbud's GATT service and characteristics (the SDK's UuidTable defaults). */
    public static final UUID SERVICE = UUID.fromString("6c6f7276-0000-1000-8000-00000000b000");
    public static final UUID TX = UUID.fromString("6c6f7276-0000-1000-8000-00000000b001");
    public static final UUID RX = UUID.fromString("6c6f7276-0000-1000-8000-00000000b002");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    @RealObject
    private BluetoothGatt mGatt;
    private BluetoothGattService mService;
    private BluetoothGattCharacteristic mRx;
    private PipedOutputStream mToEarbud;
    private LorvevelEarbud mEarbud;

    /** Joins this link to the earbud and reports it connected. */
    final void open(LorvevelEarbud earbud, BluetoothGattCallback callback) {
        setGattCallback(callback);
        mEarbud = earbud;
        mService = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        mService.addCharacteristic(new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        mRx = new BluetoothGattCharacteristic(RX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        mRx.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        mService.addCharacteristic(mRx);
        try {
            mToEarbud = new PipedOutputStream();
            PipedInputStream fromApp = new PipedInputStream(mToEarbud, 1 << 16);
            earbud.serve(fromApp, new OutputStream() {
                @Override
                public void write(int b) {
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                @SuppressWarnings("deprecation")
                public void write(byte[] b, int off, int len) {
                    byte[] value = java.util.Arrays.copyOfRange(b, off, off + len);
                    later(() -> {
                        synchronized (mRx) {
                            mRx.setValue(value);
                            getGattCallback().onCharacteristicChanged(mGatt, mRx);
                        }
                    });
                }
            });
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        later(() -> getGattCallback().onConnectionStateChange(mGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    /** Callbacks go out in order, one at a time, from the stand-in's own thread. */
    private final ExecutorService mCallbacks = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "LorvevelGatt");
        t.setDaemon(true);
        return t;
    });

    private void later(Runnable r) {
        mCallbacks.execute(r);
    }

    @Implementation
    @Override
    protected boolean connect() {
        // Returns true at once without reconnecting or calling back, unlike Android, which tries
        // to reconnect to the device and reports the outcome through onConnectionStateChange.
        return true;
    }

    @Implementation
    @Override
    protected void disconnect() {
        if (mEarbud != null) mEarbud.disconnect();
        mEarbud = null;
        later(() -> getGattCallback().onConnectionStateChange(mGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
    }

    @Implementation
    @Override
    protected boolean discoverServices() {
        later(() -> getGattCallback().onServicesDiscovered(mGatt, BluetoothGatt.GATT_SUCCESS));
        return true;
    }

    @Implementation
    @Override
    protected List<BluetoothGattService> getServices() {
        return mService == null ? Collections.emptyList() : Collections.singletonList(mService);
    }

    @Implementation
    @Override
    protected BluetoothGattService getService(UUID uuid) {
        return mService != null && mService.getUuid().equals(uuid) ? mService : null;
    }

    @Implementation
    @Override
    protected boolean requestMtu(int mtu) {
        // Reports the requested MTU as granted, where Android reports the value negotiated with
        // the device, which can be smaller.
        later(() -> getGattCallback().onMtuChanged(mGatt, mtu, BluetoothGatt.GATT_SUCCESS));
        return true;
    }

    @Implementation
    @Override
    protected boolean requestConnectionPriority(int priority) {
        // The priority is ignored; Android passes it on to change the connection interval.
        return true;
    }

    @Implementation
    @Override
    protected boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        // Ignores the call: RX answers are always notified, while Android delivers notifications
        // for a characteristic only after they are enabled for it.
        return true;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        later(() -> getGattCallback().onDescriptorWrite(mGatt, descriptor, BluetoothGatt.GATT_SUCCESS));
        return true;
    }

    @Implementation
    @Override
    @SuppressWarnings("deprecation")
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Any characteristic's value goes to the earbud whatever its UUID or write type, where
        // Android writes to the characteristic given.
        byte[] value = characteristic.getValue();
        try {
            mToEarbud.write(value);
            mToEarbud.flush();
        } catch (IOException | NullPointerException e) {
            return false;
        }
        later(() -> getGattCallback().onCharacteristicWrite(mGatt, characteristic, BluetoothGatt.GATT_SUCCESS));
        return true;
    }
}
