/*
 * Writes the serial number to static info, exactly as updateSerialNumber does.
 */
package jp.melvalia.rubthelamp.lorvevel

import jp.melvalia.rubthelamp.data.DeviceModel

fun updateSerialNumberCopy(serialNum: String) {
    DeviceModel.staticInfo.serialNumber.update(serialNum)
}
