/*
 * Static big-endian packing and unpacking of 8, 16 and 32-bit unsigned values, plus bounded
 * sub-array copies and hex text for logs; the 32-bit forms are built from two 16-bit halves.
 */
package com.qualcomm.qti.gaiaclient.core.utils;

/**
 * Reads and writes unsigned numbers in byte arrays; multi-byte numbers are big-endian, as
 * everywhere on the GAIA link.
 */
public final class BytesUtils {

    private BytesUtils() {
    }

    public static void setUINT8(int value, byte[] array, int offset) {
        array[offset] = (byte) value;
    }

    public static void setUINT16(int value, byte[] array, int offset) {
        // Bits above the low 16 are dropped: 0x12345 writes 0x23 then 0x45.
        array[offset] = (byte) (value >> 8);
        array[offset + 1] = (byte) value;
    }

    public static void setUINT32(long value, byte[] array, int offset) {
        setUINT16((int) (value >> 16), array, offset);
        setUINT16((int) value, array, offset + 2);
    }

    public static int getUINT8(byte value) {
        return value & 0xFF;
    }

    public static int getUINT16(byte[] array, int offset) {
        return (getUINT8(array[offset]) << 8) | getUINT8(array[offset + 1]);
    }

    public static long getUINT32(byte[] array, int offset) {
        // The cast to long before shifting keeps a set top bit from turning the result negative:
        // FF FF 00 00 gives 4294901760.
        return ((long) getUINT16(array, offset) << 16) | getUINT16(array, offset + 2);
    }

    /**
     * The bytes from offset to the end; an offset at or past the end gives an empty array.
     */
    public static byte[] getSubArray(byte[] array, int offset) {
        return getSubArray(array, offset, array.length - offset);
    }

    public static byte[] getSubArray(byte[] array, int offset, int length) {
        // Length is clamped to what remains: a 5-byte array with offset 3 and length 10 gives 2
        // bytes; offset 7 gives 0 bytes, and the copy start is clamped to 5 so arraycopy does not
        // throw.
        byte[] result = new byte[Math.max(0, Math.min(length, array.length - offset))];
        System.arraycopy(array, Math.min(offset, array.length), result, 0, result.length);
        return result;
    }

    public static String getHexadecimalStringFromInt(int value) {
        // At least four digits and never cut short: 0x1F gives 001F, 0x12345 gives 12345.
        return String.format("%04X", value);
    }

    public static String getHexadecimalStringFromBytes(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X ", b & 0xFF));
        }
        // trim drops the last separator, so {0x0A, 0xFF} gives 0A FF and an empty array gives an
        // empty string.
        return builder.toString().trim();
    }
}
