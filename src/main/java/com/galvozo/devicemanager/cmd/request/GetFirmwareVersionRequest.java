/*
 * Reads the firmware version with an empty request under command 1.
 */
package com.galvozo.devicemanager.cmd.request;

/**
 * Asks the device for the firmware version.
 */
public class GetFirmwareVersionRequest extends GetRequest {

    public GetFirmwareVersionRequest() {
        super((byte) 1);
    }
}
