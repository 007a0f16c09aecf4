/*
 * Formats a Bluetooth address byte array as colon-separated upper-case hex.
 */
package com.galvozo.utils;

public final class BluetoothUtils {

    private BluetoothUtils() {
    }

    /**
     * Formats six bytes, in the order given, as an address such as "00:1A:7D:DA:71:13".
     */
    public static String getAddressStringFromByte(byte[] address) {
        StringBuilder sb = new StringBuilder();
        // Every byte of the array is joined, whatever its length, and a colon goes before each
        // byte but the first.
        for (int i = 0; i < address.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            // A byte formatted with %02X prints as unsigned, so (byte) 0xDA gives "DA" and not a
            // negative number.
            sb.append(String.format("%02X", address[i]));
        }
        return sb.toString();
    }
}
