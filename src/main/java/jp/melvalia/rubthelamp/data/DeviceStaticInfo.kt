/*
 * Keeps the fixed facts about a device as observable Variable fields: address, name, product
 * model, firmware versions and serial numbers. Each set-device method fills the address, name and
 * model from a BluetoothDevice, and each uses a different ProductInfo lookup for the model. All of
 * them write into DeviceModel.staticInfo rather than into the instance they are called on.
 */
package jp.melvalia.rubthelamp.data

import android.bluetooth.BluetoothDevice

class DeviceStaticInfo {
    val deviceAddress = Variable("")
    val deviceName = Variable("")
    val productId = Variable(0)
    val applicationVersion = Variable(FirmwareVersion.NONE)
    val highestVersion = Variable(0)
    val majorVersion = Variable(0)
    val minorVersion = Variable(0)
    val buildNumber = Variable(0L)
    val latestVersion = Variable(FirmwareVersion.NONE)
    val apiVersion = Variable("0.0.0")
    val serialNumber = Variable("")
    val appVer = Variable("")

    private var isLatestVersion = false
    /**
     * True only when an application version is known and equals latestVersion; the flag from
     * setLatestVersion is not consulted.
     */
    fun isLatestVersion(): Boolean {
        // When both versions are still NONE this returns false, because NONE is ruled out before
        // the comparison.
        return applicationVersion.value != FirmwareVersion.NONE
                && latestVersion.value == applicationVersion.value
    }
    fun setLatestVersion(isLatest: Boolean) {
        isLatestVersion = isLatest
    }
    val model = Variable(ProductInfo.Unknown)

    // The setters below always update the shared DeviceModel instance.
    fun setDevice(device: BluetoothDevice) {
        DeviceModel.staticInfo.deviceAddress.update(device.address)
        // A device that reports no name is stored with an empty name.
        DeviceModel.staticInfo.deviceName.update(device.name ?: "")
        DeviceModel.staticInfo.model.update(ProductInfo.getProductInfo(device))
    }
    /**
     * This matches setDevice except that the model comes from the ZE500ASMR lookup.
     */
    fun setDeviceZE500ASMR(device: BluetoothDevice) {
        DeviceModel.staticInfo.deviceAddress.update(device.address)
        DeviceModel.staticInfo.deviceName.update(device.name ?: "")
        DeviceModel.staticInfo.model.update(ProductInfo.getProductInfoZE500ASMR(device))
    }
    fun setDeviceKDT3000(device: BluetoothDevice) {
        DeviceModel.staticInfo.deviceAddress.update(device.address)
        DeviceModel.staticInfo.deviceName.update(device.name ?: "")
        DeviceModel.staticInfo.model.update(ProductInfo.getProductInfoKDT3000(device))
    }
}
