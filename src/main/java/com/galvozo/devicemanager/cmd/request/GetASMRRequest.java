/*
 * Reads the ASMR mode with an empty request under command 58.
 */
package com.galvozo.devicemanager.cmd.request;

/**
 * Asks the device for the ASMR mode.
 */
public class GetASMRRequest extends GetRequest {

    public GetASMRRequest() {
        super((byte) 58);
    }
}
