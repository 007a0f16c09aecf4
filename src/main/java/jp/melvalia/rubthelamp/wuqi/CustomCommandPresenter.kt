/*
 * Builds custom command frames and writes them to the shared BluetoothModeSpp, while replies come
 * back asynchronously through a MutualDeviceInfo registered in init and are passed to the
 * listener. Every frame is laid out as sendNum, command code, 0x01, frameSeq, payload length, then
 * the payload, and each sender advances sendNum after writing. None of the methods returns the
 * device's answer; callers wait for receiveResponse.
 */
package jp.melvalia.rubthelamp.wuqi

import android.app.Application
import android.util.Log
import java.util.Arrays

class CustomCommandPresenter(context: Application, listener: WQCustomCommandListener) {

    private val TAG = "CustomCommandPresenter"

    /**
     * Read in init, so the lazy value is resolved as soon as the presenter is constructed.
     */
    private val communicationMode: BluetoothMode by lazy {
        BluetoothModeSpp.shared
    }

    /**
     * Never changes, so byte 3 of every frame is 1.
     */
    private val frameSeq = 0x01

    /**
     * Runs from 0 to 15 and is written as byte 0; the first frame after construction carries 0.
     */
    private var sendNum = 0

    private var mListener: WQCustomCommandListener? = null

    /**
     * Its override forwards each raw reply unchanged to mListener; nothing here matches a reply to
     * the sendNum of its request.
     */
    private val deviceInfo = object : MutualDeviceInfo() {
        override fun receiveOriginalData(response: ByteArray) {
            Log.d(TAG, "receiveOriginalData: ${Arrays.toString(response)}")
            mListener?.receiveResponse(response)
        }
    }

    init {
        mListener = listener
        // The CustomCommandModeSPP wraps the same shared mode and takes deviceInfo as its reply
        // target; it is not kept in a field.
        CustomCommandModeSPP(communicationMode).setMutualDeviceInfo(deviceInfo)

    }

    /**
     * Wraps after 15: a value of 14 becomes 15, then 15 becomes 0, so sixteen sends use each
     * number once.
     */
    private fun updateSendNum() {
        if (sendNum == 15) {
            sendNum = 0
        } else {
            sendNum++
        }
    }

    /**
     * 获取蓝牙 SPP 序列号
     *
     */
    fun getSerialNumber() {
        // Getters send a payload length of 1 followed by a single zero byte.
        val data = byteArrayOf(
            sendNum.toByte(),
            WQCustomCommand.COMMAND_GET_SERIALNUMBER,
            0x01,
            frameSeq.toByte(),
            0x01,
            0x00
        )
        // Only this getter logs its frame before sending.
        Log.d(TAG, "getSerialNumber: ${Arrays.toString(data)}")
        communicationMode.writeCustom(data)
        // The number advances after every send, so consecutive commands always differ.
        updateSendNum()
    }

    /**
     * 配置应用 EQ 组别
     *
     */
    fun setEqBank(bank: Int) {
        // toByte keeps only the low 8 bits, so a bank of 300 is sent as 44.
        val data = byteArrayOf(
            sendNum.toByte(),
            WQCustomCommand.COMMAND_SET_EQ_BANK,
            0x01,
            frameSeq.toByte(),
            0x01,
            bank.toByte()
        )
        // Writes before advancing sendNum, the same order as every sender, so the frame carries
        // the pre-increment value.
        communicationMode.writeCustom(data)
        updateSendNum()
    }

    /**
     * 获取蓝牙 EQ 参数
     *
     */
    fun getEQParameter() {
        val data = byteArrayOf(
            sendNum.toByte(),
            WQCustomCommand.COMMAND_GET_EQ_PARAMETER,
            0x01,
            frameSeq.toByte(),
            0x01,
            0x00
        )
        communicationMode.writeCustom(data)
        updateSendNum()
    }

    /**
     * 配置蓝牙 EQ 参数
     *
     * @param bandNumber  组别编号
     * @param bank   应用组别
     * @param gains  频率对应增益值参数
     */
    fun setEQParameter(bandNumber: Int, bank: Int, gains: ByteArray) {
        // The length byte counts bandNumber and bank plus the gains; with 10 gains it is 12 and
        // the whole frame is 17 bytes. The sum also goes through toByte, so 254 gains give a
        // length byte of 0.
        val data = byteArrayOf(
            sendNum.toByte(),
            WQCustomCommand.COMMAND_SET_EQ_PARAMETER,
            0x01,
            frameSeq.toByte(),
            (gains.size + 2).toByte(),
            bandNumber.toByte(),
            bank.toByte()
        ) + gains
        communicationMode.writeCustom(data)
        updateSendNum()
    }

    /**
     * 获取主动降噪
     */
    fun getNoiseControl() {
        val data = byteArrayOf(
            sendNum.toByte(),
            WQCustomCommand.COMMAND_GET_NOISE_CONTROL,
            0x01,
            frameSeq.toByte(),
            0x01,
            0x00
        )
        communicationMode.writeCustom(data)
        updateSendNum()
    }

