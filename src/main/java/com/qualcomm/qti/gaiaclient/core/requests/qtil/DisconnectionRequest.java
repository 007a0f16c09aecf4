/*
 * Tells the transport to disconnect and completes straight away, without waiting for the link to
 * close.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/**
 * Closes the GAIA link.
 */
public class DisconnectionRequest extends Request<Void, Void, Void> {

    public DisconnectionRequest() {
        // There is no listener, so onComplete only runs onEnd.
        super(null);
    }

    @Override
    public void run(Context context) {
        GaiaClientService.getTransport().disconnect();
        onComplete(null);
    }

    @Override
    protected void onEnd() {
        // nothing to release
    }
}
