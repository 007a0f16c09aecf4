/*
 * Builds the 0xA0 request that announces a firmware image to the device. The version and size are
 * fixed at construction and packed into an eight-byte payload on each getPayload call.
 */
package com.galvozo.fota.cmd.request;

import com.galvozo.devicemanager.cmd.Request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Announces an image (0xA0): [firmware version][image size], 4 bytes each, little-endian.
 */
public class OtaInfoRequest extends Request {

    private final int firmwareVersion;
    private final int imageSize;

    public OtaInfoRequest(int firmwareVersion, int imageSize) {
        super((byte) 0xA0);
        this.firmwareVersion = firmwareVersion;
        this.imageSize = imageSize;
    }

    @Override
    public byte[] getPayload() {
        // Version goes first, then size, each with its lowest byte first, so a version of
        // 0x01020304 is sent as 04 03 02 01.
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(firmwareVersion).putInt(imageSize).array();
    }
}
