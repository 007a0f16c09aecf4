/*
 * Reads the EQ preset with an empty request under command 70.
 */
package com.galvozo.devicemanager.cmd.request;

/**
 * Asks the device for the EQ preset.
 */
public class GetEqPresetRequest extends GetRequest {

    public GetEqPresetRequest() {
        super((byte) 70);
    }
}
