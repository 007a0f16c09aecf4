/*
 * Drives a Bluetooth firmware-upgrade screen. It connects to the device held in the companion
 * object and records progress in the shared connectStatus. After a connection it posts a delayed
 * device-information inquiry, and the parsed reply goes to the listener. Callers connect, then
 * call initUpgradeContext with a file path, then handleUpgrade, which refuses to start unless
 * connectStatus is 2 and a context exists. Status codes raised by the UpgradeContext become view
 * calls, and a pause code leads back in through upgradeContinue.
 */
package jp.melvalia.rubthelamp.wuqi

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.os.Handler
import android.util.Log
import per.zhou.bluespp.BluetoothSpp

class UpgradePresenter(context: Application, listener: UpgradeContract.Listener) : UpgradeContract.Presenter {

    private var mListener: UpgradeContract.Listener? = listener
    private val TAG = "UpgradePresenter"
    private val communicationMode: BluetoothMode? by lazy {
        BluetoothModeSpp.shared
    }
    private var upgradeContext: UpgradeContext? = null
    // The pending version inquiry can only be removed through the Handler that posted it
    private var versionInfoHandler: Handler? = null
    /**
     * Runs on versionInfoHandler one second after a successful connect, so the connect-success
     * view appears only after the inquiry command has been written.
     */
    private val inquireVersionInfoRunnable = Runnable {
        Log.e(TAG, " inquireVersionInfoRunnable")
        communicationMode?.write(UpgradeDeviceMutualMapper.attachDeviceInformation())
        mListener?.showConnectSuccessView()
    }
    /**
     * Passes parsed version replies to the listener; a null parse result is dropped without
     * notifying the view.
     */
    private val deviceInfo = object : MutualDeviceInfo() {
        override fun receiveOriginalData(response: ByteArray) {
            Log.d(TAG, "receiveOriginalData: ${response.contentToString()}")
            // 解析获取的数据
            val deviceVersionInformation = UpgradeDeviceMutualMapper.analysisDeviceInformationReturnResult(response)
            if (deviceVersionInformation != null) {
                mListener?.showDeviceVersionInformation(deviceVersionInformation)
            }
        }
    }
    /**
     * Built on the first initUpgradeContext call and reused by every later context, so deviceInfo
     * is registered on a single handle only once.
     */
    private val handleUpgrade: HandleUpgrade by lazy {
        val handle = UpgradeModeSpp(communicationMode as ICommunicationMode)
        handle.setMutualDeviceInfo(deviceInfo)
        handle
    }

    override fun connect() {
        Log.e(TAG, " connect connect connect connect")
        mListener?.hideMtuView()
        // 判断蓝牙设备处于打开状态还是关闭状态
        val bluetoothDefaultAdapter = BluetoothAdapter.getDefaultAdapter()
        // With the adapter off, the status becomes -2 and no connection is attempted.
        if (!bluetoothDefaultAdapter.isEnabled) {
            connectStatus = -2
            mListener?.showOpenBlueToothDeviceView()
            WuQiLogHelper.writeLogE(TAG,"蓝牙设备关闭，请打开蓝牙设备")
            return
        }
        startConnect()
        communicationMode?.setUUID(0)
        // The callbacks set connectStatus to 2 on success, which is followed by the delayed
        // version inquiry, to -2 on failure, and to -1 through disConnected when the link drops.
        // bluetoothDevice must be set before this call, because the !! throws on null.
        communicationMode?.connect(UpgradePresenter.bluetoothDevice!!,
                connectSuccess@{
                    Log.e(TAG, "蓝牙连接成功")
                    connectStatus = 2
                    requestMtu(512)
                    requestConnectionPriority()
                    WuQiLogHelper.writeLogE(TAG,"蓝牙连接成功")
                    attachDeviceVersionInformation()
                }, disconnected@{
            disConnected()
            return@disconnected
        }, connectFailed@{
            connectStatus = -2
            mListener?.showConnectFailView()
            WuQiLogHelper.writeLogE(TAG,"蓝牙连接失败")
        })
    }


    private fun attachDeviceVersionInformation() {
        Log.e(TAG, "attachDeviceVersionInformation() ")
        // Handler() binds to the Looper of the thread that first reaches this line.
        val handler = versionInfoHandler ?: Handler().also { versionInfoHandler = it }
        handler.postDelayed(inquireVersionInfoRunnable, 1000)
    }


    override fun onStart() {

    }

    override fun onDestroy() {
        Log.e(TAG, "onDestroy 触犯P销毁")
        clearInquireVersionInfoRunnable()
    }

    private fun clearInquireVersionInfoRunnable() {
        versionInfoHandler?.removeCallbacks(inquireVersionInfoRunnable)
    }

