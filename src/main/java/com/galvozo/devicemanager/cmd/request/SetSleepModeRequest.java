/*
 * Builds a command-67 request whose payload is the caller's byte array, returned as is. Unlike the
 * one-byte requests, the constant sleep levels are not wrapped here, so a caller puts one into an
 * array itself.
 */
package com.galvozo.devicemanager.cmd.request;

import com.galvozo.devicemanager.cmd.Request;

public class SetSleepModeRequest extends Request {

    public static final byte SLEEP_MODE_OFF = 0;
    public static final byte SLEEP_MODE_MIN_15 = 1;
    public static final byte SLEEP_MODE_MIN_30 = 2;
    public static final byte SLEEP_MODE_MIN_45 = 3;
    public static final byte SLEEP_MODE_MIN_60 = 4;

    private final byte[] mode;

    public SetSleepModeRequest(byte[] mode) {
        super((byte) 67);
        this.mode = mode;
    }

    @Override
    public byte[] getPayload() {
        return mode;
    }
}
