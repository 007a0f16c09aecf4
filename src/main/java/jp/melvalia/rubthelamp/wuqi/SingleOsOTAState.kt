/*
 * Data-transfer step: sendNext sends packet packetIndex until all are acknowledged, then the
 * verify command. Each status-0 data reply advances packetIndex and reports progress, and the
 * verify reply ends the step.
 */
package jp.melvalia.rubthelamp.wuqi

/**
 * 传输升级数据：逐包发送，每包等待设备回执，全部发完后校验整个文件
 */
class SingleOsOTAState : UpgradeOTAState() {

    private val TAG = SingleOsOTAState::class.java.simpleName
    private var packetIndex = 0
    private var verified = false

    override fun initMethod(upgradeContext: UpgradeContext) {
        super.initMethod(upgradeContext)
        WuQiLogHelper.writeLogE(TAG, "开始传输升级数据 ${context.packetCount()} 包")
        sendNext()
    }

    private fun sendNext() {
        // An empty image gives 0 packets, so the verify command goes out at once.
        if (packetIndex < context.packetCount()) {
            sendData(context.attachUpgradeData(packetIndex))
        } else {
            sendData(context.attachVerifyUpgradeData())
        }
    }

    override fun receiveDeblockingResponse(response: ByteArray) {
        val status = context.tranDeviceStatusResponse(response)
        if (status != 0) {
            WuQiLogHelper.writeLogI(TAG, ProtocolUtil.byteFormatString(response, false))
            context.updateUI?.updateUI(200000, "$TAG 升级数据异常 $status")
            return
        }
        // Verify and data replies both arrive here; the command byte tells them apart.
        if (response[0] == UpgradeContext.COMMAND_VERIFY) {
            WuQiLogHelper.writeLogE(TAG, "升级数据校验成功")
            verified = true
            // The flag is static, so it keeps the value this verify reply set for later steps and
            // later runs.
            setDoubleDeviceBranchReady(context.tranVerifyPeerPending(response))
            nextState()
            return
        }
        // Advanced only after a status-0 data reply, so packetIndex is always the next packet not
        // yet acknowledged.
        packetIndex++
        handlerProgress()
        // 暂停时不再发送，resume 从当前包继续
        if (upgradeStatus == 0) {
            sendNext()
        }
    }

    override fun nextState() {
        super.nextState()
        if (isStopped(TAG)) {
            return
        }
        recordStepTime("完成升级数据传输耗时")
        // 另一只耳机还需要升级时先切换设备，否则同步左右耳状态
        context.otaState = if (isDoubleDeviceBranchReady()) ChangeDeviceState() else SyncDeviceState(0)
        context.otaState!!.initMethod(context)
    }

    override fun handlerProgress() {
        val count = context.packetCount()
        // Integer division rounds down: with 3 packets, one acknowledged gives 33%.
        context.updateUI?.updateUI(100012, "${if (count == 0) 100 else packetIndex * 100 / count}%")
    }

    override fun resume() {
        super.resume()
        // verified lets a pause that stopped nextState after verification resume there instead of
        // sending again.
        if (verified) nextState() else sendNext()
    }
}
