/*
 * Maps a codec byte to a constant by linear search. VENDOR's 0xFF is stored as byte -1, so a
 * received 0xFF matches it, while 1 finds nothing and yields UNKNOWN.
 */
package com.lorvevel.libmmi.constant;

/** A2DP codec of the running stream, by its wire value. */
public enum CodecType {
    SBC((byte) 0, "SBC"), AAC((byte) 2, "AAC"), VENDOR((byte) 0xFF, "Vendor"), UNKNOWN((byte) -2, "Unknown");

    private final byte mValue;
    private final String mName;

    CodecType(byte value, String name) {
        mValue = value;
        mName = name;
    }

    public static CodecType getCodecType(byte value) {
        for (CodecType t : values()) if (t.mValue == value) return t;
        return UNKNOWN;
    }

    public final String getName() { return mName; }
}
