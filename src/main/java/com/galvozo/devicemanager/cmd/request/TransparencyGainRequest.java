/*
 * Deprecated request sending command code 49 with a single gain byte as its payload, copied into a
 * new array on every call.
 */
package com.galvozo.devicemanager.cmd.request;

import com.galvozo.devicemanager.cmd.Request;

@Deprecated
public class TransparencyGainRequest extends Request {

    private byte gain;

    public TransparencyGainRequest(byte gain) {
        super((byte) 49);
        this.gain = gain;
    }

    @Override
    public byte[] getPayload() {
        return new byte[] { gain };
    }
}
