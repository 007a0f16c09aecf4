/*
 * Reads the guidance volume with an empty request under command 72.
 */
package com.galvozo.devicemanager.cmd.request;

/**
 * Asks the device for the guidance volume.
 */
public class GetGuidanceVolumeRequest extends GetRequest {

    public GetGuidanceVolumeRequest() {
        super((byte) 72);
    }
}
