package jp.melvalia.rubthelamp.lorvevel

import jp.melvalia.rubthelamp.data.DeviceModel

/**
 * Sets the shared GAIA-session-open flag to true.
 */
suspend fun LorvevelRepository.markGaiaSessionOpened() {
    DeviceModel.connectionState.isGAIASessionOpened.update(true)
}
