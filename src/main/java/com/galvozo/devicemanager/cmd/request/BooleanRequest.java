/*
 * Encodes an on/off flag for any command as a one-byte payload, 1 for on and 0 for off.
 */
package com.galvozo.devicemanager.cmd.request;

import com.galvozo.devicemanager.cmd.Request;

/**
 * Sends a flag as one byte: 1 for on, 0 for off.
 */
public class BooleanRequest extends Request {

    private final boolean on;

    public BooleanRequest(byte command, boolean on) {
        super(command);
        this.on = on;
    }

    @Override
    public byte[] getPayload() {
        return new byte[] { (byte) (on ? 1 : 0) };
    }
}
