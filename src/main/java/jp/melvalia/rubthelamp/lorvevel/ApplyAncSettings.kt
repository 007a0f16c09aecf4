/*
 * Publishes a raw ANC mode to the device model, then sets the gain that belongs to that mode, or
 * zero for any other mode.
 */
package jp.melvalia.rubthelamp.lorvevel

import jp.melvalia.rubthelamp.data.DeviceModel

suspend fun applyAncSettings(
    ancModeRaw: Int,
    activeGainRaw: Double,
    transparencyGainRaw: Double,
) {
    DeviceModel.dynamicInfo.ancMode.update(ancModeRaw)
    // Mode 1 uses the ANC gain, mode 4 the passthrough gain
    when (ancModeRaw) {
        // toInt drops the fraction, so an active gain of 7.9 is stored as 7.
        AmbientState.Anc.value -> DeviceModel.dynamicInfo.ancGain.update(activeGainRaw.toInt())
        AmbientState.Passthru.value -> DeviceModel.dynamicInfo.ancGain.update(transparencyGainRaw.toInt())
        else -> DeviceModel.dynamicInfo.ancGain.update(0)
    }
}