    /**
     * 设置主动降噪
     */
    fun setNoiseControl(mode: Int) {
        // Like the other setters, mode is narrowed to one byte with no range check before it is
        // sent.
        val data = byteArrayOf(
            sendNum.toByte(),
            WQCustomCommand.COMMAND_SET_NOISE_CONTROL,
            0x01,
            frameSeq.toByte(),
            0x01,
            mode.toByte()
        )
        communicationMode.writeCustom(data)
        updateSendNum()
    }

    /**
     * 获取游戏模式
     */
    fun getGamingMode() {
        val data = byteArrayOf(
            sendNum.toByte(),
            WQCustomCommand.COMMAND_GET_GAMING_MODE,
            0x01,
            frameSeq.toByte(),
            0x01,
            0x00
        )
        communicationMode.writeCustom(data)
        updateSendNum()
    }

    /**
     * 设置游戏模式
     */
    fun setGamingMode(mode: Int) {
        val data = byteArrayOf(
            sendNum.toByte(),
            WQCustomCommand.COMMAND_SET_GAMING_MODE,
            0x01,
            frameSeq.toByte(),
            0x01,
            mode.toByte()
        )
        communicationMode.writeCustom(data)
        updateSendNum()
    }

    /**
     * 获取多点连接
     */
    fun getMultipointMode() {
        val data = byteArrayOf(
            sendNum.toByte(),
            WQCustomCommand.COMMAND_GET_MULTIPOINT_MODE,
            0x01,
            frameSeq.toByte(),
            0x01,
            0x00
        )
        communicationMode.writeCustom(data)
        updateSendNum()
    }

    /**
     * 设置多点连接
     */
    fun setMultipointMode(mode: Int) {
        val data = byteArrayOf(
            sendNum.toByte(),
            WQCustomCommand.COMMAND_SET_MULTIPOINT_MODE,
            0x01,
            frameSeq.toByte(),
            0x01,
            mode.toByte()
        )
        communicationMode.writeCustom(data)
        updateSendNum()
    }

    /**
     * 获取语音提示语言
     *
     */
    fun getVoicePromptLang() {
        // Uses the same six-byte layout as every one-byte command; only the command code differs.
        val data = byteArrayOf(
            sendNum.toByte(),
            WQCustomCommand.COMMAND_GET_VOICE_PROMPT_LANG,
            0x01,
            frameSeq.toByte(),
            0x01,
            0x00
        )
        communicationMode.writeCustom(data)
        updateSendNum()
    }

    /**
     * 设置语音提示语言
     */
    fun setVoicePromptLang(mode: Int) {
        val data = byteArrayOf(
            sendNum.toByte(),
            WQCustomCommand.COMMAND_SET_VOICE_PROMPT_LANG,
            0x01,
            frameSeq.toByte(),
            0x01,
            mode.toByte()
        )
        communicationMode.writeCustom(data)
        updateSendNum()
    }

    /**
     * 获取语音引导提示音设置
     *
     */
    fun getVoiceGuidanceTone() {
        val data = byteArrayOf(
            sendNum.toByte(),
            WQCustomCommand.COMMAND_GET_VOICE_GUIDANCE_TONE,
            0x01,
            frameSeq.toByte(),
            0x01,
            0x00
        )
        communicationMode.writeCustom(data)
        updateSendNum()
    }

    /**
     * 设置语音引导提示音
     */
    fun setVoiceGuidanceTone(mode: Int) {
        val data = byteArrayOf(
            sendNum.toByte(),
            WQCustomCommand.COMMAND_SET_VOICE_GUIDANCE_TONE,
            0x01,
            frameSeq.toByte(),
            0x01,
            mode.toByte()
        )
        communicationMode.writeCustom(data)
        updateSendNum()
    }


    /**
     * 获取触控控制设置
     *
     */
    fun getTouchControl() {
        // Repeats the same get pattern; the touch settings arrive later through receiveResponse.
        val data = byteArrayOf(
            sendNum.toByte(),
            WQCustomCommand.COMMAND_GET_TOUCH_CONTROL,
            0x01,
            frameSeq.toByte(),
            0x01,
            0x00
        )
        communicationMode.writeCustom(data)
        updateSendNum()
    }

    /**
     * 设置触控控制
     */
    fun setTouchControl(mode: Int) {
        val data = byteArrayOf(
            sendNum.toByte(),
            WQCustomCommand.COMMAND_SET_TOUCH_CONTROL,
            0x01,
            frameSeq.toByte(),
            0x01,
            mode.toByte()
        )
        communicationMode.writeCustom(data)
        updateSendNum()
    }

    /**
     * 获取当前电池电量
     *
     */
    fun getCurrentBattery() {
        // The battery level is not returned here; it comes back later as raw bytes through
        // mListener.receiveResponse.
        val data = byteArrayOf(
            sendNum.toByte(),
            WQCustomCommand.COMMAND_GET_CURRENT_BATTERY,
            0x01,
            frameSeq.toByte(),
            0x01,
            0x00
        )
        communicationMode.writeCustom(data)
        updateSendNum()
    }

}
