package jp.melvalia.rubthelamp.wuqi

/**
 * PC命令响应检测
 */
interface WQCustomCommandListener {
    //PC命令响应
    fun receiveResponse(response: ByteArray?)
}