    /**
     * Without a context, only the view and the status change. With one, the disconnected view is
     * skipped while isUpgradeFlow() is true, and the context is cancelled either way.
     */
    private fun disConnected() {
        WuQiLogHelper.writeLogE(TAG,"disConnected ")
        if (upgradeContext == null) {
            mListener?.showDisConnectedView()
            connectStatus = -1
            WuQiLogHelper.writeLogE(TAG,"disConnected upgradeContext $upgradeContext")
            return
        }
        if (!upgradeContext!!.isUpgradeFlow()) {
            mListener?.showDisConnectedView()
        }
        connectStatus = -1
        upgradeContext?.cancel()
    }

    private fun startConnect() {
        connectStatus = 1
        mListener?.showConnectingView()
    }

    /**
     * The error and finish views are shown even when no context exists; in that case the cancel is
     * skipped by the safe call.
     */
    override fun cancelUpgrade() {
        upgradeContext?.cancel()
        mListener?.showUpgradeErrorView("MESSAGE_UPGRADE_FINISH_BY_USER")
        mListener?.showUpgradeFinishView()
    }

    /**
     * Answers the pause dialog raised by code 100013 in setUpdateUI: 100013 resumes, 100014
     * restarts, and any other code is ignored.
     */
    override fun upgradeContinue(code: Int) {
        when (code) {
            100013 -> upgradeContext?.resume()
            100014 -> upgradeContext?.reStart()
        }
    }

    /**
     * Goes straight to the BluetoothSpp singleton rather than through communicationMode, and
     * leaves connectStatus unchanged.
     */
    override fun reConnect() {

            BluetoothSpp.getInstance().disConnect()
            BluetoothSpp.getInstance().reConnect()

    }

    override fun handleUpgrade(): Boolean {
        if (connectStatus != 2) {
            mListener?.showUpgradeConnectFailView()
            mListener?.showUpgradeWarnView("蓝牙未连接")
            return false
        }
        // The return true inside run exits handleUpgrade itself, so the warning below is reached
        // only when upgradeContext is null.
        upgradeContext?.run {
            start()
            return true
        }
        mListener?.showUpgradeWarnView("请选择升级文件")
        return false
    }

    /**
     * Each call replaces upgradeContext with a new context built on the shared handleUpgrade; its
     * reconnect and disconnect requests go to the BluetoothSpp singleton.
     */
    override fun initUpgradeContext(filePath: String?) {
        upgradeContext = UpgradeContext(handleUpgrade, filePath).apply {
            setBluetoothOperationListener(object : UpgradeContext.BluetoothOperationListener {
                override fun reConnectBluetooth() {

                        BluetoothSpp.getInstance().reConnect()
                }

                override fun disconnectBluetooth() {

                        BluetoothSpp.getInstance().disConnect()
                }
            })
        }
        // For 200000, 100013, -100000 and -100002 the payload must be a String, or the cast
        // throws. 100013 pauses instead of cancelling, so the context survives for
        // upgradeContinue; 200000 and the negative codes cancel it, while 100000 reports success
        // without cancelling.
        upgradeContext?.setUpdateUI {
            code, any ->
            when (code) {
                200000 -> {
                    upgradeContext?.cancel()
                    mListener?.showUpgradeStatusDialog(any as String, 200000)
                }
                100013 -> {
                    upgradeContext?.pause()
                    mListener?.showUpgradeStatusDialog(any as String, 100013)
                }
                100012 -> {
                    mListener?.showUpgradeStatusLoadingView(any.toString())
                }
                -100000 -> {
                    mListener?.showUpgradeErrorView(any as String)
                    mListener?.showUpgradeFinishView()
                    upgradeContext?.cancel()
                }
                -100001 -> {
                    mListener?.showUpgradeFinishView()
                    upgradeContext?.cancel()
                }
                -100002 -> {
                    mListener?.showUpgradeErrorView(any as String)
                    mListener?.showUpgradeFinishView()
                    mListener?.showDisConnectedView()
                    upgradeContext?.cancel()
                }
                100000 -> {
                    mListener?.showUpgradeSuccessView()
                    mListener?.showUpgradeFinishView()
                }
                100015 -> {
                    mListener?.showDeviceInformation(any as Array<String?>)
                }
                100016 -> {
                    mListener?.showUpgradeTimeInfo(any as Array<Any>)
                }
            }
        }
    }

    private fun requestConnectionPriority() {
    }

    private fun requestMtu(mtu: Int) {
    }

    /**
     * Shared by all presenter instances; startConnect sets connectStatus to 1 and handleUpgrade
     * checks it for 2.
     */
    companion object {
        var isSppMode = true
        var bleMtu = 23
        var connectStatus = 0
        var bluetoothDevice: Any? = null
    }
}
