/*
 * Turns the device's answer to the 0xA0 info request into an OtaInfo holding whether an update is
 * allowed and the version the device runs now.
 */
package com.galvozo.fota.cmd.response;

import com.galvozo.devicemanager.DeviceCommManager;
import com.galvozo.fota.OtaInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Decodes the OTA info response (0xA0): [allowed: 1 = yes][current version, 4 bytes little-endian].
 */
public class OtaInfoResponseCallable implements DeviceCommManager.ResponseCallable {

    @Override
    public OtaInfo call(byte[] payload) {
        // Only a first byte of exactly 1 means allowed. The version is read from bytes 1 to 4, so
        // a payload shorter than five bytes throws.
        return new OtaInfo(payload[0] == 1, ByteBuffer.wrap(payload, 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
    }
}
