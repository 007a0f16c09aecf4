/*
 * Reads the battery state of both earbuds and the case with command 2.
 */
package com.galvozo.devicemanager.cmd.request;

/**
 * Asks the device for the battery level and charging state of both earbuds and the case.
 */
public class GetDevicePowerRequest extends GetRequest {

    public GetDevicePowerRequest() {
        super((byte) 2);
    }
}
