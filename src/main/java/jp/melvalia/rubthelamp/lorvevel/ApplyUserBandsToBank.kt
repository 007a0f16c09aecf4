/*
 * Switches the shared device configuration to a caller-chosen equalizer bank, then passes the
 * given user bands to its band update.
 */
package jp.melvalia.rubthelamp.lorvevel

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.BandInfo

import jp.melvalia.rubthelamp.data.DeviceModel

fun applyUserBandsToBank(currentBank: Int, userBands: List<BandInfo>) {
    DeviceModel.configuration.changeEqBank(currentBank)
    DeviceModel.configuration.updateEqBandConfigurations(userBands)
}
