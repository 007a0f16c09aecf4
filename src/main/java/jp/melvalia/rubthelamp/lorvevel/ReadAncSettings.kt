package jp.melvalia.rubthelamp.lorvevel

import jp.melvalia.rubthelamp.data.DeviceModel

/**
 * Records a raw ANC mode and publishes the gain that fits it, falling back to zero for other
 * modes.
 */
suspend fun readAncSettings(
    ancModeRaw: Int,
    activeGainRaw: Double,
    transparencyGainRaw: Double,
) {
    DeviceModel.dynamicInfo.ancMode.update(ancModeRaw)
    // Mode 1 uses the ANC gain, mode 4 the passthrough gain
    when (ancModeRaw) {
        AmbientState.Anc.value -> DeviceModel.dynamicInfo.ancGain.update(activeGainRaw.toInt())
        // The fraction is dropped, so a transparency gain of 3.5 is stored as 3.
        AmbientState.Passthru.value -> DeviceModel.dynamicInfo.ancGain.update(transparencyGainRaw.toInt())
        else -> DeviceModel.dynamicInfo.ancGain.update(0)
    }
}
