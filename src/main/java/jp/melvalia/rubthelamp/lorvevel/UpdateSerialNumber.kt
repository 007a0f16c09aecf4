/*
 * Stores the given serial number in the shared static device info.
 */
package jp.melvalia.rubthelamp.lorvevel

import jp.melvalia.rubthelamp.data.DeviceModel

fun updateSerialNumber(serialNum: String) {
    DeviceModel.staticInfo.serialNumber.update(serialNum)
}
