package jp.melvalia.rubthelamp.lorvevel

import jp.melvalia.rubthelamp.data.DeviceModel
import jp.melvalia.rubthelamp.data.FirmwareVersion

/**
 * Needs at least four elements; for ["1","2","x","3"] the result is "1.2.3".
 */
fun applyFirmwareVersion(versionArray: List<String>) {
    // Element 2 is not part of the displayed version string.
    val versionString = "${versionArray[0]}.${versionArray[1]}.${versionArray[3]}"

    val currentVersion = FirmwareVersion(
        rawString = versionString
    )

    DeviceModel.staticInfo.applicationVersion.update(currentVersion)
}
