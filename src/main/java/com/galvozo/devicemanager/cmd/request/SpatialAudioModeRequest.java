/*
 * Sends command code 50 with a one-byte payload taken from a SpatialAudioMode, so off, fixed or
 * head tracking can be chosen. The boolean constructor maps true to MODE_FIXED and false to
 * MODE_OFF.
 */
package com.galvozo.devicemanager.cmd.request;

import com.galvozo.devicemanager.cmd.Request;
import com.galvozo.devicemanager.models.SpatialAudioMode;

public final class SpatialAudioModeRequest extends Request {

    private final SpatialAudioMode mode;

    public SpatialAudioModeRequest(SpatialAudioMode mode) {
        super((byte) 50);
        this.mode = mode;
    }

    public SpatialAudioModeRequest(boolean on) {
        this(new SpatialAudioMode(on));
    }

    @Override
    public byte[] getPayload() {
        return new byte[] { mode.getMode() };
    }
}
