/*
 * Deprecated on/off request using command code 50, the same code SpatialAudioModeRequest sends.
 */
package com.galvozo.devicemanager.cmd.request;

@Deprecated
public class SoundEffect3dRequest extends BooleanRequest {

    public SoundEffect3dRequest(boolean on) {
        super((byte) 50, on);
    }
}
