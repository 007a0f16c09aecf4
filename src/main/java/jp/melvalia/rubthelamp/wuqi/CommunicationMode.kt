/*
 * Base for transport modes. It holds two optional callbacks, one for device data and one for
 * custom data, plus a companion Handler and write-result codes shared by every subclass, and it
 * leaves write and writeCustom abstract.
 */
package jp.melvalia.rubthelamp.wuqi

import android.os.Handler

abstract class CommunicationMode : ICommunicationMode {

    // 设备返回数据
    var readFromCommunication: IReadFromCommunication? = null

    // 设备返回的自定义数据
    var readFromCommunicationCustom: IReadFromCommunication? = null

    companion object {

        /*
        写命令处理结果传递到外部UI或其他界面
         */
        var sendResultHandler: Handler? = null

        /*
        发送消息回执函数返回值
         */
        // 未写入
        const val WRITE_NONE = 0

        // 成功
        const val WRITE_SUCCESS = 0x01

        // 失败
        const val WRITE_FAIL = -1

        const val WRITE_AGAIN = 3

    }

    abstract override fun write(data: ByteArray)

    abstract override fun writeCustom(data: ByteArray)
}
