package jp.melvalia.rubthelamp.wuqi

/**
 * Upgrade side of a transport: what the mode reads on its main channel goes to the MutualDeviceInfo
 * set here and to the UpgradeContext that uses this handler.
 */
abstract class HandleUpgrade(private val mode: ICommunicationMode?) {

    private var mutualDeviceInfo: MutualDeviceInfo? = null

    var upgradeContext: UpgradeContext? = null

    init {
        (mode as? CommunicationMode)?.readFromCommunication = object : IReadFromCommunication {
            override fun read(data: ByteArray) {
                mutualDeviceInfo?.receiveOriginalData(data)
                upgradeContext?.receiveResponse(data)
            }
        }
    }

    fun getMode(): ICommunicationMode? = mode

    fun setMutualDeviceInfo(mutualDeviceInfo: MutualDeviceInfo) {
        this.mutualDeviceInfo = mutualDeviceInfo
    }

    fun write(data: ByteArray) {
        onWrite(data)
    }

    abstract fun onWrite(data: ByteArray)
}
