/*
 * Reads the first four payload bytes as a little-endian int, so 03 02 01 00 gives 0x00010203;
 * fewer than four bytes throws.
 */
package com.galvozo.devicemanager.cmd.response;

import com.galvozo.devicemanager.DeviceCommManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Decodes a 32-bit value sent little-endian (the firmware version, 0x00MMmmpp).
 */
public class IntResponseCallable implements DeviceCommManager.ResponseCallable {

    @Override
    public Integer call(byte[] payload) {
        return ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }
}
