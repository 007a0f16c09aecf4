/*
 * Step of the OTA upgrade state machine that asks the device whether it can be upgraded.
 * initMethod sends the query, the reply is parsed into result, and handleNextState decides what
 * follows. Code 300 with status 0 or 3 advances, 200 only logs, and anything else reports error
 * 200000. nextState then installs SingleOsOTAState for status 0 or AskEnterUpgradeOTAState for
 * status 3 on the context, unless the upgrade is paused or exited.
 */
package jp.melvalia.rubthelamp.wuqi

import android.util.Log

/**
询问是否能够升级状态机
 */
class CanUpdateOTAState : UpgradeOTAState() {

    private val TAG = CanUpdateOTAState::class.java.simpleName
    /**
     * Parsed reply: element 0 is the code; for 300, element 1 is the Int status and element 2 its
     * description.
     */
    private var result: Array<Any>? = null
    /**
     * Stays -1 until a 300 reply arrives; nextState switches on it.
     */
    private var modeStatus = -1

    override fun initMethod(upgradeContext: UpgradeContext) {
        super.initMethod(upgradeContext)
        sendData(context.attachDeviceIfCanUpdate())
        WuQiLogHelper.writeLogE(TAG, "询问是否能够升级")
    }

    override fun receiveDeblockingResponse(response: ByteArray) {
        WuQiLogHelper.writeLogI(TAG, ProtocolUtil.byteFormatString(response, false))
        result = context.tranDeviceIfCanUpdateResponse(response)
        handleNextState()
    }

    private fun handleNextState() {
        if (result != null && result!![0] == 200) {
            writeCheckSNResultToLog(this::class)
        } else if (result != null && result!![0] == 300) {
            checkCanUpdateStatus(result!![1] as Int, result!![2].toString())
        } else {
            context.updateUI?.updateUI(200000, "$TAG 命令异常")
        }
    }

    private fun checkCanUpdateStatus(status: Int, statusDes: String) {
        Log.e(TAG, "handleNextState $status")
        modeStatus = status
        when (status) {
            0, 3 -> {
                nextState()
            }
            else -> {
                context.updateUI?.updateUI(200000, "$TAG 命令异常 $statusDes")
            }
        }
    }

    override fun nextState() {
        super.nextState()
        // On pause (-2) result is kept, so resume can call handleNextState again and reach this
        // check once more.
        if (upgradeStatus == -2) {
            WuQiLogHelper.writeLogE(TAG, "暂停升级")
            return
        } else if (upgradeStatus == -1) {
            WuQiLogHelper.writeLogE(TAG, "$TAG 退出升级")
            context.updateUI?.updateUI(-100001)
            return
        }
        // Elapsed seconds as a float, e.g. 2500 ms becomes 2.5.
        upgradePartTimeStr.add("完成询问是否能够升级耗时 ${((System.currentTimeMillis() - thisStepStartTime) / 1000f)}")
        context.updateUI?.updateUI(100016, arrayOf(upgradePartTimeStr))
        when (modeStatus) {
            3 -> {
                context.otaState = AskEnterUpgradeOTAState()
                context.otaState!!.initMethod(context)
            }
            0 -> {
                context.otaState = SingleOsOTAState()
                context.otaState!!.initMethod(context)
            }

        }
    }

    override fun handlerProgress() {
        context.updateUI?.updateUI(100012, "升级数据获取")
    }

    override fun resume() {
        super.resume()
        if (result != null)
            handleNextState()
        else
            Log.e(TAG, "resume 数据为空")
    }
}
