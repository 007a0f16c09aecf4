/*
 * Builds a command-81 request carrying a single mode byte, OFF or ON, which getPayload wraps in a
 * new one-byte array.
 */
package com.galvozo.devicemanager.cmd.request;

import com.galvozo.devicemanager.cmd.Request;

public class SetMultiPointRequest extends Request {

    public static final byte OFF = 0;
    public static final byte ON = 1;

    private final byte mode;

    public SetMultiPointRequest(byte mode) {
        super((byte) 81);
        this.mode = mode;
    }

    @Override
    public byte[] getPayload() {
        return new byte[] { mode };
    }
}
