/*
 * Hands the user's EQ bands to the configuration and returns whatever that update call returns.
 */
package jp.melvalia.rubthelamp.lorvevel

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.BandInfo
import jp.melvalia.rubthelamp.data.DeviceModel

fun updateEqBands(userBands: List<BandInfo>) =
    DeviceModel.configuration.updateEqBandConfigurations(userBands)
