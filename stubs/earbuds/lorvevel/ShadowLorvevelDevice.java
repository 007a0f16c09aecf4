package lorvevel;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in hook for the RACE earbud: Robolectric's BluetoothDevice shadow, which hands each RFCOMM
 * socket the app opens to the LorvevelEarbud attached at that address (the earbud then serves the
 * socket's ShadowBluetoothSocket streams). Use with @Config(shadows = ShadowLorvevelDevice.class).
 */
@Implements(BluetoothDevice.class)
public class ShadowLorvevelDevice extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice mDevice;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
        LorvevelEarbud earbud = LorvevelEarbud.at(mDevice.getAddress());
        if (earbud != null) earbud.serve(socket, uuid);
        return socket;
    }

    /** A GATT link to an attached earbud goes through ShadowLorvevelGatt (add it to @Config shadows). */
    @Implementation
    @Override
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback, int transport) {
        LorvevelEarbud earbud = LorvevelEarbud.at(mDevice.getAddress());
        if (earbud == null) return super.connectGatt(context, autoConnect, callback, transport);
        // autoConnect and transport are ignored here and the link comes up at once; Android uses
        // them to choose a direct or background connect and the link type.
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(mDevice);
        ShadowLorvevelGatt shadow = Shadow.extract(gatt);
        shadow.open(earbud, callback);
        return gatt;
    }
}
