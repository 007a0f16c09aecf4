/*
 * Holds the app's single view of the connected device in five state groups and fills it from the
 * Barista library. updateAll copies the name, address and product model from the connected GAIA
 * device. It then sends requests whose answers arrive through listeners. reset clears the
 * identifying fields and closes the GAIA session flag. identity is looked up in DataStore by the
 * address in staticInfo, so it changes whenever that address is updated.
 */
package jp.melvalia.rubthelamp.data

import android.bluetooth.BluetoothDevice
import android.util.Log

import io.reactivex.processors.PublishProcessor

import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.lib.baristacore.BaristaBasics
import jp.melvalia.lib.baristacore.BaristaEqualizer
import jp.melvalia.lib.baristacore.BaristaVendor

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

object DeviceModel {
    private const val TAG = "DeviceModel"

    /**
     * This is resolved on each access and not cached, so every call reaches the current DataStore
     * instance.
     */
    private val dataStore: DataStore get() = DataStore.getInstance()

    val connectionState = DeviceConnectionState()
    val staticInfo = DeviceStaticInfo()
    val dynamicInfo = DeviceDynamicInfo()
    val configuration = DeviceConfiguration()
    val upgradeState = DeviceUpgradeState()

    private val equalizerCommand: BaristaEqualizer = Barista.equalizer
    private val vendorCommand: BaristaVendor = Barista.vendor
    private val basicCommand: BaristaBasics = Barista.basics

    /**
     * These are publish processors, so subscribers receive only items emitted after they subscribe
     * and nothing is replayed.
     */
    val sendRequestResponse = PublishProcessor.create<Boolean>()

    val changeDeviceInfoNotification = PublishProcessor.create<Int>()

    /**
     * Null when DataStore has no record for the current address.
     */
    val identity: DeviceIdentity?
        get() = dataStore.retrieveDevice(staticInfo.deviceAddress.value)

    val upgradable: Boolean
        get() = dynamicInfo.batteryLevel.value.isUpdatable()

    var isConnectingWuqi = false

    fun subscribeUpdate() {

    }

    fun reset() {
        staticInfo.deviceAddress.update("")
        staticInfo.deviceName.update("")
        staticInfo.model.update(ProductInfo.Unknown)

        connectionState.isGAIASessionOpened.update(false)
        staticInfo.apiVersion.update("0.0.0")
    }

    fun updateAll() {
        Log.i(TAG, "updateAll")
        val gaia = Barista.connectedGaiaDevice
        // With no connected GAIA device, the static fields keep their old values, but the requests
        // below are still sent.
        gaia?.let {
            staticInfo.deviceName.update(it.name ?: "")
            staticInfo.deviceAddress.update(it.address)
            staticInfo.model.update(ProductInfo.getProductInfo(it))
        }
        Log.i(TAG, "staticInfo: $staticInfo")
        // Each call is a request; the answers reach the model through the listeners.
        Barista.basics.run{
            fetchAppVersion()
            fetchSerialNumber()
            getSoundOptimizerEnable()
        }
        Barista.earbud.run {
            getWhichIsPrimary()
            getSecondarySerialNumber()
        }
    }

    fun updateStaticInfo() {
        Log.d(TAG, "updateStaticInfo")
    }

    fun updateDynamicInfo(): Deferred<Int> {
        return GlobalScope.async {
            Log.d(TAG, "updateDynamicInfo")
        }
    }

    fun updateConfiguration(): Deferred<Int> {
        return GlobalScope.async {
            Log.d(TAG, "updateConfiguration")
        }
    }

    fun checkSupportedDevice(address: String): Boolean {
        Log.i(TAG, "This device is supported: address=$address")
        return true
    }

    fun getSupportedDeviceConnected(): BluetoothDevice? {
        // Returns the first connected device that ProductInfo recognises. Returns null when none
        // is recognised or the connected list itself is null.
        return Barista.bluetooth.getConnectedDevices()?.firstOrNull { ProductInfo.isKnownProduct(it) }
    }

    fun isSupportedDevice(bluetoothDevice: BluetoothDevice) = ProductInfo.isKnownProduct(bluetoothDevice)
}
