/*
 * Reads capability flags from the first byte of the raw array. A null array becomes empty, so
 * every query then returns false instead of throwing.
 */
package com.lorvevel.sdk.api.message;

/** Audio features the device reports; byte 0 is a bit mask: bit0 ANC sync mode, bit1 HA, bit2 PSAP, bit3 vivid pass-through. */
public class LorvevelFeatureCapabilities {
    private final byte[] mRaw;

    public LorvevelFeatureCapabilities(byte[] raw) {
        mRaw = raw == null ? new byte[0] : raw;
    }

    private boolean bit(int n) {
        // Example: raw[0] = 0x05 sets bits 0 and 2, so ANC sync and PSAP report true while HA and
        // vivid pass-through report false.
        return mRaw.length > 0 && (mRaw[0] & (1 << n)) != 0;
    }

    public boolean isAncSyncModeSupport() { return bit(0); }
    public boolean isHaSupport() { return bit(1); }
    public boolean isPsapSupport() { return bit(2); }
    public boolean isVividPtSupport() { return bit(3); }
    public byte[] getRaw() { return mRaw; }
}
