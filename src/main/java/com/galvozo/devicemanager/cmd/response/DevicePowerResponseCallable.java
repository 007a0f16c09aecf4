/*
 * Decodes a power response by passing the payload to DevicePower.fromBytes, which reads two bytes
 * each at offsets 0, 2 and 4.
 */
package com.galvozo.devicemanager.cmd.response;

import com.galvozo.devicemanager.DeviceCommManager;
import com.galvozo.devicemanager.models.DevicePower;

/**
 * Decodes the battery state of both earbuds and the case.
 */
public class DevicePowerResponseCallable implements DeviceCommManager.ResponseCallable {

    @Override
    public DevicePower call(byte[] payload) {
        return DevicePower.fromBytes(payload);
    }
}
