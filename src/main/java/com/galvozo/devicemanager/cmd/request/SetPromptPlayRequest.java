/*
 * Builds a command-68 request whose payload is the caller's byte array, returned as the same
 * reference with no copy or check.
 */
package com.galvozo.devicemanager.cmd.request;

import com.galvozo.devicemanager.cmd.Request;

public class SetPromptPlayRequest extends Request {

    private final byte[] prompt;

    public SetPromptPlayRequest(byte[] prompt) {
        super((byte) 68);
        this.prompt = prompt;
    }

    @Override
    public byte[] getPayload() {
        return prompt;
    }
}
