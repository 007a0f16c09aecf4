/*
 * Builds a request with command code 73 whose payload is one byte holding the chosen mode: SMALL,
 * MEDIUM, LARGE or OFF.
 */
package com.galvozo.devicemanager.cmd.request;

import com.galvozo.devicemanager.cmd.Request;

public class SetGuidanceVolumeRequest extends Request {

    public static final byte SMALL = 0;
    public static final byte MEDIUM = 1;
    public static final byte LARGE = 2;
    public static final byte OFF = 3;

    private final byte mode;

    public SetGuidanceVolumeRequest(byte mode) {
        super((byte) 73);
        this.mode = mode;
    }

    @Override
    public byte[] getPayload() {
        // A fresh one-byte array is returned on each call, and the mode is not range-checked.
        return new byte[] { mode };
    }
}
