package jp.melvalia.rubthelamp.wuqi

/**
 * Each function type selects its own UUID pair through setUUID, so callers set the type before
 * connecting.
 */
abstract class BluetoothMode : CommunicationMode() {
    protected val TAG = this.javaClass.simpleName

    companion object {
        const val FUNCTION_TYPE_OTA = 0    //升级
        const val FUNCTION_TYPE_CLI = 1    //cli交互
        const val FUNCTION_TYPE_DUMP = 2
    }

    /**
     * 连接设备
     * remote 连接对象 可以是蓝牙对象 可以是mac地址
     * connectSuccess 连接成功回调
     * disConnected 连接断开回调
     * connectedFail 连接失败回调
     */
    abstract fun connect(remote: Any, connectSuccess: () -> Unit, disConnected: () -> Unit, connectedFail: () -> Unit)

    /**
     * 断开连接 remote 连接对象 可以是蓝牙对象 可以是mac地址
     */
    abstract fun disConnect(remote: Any? = null)

    /**
     * 重新连接
     */
    abstract fun reConnect()

    /**
     * 设置对应的UUID
     */
    abstract fun setUUID(functionType: Int)
}
