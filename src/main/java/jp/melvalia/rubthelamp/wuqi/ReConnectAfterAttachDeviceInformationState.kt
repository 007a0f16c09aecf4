/*
 * Upgrade step run after the link to the other earbud is rebuilt: it asks for device information,
 * reports the two versions with 100015 and moves to CanUpdateOTAState, or switches device again
 * through ChangeDeviceState.
 */
package jp.melvalia.rubthelamp.wuqi

/**
 * 切换设备重连后获取设备信息，成功后升级另一只耳机；失败时重新切换，最多重发两次
 */
class ReConnectAfterAttachDeviceInformationState(private val resentCommon: Int) : UpgradeOTAState() {

    private val TAG = ReConnectAfterAttachDeviceInformationState::class.java.simpleName

    override fun initMethod(upgradeContext: UpgradeContext) {
        super.initMethod(upgradeContext)
        sendData(context.attachDeviceInformation())
        WuQiLogHelper.writeLogE(TAG, "重连后获取设备信息 $resentCommon")
    }

    override fun receiveDeblockingResponse(response: ByteArray) {
        WuQiLogHelper.writeLogI(TAG, ProtocolUtil.byteFormatString(response, false))
        val versions = UpgradeDeviceMutualMapper.analysisDeviceInformation(response)
        // On a null result, attempts with resentCommon 0 and 1 switch device again with the count
        // raised by one; at 2 the step gives up with 200000.
        if (versions != null) {
            // Both versions go into the static messages array shared by all steps, which
            // RestartState later overwrites at index 0.
            messages[0] = versions[0]
            messages[1] = versions[1]
            context.updateUI?.updateUI(100015, messages)
            nextState()
        } else if (resentCommon < 2) {
            context.otaState = ChangeDeviceState(resentCommon + 1)
            context.otaState!!.initMethod(context)
        } else {
            context.updateUI?.updateUI(200000, "$TAG 获取设备信息失败")
        }
    }

    override fun nextState() {
        super.nextState()
        if (isStopped(TAG)) {
            return
        }
        recordStepTime("完成重连后获取设备信息耗时")
        context.otaState = CanUpdateOTAState()
        context.otaState!!.initMethod(context)
    }

    override fun handlerProgress() {
        context.updateUI?.updateUI(100012, "重连后获取设备信息")
    }
}
