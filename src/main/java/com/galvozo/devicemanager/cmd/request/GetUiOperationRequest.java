/*
 * Reads the UI operation level with an empty request under command 62.
 */
package com.galvozo.devicemanager.cmd.request;

/**
 * Asks the device for the UI operation level.
 */
public class GetUiOperationRequest extends GetRequest {

    public GetUiOperationRequest() {
        super((byte) 62);
    }
}
