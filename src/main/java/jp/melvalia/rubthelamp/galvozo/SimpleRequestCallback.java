/*
 * Request callback whose timeout handler is a no-op, so implementers need only handle the other
 * callbacks.
 */
package jp.melvalia.rubthelamp.galvozo;

import com.galvozo.devicemanager.DeviceCommManager;
import com.galvozo.devicemanager.cmd.Request;

public interface SimpleRequestCallback extends DeviceCommManager.RequestCallback {

    @Override
    default void onTimeout(Request request) {
    }
}
