/*
 * Declares the presenter/view contract for the OTA upgrade screen. Presenter holds the actions the
 * screen triggers: connecting, choosing the firmware file, and starting, continuing or cancelling
 * an upgrade. Listener is what the screen implements so the presenter can show the Bluetooth,
 * connection, MTU, version and upgrade progress states. Listener is typed as BaseView<Presenter>,
 * which ties each view to this Presenter.
 */
package jp.melvalia.rubthelamp.wuqi

import android.content.Context

/**
 * OTA升级功能的契约类
 */
interface UpgradeContract {

    interface Presenter : BasePresenter {

        /*
         * 连接前的必要操作
         */
        fun connect()

        fun reConnect()

        /*
         * 取消升级
         */
        fun cancelUpgrade()

        /*
         * 升级固件文件路径
         */
        fun initUpgradeContext(filePath: String?)

        /*
         * 开始升级
         */
        fun handleUpgrade(): Boolean

        /*
         * 继续升级
         */
        fun upgradeContinue(code: Int)

    }

    interface Listener : BaseView<Presenter> {
        /*
         * 返回当前界面环境变量
         */
        fun attachContext(): Context

        fun showOpenBlueToothDeviceView()

        fun showConnectingView()

        fun showConnectSuccessView()

        fun showConnectFailView()

        fun showDisConnectedView()

        /**
         * The array is nullable and so are its entries, so implementations must handle both a null
         * array and null entries.
         */
        fun showDeviceInformation(deviceInfo: Array<String?>?)

        fun showSettingMtuSuccess(deviceMtu: Int)

        fun showSettingMtuFail(fail: String)

        fun hideMtuView()

        fun showDeviceVersionInformation(deviceVersionInfo: Array<String?>)

        fun showUpgradeWarnView(errorInfo: String)

        fun showUpgradeErrorView(errorInfo: String)

        fun showUpgradeStatusDialog(upgradeRate: String, upgradeState: Int)

        fun showUpgradeStatusLoadingView(upgradeRate: String)

        fun showUpgradeFinishView()

        fun showUpgradeSuccessView()

        fun showUpgradeConnectFailView()

        fun showUpgradeTimeInfo(runTimeInfo: Array<Any>)

    }

}
