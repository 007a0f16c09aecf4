/*
 * A ConnectionRequest with a null address and no listener, so it always takes the reconnect
 * branch.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

/**
 * Opens the GAIA link again to the last device.
 */
public class ReconnectionRequest extends ConnectionRequest {

    public ReconnectionRequest() {
        super(null, null);
    }
}
