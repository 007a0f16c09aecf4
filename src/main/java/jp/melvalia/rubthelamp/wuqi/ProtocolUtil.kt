/*
 * Formats raw bytes as hex text for logs.
 */
package jp.melvalia.rubthelamp.wuqi

object ProtocolUtil {

    /**
     * Upper-case hex of the bytes, e.g. "0A1B", or "0A 1B" with withSpace.
     */
    fun byteFormatString(data: ByteArray, withSpace: Boolean): String {
        // Masking with 0xFF prints a byte such as -1 as FF rather than as a negative number.
        return data.joinToString(if (withSpace) " " else "") { String.format("%02X", it.toInt() and 0xFF) }
    }

    /**
     * Puts the separator after every two characters, e.g. "0A1B2C" gives "0A 1B 2C".
     */
    fun insertSpace(text: String, separator: String): String {
        // An odd last character stays alone, e.g. "0A1" gives "0A 1".
        return text.chunked(2).joinToString(separator)
    }
}
