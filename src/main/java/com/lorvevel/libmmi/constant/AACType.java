/*
 * Maps a stored short to CBR (0) or VBR (1) by linear search; any other value, including UNKNOWN's
 * own -1, yields UNKNOWN, named "Unknown".
 */
package com.lorvevel.libmmi.constant;

/** AAC bit-rate mode stored in NV. */
public enum AACType {
    CBR((short) 0, "CBR"), VBR((short) 1, "VBR"), UNKNOWN((short) -1, "Unknown");

    private final short mValue;
    private final String mName;

    AACType(short value, String name) {
        mValue = value;
        mName = name;
    }

    public static AACType getAACType(short value) {
        for (AACType t : values()) if (t.mValue == value) return t;
        return UNKNOWN;
    }

    public final String getName() { return mName; }
}
