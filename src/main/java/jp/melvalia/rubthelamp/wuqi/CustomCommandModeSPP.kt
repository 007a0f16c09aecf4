/*
 * Forwards custom writes only when the wrapped mode is a BluetoothModeSpp; any other mode drops
 * them.
 */
package jp.melvalia.rubthelamp.wuqi

/**
 * 蓝牙SPP处理类
 *
 */
class CustomCommandModeSPP(mode: ICommunicationMode? = null) : HandleCustomCommand(mode) {


    override fun onWriteCustom(data: ByteArray) {
        val spp = getMode() as? BluetoothModeSpp
        spp?.writeCustom(data)
    }



    override fun initState() {
    }

}
