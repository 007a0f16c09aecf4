/*
 * The default receiveOriginalData ignores the data unless a subclass overrides it.
 */
package jp.melvalia.rubthelamp.wuqi

/**
 * Receives the raw data read from the device on one channel; presenters override it.
 */
open class MutualDeviceInfo {
    open fun receiveOriginalData(response: ByteArray) {
    }
}
