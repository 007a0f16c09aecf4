/*
 * Extracts the raw string form of a firmware version.
 */
package jp.melvalia.kh.khflutter

import jp.melvalia.rubthelamp.data.FirmwareVersion

internal object FirmwareRawString : (FirmwareVersion) -> String by FirmwareVersion::rawString
