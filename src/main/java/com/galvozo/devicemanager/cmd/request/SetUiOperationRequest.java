/*
 * Builds a command-63 request with a one-byte payload holding the mode, passed through unchecked.
 * The values do not rise with the level: HIGH is 1, STANDARD is 2 and LOW is 3.
 */
package com.galvozo.devicemanager.cmd.request;

import com.galvozo.devicemanager.cmd.Request;

public class SetUiOperationRequest extends Request {

    public static final byte UI_OPERATION_OFF = 0;
    public static final byte UI_OPERATION_HIGH = 1;
    public static final byte UI_OPERATION_STANDARD = 2;
    public static final byte UI_OPERATION_LOW = 3;

    private final byte mode;

    public SetUiOperationRequest(byte mode) {
        super((byte) 63);
        this.mode = mode;
    }

    @Override
    public byte[] getPayload() {
        return new byte[] { mode };
    }
}
