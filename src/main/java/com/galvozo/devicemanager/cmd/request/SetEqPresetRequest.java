/*
 * Sends the chosen EQ preset under command 71, passing the caller's byte unchanged as the whole
 * payload, with no range check.
 */
package com.galvozo.devicemanager.cmd.request;

import com.galvozo.devicemanager.cmd.Request;

/**
 * Chooses the EQ preset by its number. The payload is the single mode byte.
 */
public class SetEqPresetRequest extends Request {

    private final byte mode;

    public SetEqPresetRequest(byte mode) {
        super((byte) 71);
        this.mode = mode;
    }

    @Override
    public byte[] getPayload() {
        return new byte[] { mode };
    }
}
