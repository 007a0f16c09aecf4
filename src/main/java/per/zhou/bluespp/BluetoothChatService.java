/*
 * Hands SppChatService a static two-entry UUID array that all instances share by reference. A
 * setter therefore changes the UUID used by the next connect of every instance, even ones already
 * built. A malformed string throws and leaves the entry unchanged.
 */
package per.zhou.bluespp;

import android.os.Handler;

import java.util.UUID;

/** The main (upgrade) RFCOMM channel of BluetoothSpp; its UUIDs are set by BluetoothSpp.setUUID. */
public class BluetoothChatService extends SppChatService {
    /** Secure, insecure. */
    private static final UUID[] UUIDS = {SPP_UUID, SPP_UUID};

    public BluetoothChatService(Handler handler) {
        super(handler, UUIDS);
    }

    public static void setSecureUuid(String uuid) {
        UUIDS[0] = UUID.fromString(uuid);
    }

    public static void setInsecureUuid(String uuid) {
        UUIDS[1] = UUID.fromString(uuid);
    }
}
