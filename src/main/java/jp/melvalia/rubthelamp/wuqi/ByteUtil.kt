/*
 * Byte array helpers: joining arrays in order and reading an unsigned 16-bit value in either byte
 * order.
 */
package jp.melvalia.rubthelamp.wuqi

object ByteUtil {

    @JvmStatic
    fun concatAll(first: ByteArray, vararg rest: ByteArray): ByteArray {
        var result = first
        for (part in rest) {
            // Each + builds a new array, so with no rest the first array itself is returned, not a
            // copy.
            result += part
        }
        return result
    }

    /**
     * The unsigned value of the two bytes at offset, big-endian unless littleEndian.
     */
    @JvmStatic
    fun unIntFrom2Bytes(data: ByteArray, offset: Int, littleEndian: Boolean): Int {
        val first = data[offset].toInt() and 0xFF
        val second = data[offset + 1].toInt() and 0xFF
        // Bytes 01 02 give 258 big-endian and 513 little-endian.
        return if (littleEndian) (second shl 8) or first else (first shl 8) or second
    }
}
