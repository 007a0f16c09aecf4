/*
 * Shared base of the read requests: each subclass fixes only its command byte, and the frame goes
 * out with a zero-length payload.
 */
package com.galvozo.devicemanager.cmd.request;

import com.galvozo.devicemanager.cmd.Request;

/**
 * Base of the requests that read a value: they carry no payload, and the device answers with the
 * value under the same command byte.
 */
public abstract class GetRequest extends Request {

    public GetRequest(byte command) {
        super(command);
    }

    @Override
    public byte[] getPayload() {
        // A new empty array each call, so the frame length bytes are both zero.
        return new byte[0];
    }
}
