package earbuds.lorvevel;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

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
}
