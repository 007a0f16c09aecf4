/*
 * One state of the OTA state machine. On entry it sends the enter-upgrade request, and a zero
 * status in the device's answer hands the shared context on to SingleOsOTAState.
 */
package jp.melvalia.rubthelamp.wuqi

/**
 * 请求设备进入升级模式，成功后传输升级数据
 */
class AskEnterUpgradeOTAState : UpgradeOTAState() {

    private val TAG = AskEnterUpgradeOTAState::class.java.simpleName

    override fun initMethod(upgradeContext: UpgradeContext) {
        super.initMethod(upgradeContext)
        sendData(context.attachEnterUpgrade())
        WuQiLogHelper.writeLogE(TAG, "请求进入升级模式")
    }

    override fun receiveDeblockingResponse(response: ByteArray) {
        WuQiLogHelper.writeLogI(TAG, ProtocolUtil.byteFormatString(response, false))
        val status = context.tranDeviceStatusResponse(response)
        if (status == 0) {
            nextState()
        } else {
            // A non-zero status is only reported to the UI; this state stays current and nothing
            // is resent.
            context.updateUI?.updateUI(200000, "$TAG 进入升级模式失败 $status")
        }
    }

    override fun nextState() {
        super.nextState()
        if (isStopped(TAG)) {
            return
        }
        recordStepTime("完成进入升级模式耗时")
        // The next state is installed in the context before its initMethod runs.
        context.otaState = SingleOsOTAState()
        context.otaState!!.initMethod(context)
    }

    override fun handlerProgress() {
        context.updateUI?.updateUI(100012, "请求进入升级模式")
    }

    override fun resume() {
        super.resume()
        // Resuming skips waiting for the device's answer and moves straight on.
        nextState()
    }
}
