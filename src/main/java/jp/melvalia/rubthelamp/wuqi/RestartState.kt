/*
 * Last upgrade step: sends the restart command and, on a status-0 reply, records the step time and
 * reports the shared messages with 100015, then 100000; any other status reports -100000.
 */
package jp.melvalia.rubthelamp.wuqi

/**
 * 升级完成，请求设备重启以使用新固件
 */
class RestartState : UpgradeOTAState() {

    private val TAG = RestartState::class.java.simpleName

    override fun initMethod(upgradeContext: UpgradeContext) {
        super.initMethod(upgradeContext)
        sendData(context.attachRestart())
        WuQiLogHelper.writeLogE(TAG, "请求设备重启")
    }

    override fun receiveDeblockingResponse(response: ByteArray) {
        WuQiLogHelper.writeLogI(TAG, ProtocolUtil.byteFormatString(response, false))
        if (context.tranDeviceStatusResponse(response) == 0) {
            nextState()
        } else {
            context.updateUI?.updateUI(-100000, "$TAG 设备重启失败")
        }
    }

    override fun nextState() {
        super.nextState()
        // A pause or cancel that arrived before the reply means neither success code is sent.
        if (isStopped(TAG)) {
            return
        }
        recordStepTime("完成升级耗时")
        messages[0] = "升级成功"
        context.updateUI?.updateUI(100015, messages)
        context.updateUI?.updateUI(100000)
    }

    override fun handlerProgress() {
        context.updateUI?.updateUI(100012, "设备重启")
    }
}
