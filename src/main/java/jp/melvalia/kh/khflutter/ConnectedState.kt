package jp.melvalia.kh.khflutter

import jp.melvalia.rubthelamp.data.DeviceConnectionEvent

/**
 * Maps a connection event to its connected flag.
 */
internal object ConnectedState : (DeviceConnectionEvent) -> Boolean by DeviceConnectionEvent::connected
