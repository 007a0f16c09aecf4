/*
 * Converts a boolean into the plugin's touch operation mode, true to ON and false to OFF, and
 * stores it in configuration.
 */
package jp.melvalia.rubthelamp.lorvevel

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin

import jp.melvalia.rubthelamp.data.DeviceModel

fun updateTouchOperationMode(mode: Boolean) {
    DeviceModel.configuration.touchOperationMode.updateValue(
        if (mode) FinalCustomCommandPlugin.TouchOperationMode.ON
        else FinalCustomCommandPlugin.TouchOperationMode.OFF
    )
}
