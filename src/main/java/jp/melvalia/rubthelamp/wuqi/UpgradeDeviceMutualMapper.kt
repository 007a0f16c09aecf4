/*
 * Builds the device-information request frame and parses the device's reply into firmware version
 * strings. A request is the command block from attachCommand wrapped in HEADER and FOOTER. A reply
 * is unwrapped by deblockingHeaderAndFooterByWuQi, then walked as length-value entries through
 * splitLengthAndData and analysisDeviceInformationType. The cursor index and the result array
 * versionInfos live on the singleton, so every parse shares them.
 */
package jp.melvalia.rubthelamp.wuqi

import java.util.Arrays

object UpgradeDeviceMutualMapper {
    /**
     * Read cursor into the value block: analysisDeviceInformation resets it to 0, and
     * splitLengthAndData moves it past each entry.
     */
    private var index: Int = 0

    // 设备固件版本号
    private val versionInfos = arrayOfNulls<String>(2)

    // 命令头和命令尾
    private val HEADER = byteArrayOf(0xAA.toByte(), 0x55, 0x01)
    private val FOOTER = byteArrayOf(0x16)

    // 获取设备信息命令
    const val COMMAND_DEVICE_INFORMATION: Byte = 0x01

    /**
     * 获取设备信息
     */
    fun attachDeviceInformation(): ByteArray {
        // With an empty payload the frame is 3 header bytes, 4 command bytes with length 0x00
        // 0x00, and 1 footer byte, 8 bytes in all.
        return packagingHeaderAndFooterByWuQi(attachCommand(COMMAND_DEVICE_INFORMATION, byteArrayOf()))
    }

    /**
     * 命令数据: [命令][类型 0x01 请求][长度 2字节 高位在前][数据]
     */
    fun attachCommand(command: Byte, value: ByteArray): ByteArray {
        // The length is split high byte first from value.size. For example, a 300-byte payload
        // gives 300 shr 8 = 1 and 300.toByte() = 0x2C, so the two length bytes are 0x01 0x2C.
        return ByteUtil.concatAll(
            byteArrayOf(command, WQCustomCommand.COMMAND_TYPE_REQUEST, (value.size shr 8).toByte(), value.size.toByte()),
            value
        )
    }

    /**
     * 打包 命令头和命令尾
     *
     * @param data 原始有效数据（不包含 命令头和命令尾）
     * @return 完整的有效数据（包含了 命令头和命令尾，无转义）
     */
    fun packagingHeaderAndFooterByWuQi(data: ByteArray): ByteArray {
        return ByteUtil.concatAll(HEADER, data, FOOTER)
    }

    /**
     * 解包 命令头和命令尾
     *
     * @param response 接收数据
     * @return 解包后的原始有效数据（不含头尾）
     */
    fun deblockingHeaderAndFooterByWuQi(response: ByteArray): ByteArray {
        if (Arrays.equals(response.copyOfRange(0, 3), HEADER)
            && Arrays.equals(
                response.copyOfRange(response.size - 1, response.size),
                FOOTER
            )) {
            return response.copyOfRange(3, response.size - 1)
        }
        // A frame without the expected header and footer becomes four zero bytes. Its first byte
        // then fails the command check in analysisDeviceInformation, so the parse returns null.
        return byteArrayOf(0, 0, 0, 0)
    }

    fun analysisDeviceInformationReturnResult(response: ByteArray): Array<String?>? {
        return analysisDeviceInformation(deblockingHeaderAndFooterByWuQi(response))
    }

    fun analysisDeviceInformation(response: ByteArray): Array<String?>? {
        // 只解析设备信息的回复，升级命令的回复也经过这里
        if (response[0] != COMMAND_DEVICE_INFORMATION) {
            return null
        }
        // 获取数据长度
        val length = ByteUtil.unIntFrom2Bytes(response.copyOfRange(2, 4), 0, false)

        // 得到有效数值(跳过Adv 里面有固件版本号)
        val value = response.copyOfRange(4, length + 4)
        // 重置index
        index = 0

        val result = value.copyOfRange(index, index + 1)[0]
        if (result != 0.toByte()) {
            return null
        }
        index++

        // 总长度
        val mDataLength = value.copyOfRange(index, index + 1)[0]
        index++

        // 逐段解析LV数据
        while (index < length) {
            // Each pass consumes one length byte plus that many data bytes. An entry of one byte
            // or less, which holds at most the type, stops the whole parse with null.
            val data = splitLengthAndData(value)
            if (data.size <= 1) {
                return null
            }
            // 类型
            analysisDeviceInformationType(data)
        }
        return versionInfos
    }

    /**
     * 扫描LV数据，从当前位置取出一段数据
     * @param response 扫描LV数据 byte[]
     * @return 该段数据
     */
    private fun splitLengthAndData(response: ByteArray): ByteArray {
        // 数据长度
        val dataLength = response.copyOfRange(index, index + 1)[0]
        index++

        val mData = response.copyOfRange(index, index + dataLength)
        index += dataLength
        return mData
    }

    /**
     * 获取设备固件版本
     */
    private fun analysisDeviceInformationType(response: ByteArray): Array<String?> {
        val type = response.copyOfRange(0, 1)[0]

        when (type.toInt()) {
            // 设备固件版本号
            0x00 -> {
                // Entries of other sizes are ignored. A 3-byte entry sets only versionInfos[0], so
                // versionInfos[1] keeps whatever an earlier reply stored there.
                when (response.size) {
                    3 ->
                        // [0]版本号 其中版本号表示X.YY，X表示第X位,Y表示第小数点后两位
                        versionInfos[0] = ByteUtil.unIntFrom2Bytes(response.copyOfRange(1, 3), 0, false).toString()
                    5 -> {
                        // [0]右耳版本号 [1]左耳版本号 其中版本号表示X.YY，X表示第X位,Y表示第小数点后两位
                        versionInfos[0] = ByteUtil.unIntFrom2Bytes(response.copyOfRange(1, 3), 0, false).toString()
                        versionInfos[1] = ByteUtil.unIntFrom2Bytes(response.copyOfRange(3, 5), 0, false).toString()
                    }
                }
            }
            else -> {
            }
        }
        // Returns the shared array itself, not a copy.
        return versionInfos
    }

}
