/*
 * Drives the device-switch step of an OTA upgrade. initMethod sends the switch command, and a good
 * reply from the device goes through nextState to a deliberate Bluetooth disconnect. A
 * self-reposting runnable then tries to reconnect every 12 seconds, and each attempt is judged 8
 * seconds later. The step either hands over to ReConnectAfterAttachDeviceInformationState with the
 * same resentCommon or fails the upgrade after the third attempt. upgradeStatus values -1 and -2
 * are checked at every step to stop or idle the cycle, and upgradeFlow stays true from the
 * disconnect until the reconnect succeeds or fails.
 */
package jp.melvalia.rubthelamp.wuqi

import android.os.Handler
import android.util.Log

class ChangeDeviceState : UpgradeOTAState {

    val TAG = "ChangeDeviceState"

    /**
     * Created with the no-argument Handler constructor, so it posts to the Looper of the thread
     * that builds this state, and the reconnect runnable and its repeats run there.
     */
    private var reconnectHandler = Handler()

    private var reconnectRunnable: Runnable? = null

    private var resentCommon = 0

    constructor() {

    }

    constructor(resentCommon: Int) {
        WuQiLogHelper.writeLogE(TAG, "重发--进入到切换状态 $resentCommon")
        this.resentCommon = resentCommon
    }


    /**
     * 进入到当前状态后，发出切换设备命令
     *
     */
    override fun initMethod(upgradeContext: UpgradeContext) {
        super.initMethod(upgradeContext)

        // 重连操作次数
        var reConnectCount = 0
        WuQiLogHelper.writeLogE(TAG, "进入到切换状态 $resentCommon")
        sendData(getContext().attachChangeDevice())

        // Built here but first posted only by nextState, 10 seconds after the disconnect. From
        // that start, checks fall at 18, 30 and 42 seconds. At the third check the count is 3, so
        // the upgrade ends as failed before connectStatus is read.
        reconnectRunnable = Runnable {
            // -1 exits and ends the polling; -2 pauses, so the cycle idles until the upgrade resumes.
            if (upgradeStatus == -1) {
                return@Runnable
            }
            if (upgradeStatus == -2) {
                reconnectHandler.postDelayed(reconnectRunnable!!, 12000)
                return@Runnable
            }
            WuQiLogHelper.writeLogE(TAG, "发出重连命令")
            getContext().reConnectBluetooth()
            reConnectCount++
            reconnectHandler.postDelayed(reconnectRunnable!!, 12000)
            Handler().postDelayed(
                {
                    if (upgradeStatus == -1 || upgradeStatus == -2) {
                        return@postDelayed
                    }
                    Log.e(TAG, "重连成功？失败 ${UpgradePresenter.connectStatus == 2}」")
                    if (reConnectCount > 2) {
                        // 跳出升级
                        getContext().upgradeFlow = false
                        WuQiLogHelper.writeLogE(TAG, "重连超过次数")
                        getContext().updateUI?.updateUI(200000, "升级失败，重连超过次数")
                        reconnectHandler.removeCallbacks(reconnectRunnable!!)
                        reSendListen.reSendCancel()
                        return@postDelayed
                    }


                    if (UpgradePresenter.connectStatus == 2) {
                        getContext().upgradeFlow = false
                        // 重连成功
                        WuQiLogHelper.writeLogE(TAG, "重连成功 --> 取消重连命令")
                        reconnectHandler.removeCallbacks(reconnectRunnable!!)
                        getContext().startThread()
                        UpgradeOTAState.getUpgradePartTimeStr().add("完成重连耗时 ${(System.currentTimeMillis() - thisStepStartTime) / 1000F}")
                        getContext().updateUI?.updateUI(100016, arrayOf(UpgradeOTAState.getUpgradePartTimeStr()))
                        getContext().setOtaState(ReConnectAfterAttachDeviceInformationState(resentCommon))
                        getContext().otaState!!.initMethod(getContext())
                    }
                }, 8000)
        }

    }

    /**
     *  接受设备回执
     *
     */
    override fun receiveDeblockingResponse(response: ByteArray) {
        WuQiLogHelper.writeLogI(TAG, ProtocolUtil.byteFormatString(response, false))
        if (getContext().tranDeviceChangeDeviceResponse(
                response
            )
        ) {
            // 成功
            WuQiLogHelper.writeLogE(TAG, "收到切换回执")
            nextState()
            setDoubleDeviceBranchReady(false)
        } else {
            // 失败
            WuQiLogHelper.writeLogE(TAG, "收到切换回执异常")
            getContext().upgradeFlow = false
            getContext().updateUI?.updateUI(200000, "收到切换回执--状态异常")
        }
    }

    override fun nextState() {
        super.nextState()
        if (upgradeStatus == -2) {
            WuQiLogHelper.writeLogE(TAG, "暂停升级")
            return
        }
        if (upgradeStatus == -1) {
            WuQiLogHelper.writeLogE(TAG, "$TAG 退出升级")
            getContext().updateUI?.updateUI(-100001)
            return
        }
        getContext().upgradeFlow = true
        // 切换升级状态下，需要断开蓝牙
        getContext().disconnectBluetooth()
        WuQiLogHelper.writeLogE(TAG, "主动断开蓝牙")
        // Relies on initMethod having run first, since reconnectRunnable is null until then.
        reconnectHandler.postDelayed(reconnectRunnable!!, 10000)
    }

    override fun handlerProgress() {
        getContext().updateUI?.updateUI(100012, "切换设备...等待")

    }

}
