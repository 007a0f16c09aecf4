/*
 * Base for a transport's custom channel: the constructor hooks the mode's custom read callback,
 * and incoming bytes reach whichever MutualDeviceInfo was set last; writing is left to subclasses
 * through onWriteCustom.
 */
package jp.melvalia.rubthelamp.wuqi

/**
 * Custom-command side of a transport: what the mode reads on its custom channel goes to the
 * MutualDeviceInfo set here; subclasses write through their own kind of mode.
 */
abstract class HandleCustomCommand(private val mode: ICommunicationMode?) {

    private var mutualDeviceInfo: MutualDeviceInfo? = null

    init {
        (mode as? CommunicationMode)?.readFromCommunicationCustom = object : IReadFromCommunication {
            override fun read(data: ByteArray) {
                mutualDeviceInfo?.receiveOriginalData(data)
            }
        }
    }

    fun getMode(): ICommunicationMode? = mode

    fun setMutualDeviceInfo(mutualDeviceInfo: MutualDeviceInfo) {
        this.mutualDeviceInfo = mutualDeviceInfo
    }

    abstract fun onWriteCustom(data: ByteArray)

    abstract fun initState()
}
