/*
 * Gives SppChatService its own static secure/insecure UUID array, separate from the main
 * channel's. Instances hold the array itself, so a setter changes what the next connect of any
 * existing instance uses. A malformed string throws without changing the entry.
 */
package per.zhou.bluespp;

import android.os.Handler;

import java.util.UUID;

/** The custom-command RFCOMM channel of BluetoothSpp, with UUIDs of its own. */
public class BluetoothChatServiceCustom extends SppChatService {
    /** Secure, insecure. */
    private static final UUID[] UUIDS = {SPP_UUID, SPP_UUID};

    public BluetoothChatServiceCustom(Handler handler) {
        super(handler, UUIDS);
    }

    public static void setSecureUuid(String uuid) {
        UUIDS[0] = UUID.fromString(uuid);
    }

    public static void setInsecureUuid(String uuid) {
        UUIDS[1] = UUID.fromString(uuid);
    }
}
