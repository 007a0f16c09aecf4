/*
 * Builds a command-57 request carrying one mode byte, from VOLUME_STEP_LOW (0) to VOLUME_STEP_HIGH
 * (2). getPayload wraps it in a fresh single-byte array with no range check.
 */
package com.galvozo.devicemanager.cmd.request;

import com.galvozo.devicemanager.cmd.Request;

public class SetVolumeStepRequest extends Request {

    public static final byte VOLUME_STEP_LOW = 0;
    public static final byte VOLUME_STEP_STANDARD = 1;
    public static final byte VOLUME_STEP_HIGH = 2;

    private final byte mode;

    public SetVolumeStepRequest(byte mode) {
        super((byte) 57);
        this.mode = mode;
    }

    @Override
    public byte[] getPayload() {
        return new byte[] { mode };
    }
}
