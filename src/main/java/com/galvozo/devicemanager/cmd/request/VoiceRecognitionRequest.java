/*
 * Enable or disable request using command code 52 through BooleanRequest.
 */
package com.galvozo.devicemanager.cmd.request;

public final class VoiceRecognitionRequest extends BooleanRequest {

    public VoiceRecognitionRequest(boolean enable) {
        super((byte) 52, enable);
    }
}
