/*
 * Reads the voice prompt language with an empty request under command 60.
 */
package com.galvozo.devicemanager.cmd.request;

/**
 * Asks the device for the voice prompt language.
 */
public class GetVoicePromptRequest extends GetRequest {

    public GetVoicePromptRequest() {
        super((byte) 60);
    }
}
