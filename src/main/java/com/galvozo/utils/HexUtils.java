/*
 * Formats byte arrays as continuous upper-case hex strings.
 */
package com.galvozo.utils;

public final class HexUtils {

    private HexUtils() {
    }

    /**
     * Two upper-case hex digits a byte, with no separator: {0x0A, 0xFF} gives "0AFF".
     */
    public static String bytesToHex(byte[] bytes) {
        // Sized for exactly two characters per byte, so the builder never grows.
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // %02X prints a byte as unsigned, so -1 becomes "FF".
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
