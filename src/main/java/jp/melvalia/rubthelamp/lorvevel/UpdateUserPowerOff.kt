/*
 * Stores a byte as the user power-off flag: 1 gives true, while 0 or 2 give false.
 */
package jp.melvalia.rubthelamp.lorvevel

import jp.melvalia.rubthelamp.data.DeviceModel

fun updateUserPowerOff(data: Byte) {
    DeviceModel.configuration.userPowerOff.update(data.toInt() == 1)
}
