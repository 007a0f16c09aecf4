/*
 * Returns the payload array itself; onFrameReceived makes a new array per frame, so it is not
 * shared.
 */
package com.galvozo.devicemanager.cmd.response;

import com.galvozo.devicemanager.DeviceCommManager;

/**
 * Decodes a value that is several bytes (serial number, sleep mode).
 */
public class BytesResponseCallable implements DeviceCommManager.ResponseCallable {

    @Override
    public byte[] call(byte[] payload) {
        return payload;
    }
}
