/*
 * Same as applyUserBandsToBank with the bank fixed at 63: bank switch first, then the band update.
 */
package jp.melvalia.rubthelamp.lorvevel

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.BandInfo

import jp.melvalia.rubthelamp.data.DeviceModel

fun applyUserBandsToBank63(userBands: List<BandInfo>) {
    DeviceModel.configuration.changeEqBank(63)
    DeviceModel.configuration.updateEqBandConfigurations(userBands)
}
