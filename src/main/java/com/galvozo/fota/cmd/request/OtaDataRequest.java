/*
 * Builds one image packet: the packet's start offset, then length bytes read from the image at
 * that same offset, so one value serves both.
 */
package com.galvozo.fota.cmd.request;

import com.galvozo.devicemanager.cmd.Request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One packet of the image (0xA2): [offset in the image, 4 bytes little-endian][data].
 */
public class OtaDataRequest extends Request {

    public static final int OFFSET_LENGTH = 4;

    private final int offset;
    private final byte[] image;
    private final int length;

    public OtaDataRequest(int offset, byte[] image, int length) {
        super((byte) 0xA2);
        this.offset = offset;
        this.image = image;
        this.length = length;
    }

    @Override
    public byte[] getPayload() {
        // Built on each call: offset 480 with length 240 gives 244 bytes, E0 01 00 00 then image
        // bytes 480 to 719; offset plus length past the image end makes put throw.
        return ByteBuffer.allocate(OFFSET_LENGTH + length).order(ByteOrder.LITTLE_ENDIAN).putInt(offset).put(image, offset, length).array();
    }
}
