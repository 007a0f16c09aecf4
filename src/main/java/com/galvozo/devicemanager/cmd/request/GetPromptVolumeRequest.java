/*
 * Reads the prompt volume with an empty request under command 69.
 */
package com.galvozo.devicemanager.cmd.request;

/**
 * Asks the device for the prompt volume.
 */
public class GetPromptVolumeRequest extends GetRequest {

    public GetPromptVolumeRequest() {
        super((byte) 69);
    }
}
