/*
 * Decodes a one-byte setting as the payload's first byte, ignoring any bytes after it.
 */
package com.galvozo.devicemanager.cmd.response;

import com.galvozo.devicemanager.DeviceCommManager;

/**
 * Decodes a single byte setting.
 */
public class ByteResponseCallable implements DeviceCommManager.ResponseCallable {

    @Override
    public Byte call(byte[] payload) {
        return payload[0];
    }
}
