/*
 * Polls the earbuds for their left/right firmware sync status after an upgrade and hands over to
 * RestartState once they are synced. Each reply goes through receiveDeblockingResponse into result
 * and then into nextState. nextState either finishes, calls writeCheckSNResultToLog for status
 * 200, or reposts syncRunnable after 5 s. The runnable raises sentSyncCount and resends the query,
 * so polling ends after MAX_SYNC_INQUIRIES sends or when upgradeStatus is -1.
 */
package jp.melvalia.rubthelamp.wuqi

import android.os.Handler

/**
 * 同步左右耳升级状态
 */
class SyncDeviceState(private var sentSyncCount: Int) : UpgradeOTAState() {
    val TAG = SyncDeviceState::class.java.simpleName
    private var result: Array<Any?>? = null
    /**
     * Built with the no-argument Handler, so syncRunnable runs on the looper of the thread that
     * constructs this state.
     */
    private var syncHandler: Handler = Handler()
    private var syncRunnable: Runnable? = null

    companion object {
        /**
         * Starting from a count of 0 with 5000 ms between sends, this caps polling at about 60 × 5
         * s = 300 s.
         */
        private const val MAX_SYNC_INQUIRIES = 60
    }

    override fun initMethod(upgradeContext: UpgradeContext) {
        super.initMethod(upgradeContext)

        sendData(context.attachDeviceSyncFirmwareStatus())
        WuQiLogHelper.writeLogE(TAG, "升级完成后，查询设备同步状态")

        syncRunnable = Runnable {
            // -1 exits the upgrade and ends the polling.
            if (upgradeStatus == -1) return@Runnable
            WuQiLogHelper.writeLogE(TAG, "查询设备同步状态")

            sentSyncCount++

            sendData(context.attachDeviceSyncFirmwareStatus())

            // Runs 100 ms after the send, so result may still hold the previous reply.
            Handler().postDelayed({
                if (upgradeStatus == -1) return@postDelayed
                if (sentSyncCount >= MAX_SYNC_INQUIRIES) {
                    WuQiLogHelper.writeLogE(TAG, "")
                    context.updateUI?.updateUI(200000, "")
                    UpgradeOTAState.messages[0] = ""
                    context.updateUI?.updateUI(100015, UpgradeOTAState.messages)
                    syncHandler.removeCallbacks(syncRunnable!!)
                } else if (result != null) {
                    if (result!![0] != 0) {
                        WuQiLogHelper.writeLogE(TAG, "同步中 --> 继续查询同步状态命令")
                        UpgradeOTAState.upgradePartTimeStr.add("继续完成同步耗时 ${(System.currentTimeMillis() - thisStepStartTime) / 1000f}")
                        context.updateUI?.updateUI(100016, arrayOf(UpgradeOTAState.upgradePartTimeStr))
                    }
                }


            }, 100)
        }
    }

    override fun receiveDeblockingResponse(response: ByteArray) {
        WuQiLogHelper.writeLogI(TAG, ProtocolUtil.byteFormatString(response, false))
        result = context.tranDeviceSyncFirmwareStatusResponse(response)
        nextState()
    }

    override fun nextState() {
        super.nextState()
        // Only status 300 with sub-status 0 moves on to RestartState. The elements of result are
        // boxed, so == compares them with equals.
        if (result != null && result!![0] == 300 && result!![1] == 0) {
            syncHandler.removeCallbacks(syncRunnable!!)
            WuQiLogHelper.writeLogE(TAG, "同步成功 --> 取消查询同步状态命令")

            UpgradeOTAState.upgradePartTimeStr.add("完成同步耗时 ${(System.currentTimeMillis() - thisStepStartTime) / 1000f}")
            context.updateUI?.updateUI(100016, arrayOf(UpgradeOTAState.upgradePartTimeStr))

            UpgradeOTAState.upgradePartTimeStr.add("完成升级完成之后状态确认耗时 ${(System.currentTimeMillis() - thisStepStartTime) / 1000f}")
            context.updateUI?.updateUI(100016, arrayOf(UpgradeOTAState.upgradePartTimeStr))

            // 进入结束升级模块
            context.otaState = RestartState()
            context.otaState!!.initMethod(context)
        } else if (result != null && result!![0] == 200) {
            writeCheckSNResultToLog(this::class)
        } else if (sentSyncCount < MAX_SYNC_INQUIRIES) {
            // Any other reply reposts the query while the number of sends stays below the cap.
            syncHandler.postDelayed(syncRunnable!!, 5000)
        }
    }

    override fun handlerProgress() {
        context.updateUI?.updateUI(100012, "正在同步左右耳升级状态")
    }

}
