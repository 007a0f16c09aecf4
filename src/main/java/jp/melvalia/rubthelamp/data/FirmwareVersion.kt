/*
 * Parses and compares device firmware versions from two formats: a four-hex-digit code or a dotted
 * decimal string. Both parsers return null on malformed input and keep the input as rawString.
 * Comparison treats an all-zero version as invalid and never ranks it above or below another.
 */
package jp.melvalia.rubthelamp.data

data class FirmwareVersion(
    val major: Int = 0,
    val minor: Int = 0,
    val maintenance: Int = 0,
    val rawString: String = "",
) {
    companion object {
        val NONE = FirmwareVersion(0, 0, 0, "")

        // firmware version for Rub the lamp
        fun from(version: String): FirmwareVersion? {
            if (version.length != 4) {
                return null
            }

            // Two hex digits for major, then one each, so "1A23" gives 26, 2, 3.
            val major = version.substring(0, 2).toIntOrNull(16) ?: return null
            val minor = version.substring(2, 3).toIntOrNull(16) ?: return null
            val maintenance = version.substring(3, 4).toIntOrNull(16) ?: return null

            return FirmwareVersion(major, minor, maintenance, version)
        }

        fun fromString(version: String): FirmwareVersion? {
            // Requires exactly three dot-separated decimal parts, such as "1.2.3".
            val versions = version.split(".")
            if (versions.size != 3) {
                return null
            }

            val major = versions[0].toIntOrNull() ?: return null
            val minor = versions[1].toIntOrNull() ?: return null
            val maintenance = versions[2].toIntOrNull() ?: return null

            return FirmwareVersion(major, minor, maintenance, version)
        }
    }

    private var isValid = false

    /**
     * Drops rawString, so "0A23" prints as 10.2.3.
     */
    override fun toString() = listOf(major, minor, maintenance).joinToString(".")

    fun setValid(isValid: Boolean) {
        this.isValid = isValid
    }

    fun isValid(): Boolean {
        return major != 0 || minor != 0 || maintenance != 0
    }

    /**
     * Compares major, then minor, then maintenance; equal versions return false.
     */
    fun isGreaterThan(comp: FirmwareVersion): Boolean {
        if (isValid() && comp.isValid()) {
            if (major > comp.major) return true
            if (major == comp.major) {
                if (minor > comp.minor) return true
                if (minor == comp.minor && maintenance > comp.maintenance) return true
            }
        }
        return false
    }
}
