/*
 * Builds a command-61 request whose payload is one mode byte: ENGLISH 0, JAPANESE 1 or OFF 2. The
 * byte is copied into a new array on each call.
 */
package com.galvozo.devicemanager.cmd.request;

import com.galvozo.devicemanager.cmd.Request;

public class SetVoicePromptRequest extends Request {

    public static final byte ENGLISH = 0;
    public static final byte JAPANESE = 1;
    public static final byte OFF = 2;

    private final byte mode;

    public SetVoicePromptRequest(byte mode) {
        super((byte) 61);
        this.mode = mode;
    }

    @Override
    public byte[] getPayload() {
        return new byte[] { mode };
    }
}
