package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/**
 * Opens the GAIA link again to the last device.
 */
public class ReconnectionRequest extends Request<Void, Void, BluetoothStatus> {

    public ReconnectionRequest() {
        super(null);
    }

    @Override
    public void run(Context context) {
        GaiaClientService.getTransport().reconnect(status -> {
            if (status == null) {
                onComplete(null);
            } else {
                onError(status);
            }
        });
    }

    @Override
    protected void onEnd() {
        // nothing to release
    }
}
