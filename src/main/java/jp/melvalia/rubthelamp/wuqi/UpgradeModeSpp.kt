/*
 * Writes upgrade frames only when the mode is a BluetoothModeSpp; otherwise they are dropped.
 */
package jp.melvalia.rubthelamp.wuqi

/**
 * Upgrade handler over SPP: frames go out on the main channel of a BluetoothModeSpp.
 */
class UpgradeModeSpp(mode: ICommunicationMode) : HandleUpgrade(mode) {

    override fun onWrite(data: ByteArray) {
        (getMode() as? BluetoothModeSpp)?.write(data)
    }
}
