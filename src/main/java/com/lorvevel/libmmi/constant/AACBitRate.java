/*
 * Maps an NV bit rate in bits per second to a constant by linear search, with UNKNOWN when nothing
 * matches; getName gives 192000 as "192kbps" and UNKNOWN as "Unknown".
 */
package com.lorvevel.libmmi.constant;

/** AAC bit rate stored in NV (bits per second). */
public enum AACBitRate {
    BR_128K(128000L), BR_192K(192000L), BR_256K(256000L), BR_320K(320000L), UNKNOWN(-1L);

    private final long mValue;

    AACBitRate(long value) {
        mValue = value;
    }

    public static AACBitRate getAACBitRate(long value) {
        for (AACBitRate r : values()) if (r.mValue == value) return r;
        return UNKNOWN;
    }

    public final String getName() { return mValue < 0 ? "Unknown" : (mValue / 1000) + "kbps"; }
}
