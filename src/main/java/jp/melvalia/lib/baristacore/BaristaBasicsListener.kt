/*
 * Declares the callbacks through which results and device notifications reach the app: product id,
 * version, serial, battery level and charge state, charger connection, raw device-info bytes and
 * any FinalCustomCommand response.
 */
package jp.melvalia.lib.baristacore

import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.FinalCustomCommandSubscriber

interface BaristaBasicsListener {
    fun onGetProductId(productId: Int)
    fun onGetApplicationVersion(version: String)
    fun onGetCurrentBatteryLevel(level: Int)
    fun onFinalCustomCommand(response: FinalCustomCommandSubscriber.Response)
    fun onChargerConnection(connected: Boolean)
    fun onGetSerialNumber(serial: String)
    fun onDeviceInfoNotification(payload: ByteArray)
    fun onBatteryLevelUpdate(percentage: Int)
    fun onBatteryCharged()
}
