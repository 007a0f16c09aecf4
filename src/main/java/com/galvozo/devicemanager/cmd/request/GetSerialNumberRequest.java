/*
 * Reads the serial number with an empty request under command 3.
 */
package com.galvozo.devicemanager.cmd.request;

/**
 * Asks the device for the serial number.
 */
public class GetSerialNumberRequest extends GetRequest {

    public GetSerialNumberRequest() {
        super((byte) 3);
    }
}
