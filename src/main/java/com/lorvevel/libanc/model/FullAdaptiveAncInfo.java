/*
 * Wraps the six setting bytes of a full adaptive ANC answer or request, and reads each by a fixed
 * index.
 */
package com.lorvevel.libanc.model;

/** Full adaptive ANC settings as the device reports them. */
public class FullAdaptiveAncInfo {
    private final byte[] mRaw;

    /** [mode, power saving, active rate, passive rate, freeze (engineering) mode, coefficient update time]. */
    public FullAdaptiveAncInfo(byte[] raw) {
        // Arrays of six or more bytes are kept as given, and any extra bytes are ignored. Shorter
        // ones are copied and zero-filled, so [3, 1] reads as mode 3, power saving 1 and 0 for the
        // rest.
        mRaw = raw.length >= 6 ? raw : java.util.Arrays.copyOf(raw, 6);
    }

    public byte getMode() { return mRaw[0]; }
    public byte getPowerSavingMode() { return mRaw[1]; }
    public byte getActiveRate() { return mRaw[2]; }
    public byte getPassiveRate() { return mRaw[3]; }
    public byte getFreezeEngineeringMode() { return mRaw[4]; }
    public byte getCoefficientUpdateTime() { return mRaw[5]; }
}
