/*
 * Reads the multipoint mode with an empty request under command 80.
 */
package com.galvozo.devicemanager.cmd.request;

/**
 * Asks the device for the multipoint mode.
 */
public class GetMultiPointRequest extends GetRequest {

    public GetMultiPointRequest() {
        super((byte) 80);
    }
}
