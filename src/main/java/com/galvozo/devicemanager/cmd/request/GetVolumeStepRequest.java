/*
 * Reads the volume step pattern with an empty request under command 56.
 */
package com.galvozo.devicemanager.cmd.request;

/**
 * Asks the device for the volume step pattern.
 */
public class GetVolumeStepRequest extends GetRequest {

    public GetVolumeStepRequest() {
        super((byte) 56);
    }
}
