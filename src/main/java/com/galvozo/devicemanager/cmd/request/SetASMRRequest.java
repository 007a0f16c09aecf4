/*
 * Sends the ASMR mode under command 59, passing whatever mode byte the caller gives unchanged, so
 * values other than 0 and 1 are not rejected.
 */
package com.galvozo.devicemanager.cmd.request;

import com.galvozo.devicemanager.cmd.Request;

/**
 * Turns ASMR mode on (1) or off (0). The payload is the single mode byte.
 */
public class SetASMRRequest extends Request {

    private final byte mode;

    public SetASMRRequest(byte mode) {
        super((byte) 59);
        this.mode = mode;
    }

    @Override
    public byte[] getPayload() {
        return new byte[] { mode };
    }
}
