/*
 * Asks the transport to connect to the address, or to reconnect when the address is null. The
 * status the transport hands back decides how the request ends: null completes it, and anything
 * else is its error.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

import java.util.function.Consumer;

/**
 * Opens the GAIA link to the device of the address (without an address, to the last device
 * again); completes once the link is up.
 */
public class ConnectionRequest extends Request<Void, Void, BluetoothStatus> {

    private final String address;

    public ConnectionRequest(String address, RequestListener<Void, Void, BluetoothStatus> listener) {
        super(listener);
        this.address = address;
    }

    @Override
    public void run(Context context) {
        // A null BluetoothStatus means success, and any other status reaches the listener's
        // onError unchanged.
        Consumer<BluetoothStatus> result = status -> {
            if (status == null) {
                onComplete(null);
            } else {
                onError(status);
            }
        };
        // ReconnectionRequest depends on this branch, since it passes a null address.
        if (address == null) {
            GaiaClientService.getTransport().reconnect(result);
        } else {
            GaiaClientService.getTransport().connect(address, result);
        }
    }

    @Override
    protected void onEnd() {
        // nothing to release
    }
}
