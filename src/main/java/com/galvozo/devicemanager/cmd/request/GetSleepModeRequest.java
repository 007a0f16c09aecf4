/*
 * Reads the sleep mode settings with an empty request under command 66.
 */
package com.galvozo.devicemanager.cmd.request;

/**
 * Asks the device for the sleep mode [mode, time, volume].
 */
public class GetSleepModeRequest extends GetRequest {

    public GetSleepModeRequest() {
        super((byte) 66);
    }
}
