/*
 * Wraps Android BLE scanning: chained setters configure optional service UUID filters, name
 * filters and a timeout, then startScan begins a scan that reports to a listener. The platform
 * callback drops results whose name is not in the filters. It keeps one entry per address that
 * DeviceModel.checkSupportedDevice accepts, replacing that entry when a stronger RSSI arrives, and
 * passes each accepted result to onDeviceFound. stopScan, called directly or by the timer, stops
 * the scanner and hands the collected list to onScanCompleted. The callback, the timer thread and
 * callers all share the scanning flag and the list under this instance's monitor.
 */
package jp.melvalia.rubthelamp.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.ParcelUuid
import android.util.Log
import jp.melvalia.rubthelamp.data.DeviceModel
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

class BluetoothLeManager {
    private var listener: BluetoothLeScanListener? = null
    private var servicesUUIDs: List<UUID>? = null
    /**
     * Created fresh by each startScan and handed to onScanCompleted; supported addresses appear at
     * most once.
     */
    private var scannedDeviceList: MutableList<ScanResult>? = null
    private var deviceNameFilters: List<String>? = null
    /**
     * Guarded by this instance's monitor. startScan sets it, and stopScan or a scan failure clears
     * it; the callback checks it to drop late results.
     */
    var scanning = false
    private var scanner: BluetoothLeScanner? = null
    private var timer: Timer? = null
    private var time: Long? = null

    fun setServiceUUIDs(uuids: List<UUID>): BluetoothLeManager {
        this.servicesUUIDs = uuids
        return this
    }

    fun setDeviceNameFilters(nameFilters: List<String>): BluetoothLeManager {
        this.deviceNameFilters = nameFilters
        return this
    }

    /**
     * Delay in milliseconds before the automatic stopScan. This also creates the timer, and
     * without it startScan schedules no timeout.
     */
    fun setTimeout(time: Long): BluetoothLeManager {
        this.time = time
        this.timer = Timer()
        return this
    }


    interface BluetoothLeScanListener {
        fun onDeviceFound(device: ScanResult)
        fun onScanCompleted(devices: List<ScanResult>)
        fun onScanFailed(errorCode: Int)
    }

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            Log.d(TAG, "onScanResult")
            super.onScanResult(callbackType, result)
            // Uses the same monitor as the @Synchronized startScan and stopScan, so a result
            // racing with stopScan is either recorded before completion or discarded.
            synchronized(this@BluetoothLeManager) {
                if (!scanning) {
                    return
                }
                val device = result.device
                val record = result.scanRecord
                if (record != null) {
                    Log.d(
                        TAG,
                        record.deviceName + " (RSSI: " + result.rssi + " ,address: " + device.address + ", UUIDs: " + record.serviceUuids + ")"
                    )
                }
                // When name filters are set, only names exactly in the list pass, and a device
                // with no name is rejected.
                if (deviceNameFilters != null && !deviceNameFilters!!.contains(device.name)) {
                    Log.d(TAG, "Name mismatch")
                    return
                }
                scannedDeviceList?.run {
                    var duplicated = false
                    // Duplicate check
                    for (i in this.indices) {
                        // Example: an address seen at RSSI -80 and then at -60 is replaced, since
                        // -80 < -60; a later -70 leaves it. Addresses the support check rejects
                        // are appended every time.
                        if (DeviceModel.checkSupportedDevice(this[i].device.address) && device.address == this[i].device.address) {
                            duplicated = true
                            if (this[i].rssi < result.rssi) {
                                this[i] = result
                            }
                            break
                        }
                    }
                    if (!duplicated) {
                        add(result)
                    }

                }
                // Fires for each result that passes the name filter, including repeats that left
                // the list unchanged.
                this@BluetoothLeManager.listener?.onDeviceFound(result)
            }
        }

        override fun onScanFailed(errorCode: Int) {
            Log.d(TAG, "onScanFailed")
            super.onScanFailed(errorCode)
            synchronized(this@BluetoothLeManager) {
                // The timer is not cancelled here, and when it fires stopScan finds scanning false
                // and returns, so no onScanCompleted follows a failure.
                scanning = false
                listener?.onScanFailed(errorCode)
            }
        }
    }

    /**
     * Scan BLE devices
     *
     * @param context     Activity context
     * @param listener    Callback when a device is discovered or on completion or on failure
     * @return true: scan started, false: scan failed or already scanning
     */
    @Synchronized
    fun startScan(
        context: Context,
        listener: BluetoothLeScanListener
    ): Boolean {
        Log.d(TAG, "startScan")

        if (scanning) {
            Log.w(TAG, ".. already doing")
            return false
        }

        // get the Bluetooth adapter
        val adapter = getAdapter(context)
        if (adapter == null) {
            Log.w(TAG, "Disabled BT")
            return false
        }

        // retrieve the BLE scanner
        scanner = adapter.bluetoothLeScanner
        if (scanner == null) {
            Log.w(TAG, "Scanner unavailable")
            return false
        }

        // initialize the list of discovered devices
        this.listener = listener
        // A new list per scan keeps the list handed to an earlier onScanCompleted from changing.
        scannedDeviceList = ArrayList()
        scanning = true

        // launch the BLE scan.
        Log.d(TAG, "Scanning")
        val filters: MutableList<ScanFilter> = ArrayList()

        // With no UUIDs the filter list stays empty and the scan is not filtered by service.
        servicesUUIDs?.run {
            for (uuid in this) {
                val filter = ScanFilter.Builder().setServiceUuid(ParcelUuid(uuid)).build()
                filters.add(filter)
            }
        }

        val settings: ScanSettings =
            ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                .build()
        scanner?.startScan(filters, settings, scanCallback)

        // Set the scan timeout
        timer?.schedule(object : TimerTask() {
            override fun run() {
                stopScan()
            }
        }, time ?: SCANNING_PERIOD)

        return true
    }

    /**
     * Stop BLE device scan process
     *
     * @return true: success, false: failure (already stopped)
     */
    @Synchronized
    fun stopScan(): Boolean {
        Log.d(TAG, "stopScan")

        // If not scanning, quit
        if (!scanning) {
            Log.d(TAG, "not scanning: ")
            return false
        }

        timer?.cancel()
        // Quit the scan
        scanner?.stopScan(scanCallback)
        scanning = false

        // Callback to the UI to complete the scan
        listener?.onScanCompleted(scannedDeviceList!!)

        return true
    }

    companion object {
        const val TAG = " BluetoothLe"
        const val SCANNING_PERIOD = 3000L // msec

        /**
         * Get the Bluetooth adapter
         *
         * @param context Activity context
         * @return BluetoothAdapter
         */
        fun getAdapter(context: Context): BluetoothAdapter? {
            // Returns null when the service is not a BluetoothManager or has no adapter.
            val manager = context
                .getSystemService(Context.BLUETOOTH_SERVICE)
            val btManager = manager as? BluetoothManager
            return btManager?.adapter
        }
    }
}
