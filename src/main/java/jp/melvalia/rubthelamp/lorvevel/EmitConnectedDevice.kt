package jp.melvalia.rubthelamp.lorvevel

import jp.melvalia.rubthelamp.data.DeviceConnectionEvent
import jp.melvalia.rubthelamp.data.DeviceModel

/**
 * Emits the repository's device on the GAIA connection stream as connected; throws if
 * connectDevice is null.
 */
suspend fun LorvevelRepository.emitConnectedDevice() {
    DeviceModel.connectionState.gaiaSubject.onNext(
        DeviceConnectionEvent(connectDevice!!, true)
    )
}
