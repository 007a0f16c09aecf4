/*
 * Turns Bluetooth callbacks from the BaristaService base class into updates of DeviceModel's
 * connection state, its flags and event subjects, and starts the right connection for supported
 * products. When the audio link of a supported product comes up, checkAndConnectDevice sets up the
 * repositories, records the device in DeviceModel.staticInfo, stops BackGroundService and
 * publishes an a2dp event. It then picks a connection path from the chip type of the recorded
 * model. If a GAIA session is already open, that check is put off for 3000 ms while isA2dpChanged
 * is true. Losing the audio link resets the model and starts BackGroundService in the foreground;
 * GAIA callbacks cache the device identity and refresh the model once a session opens.
 */
package jp.melvalia.rubthelamp.service

import android.app.Notification
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Handler
import android.util.Log
import androidx.core.content.ContextCompat
import io.reactivex.disposables.CompositeDisposable
import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.lib.baristacore.BaristaService
import jp.melvalia.rubthelamp.lorvevel.LorvevelRepository
import jp.melvalia.rubthelamp.galvozo.GalvozoRepository
import jp.melvalia.rubthelamp.galvozo.DeviceRepository
import jp.melvalia.rubthelamp.data.ChipType
import jp.melvalia.rubthelamp.data.DataStore
import jp.melvalia.rubthelamp.data.DeviceConnectionEvent
import jp.melvalia.rubthelamp.data.DeviceConnectionState
import jp.melvalia.rubthelamp.data.DeviceIdentity
import jp.melvalia.rubthelamp.data.DeviceModel
import jp.melvalia.rubthelamp.data.ProductInfo
import jp.melvalia.rubthelamp.util.NotificationHelper
import jp.melvalia.rubthelamp.wuqi.WQRepository
import jp.solnolor.earphones.BackGroundService

/**
 * To manage Bluetooth connection related.
 *
 * @see BaristaService
 *
 */
class DeviceListenerService : BaristaService() {
    companion object {
        private const val TAG = "DeviceListenerService"
    }

    /**
     * Cleared in onDestroy before the base class tears down, so any subscription added here ends
     * with the service.
     */
    private val disposables = CompositeDisposable()

    override fun getServiceNotification(): Notification = NotificationHelper.getServiceNotification(applicationContext)

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    /**
     * Only mirrors the adapter state into isBluetoothEnabled; no connection is touched here.
     */
    override fun onBluetoothDisabled() {
        Log.i(TAG, "onBluetoothDisabled")
        DeviceModel.connectionState.isBluetoothEnabled.update(false)
    }

    override fun onBluetoothEnabled() {
        Log.i(TAG, "onBluetoothEnabled")
        DeviceModel.connectionState.isBluetoothEnabled.update(true)
    }

    /**
     * A device that already has audio when the profile becomes available goes down the same path
     * as a new audio connection; with no such device, openProfiles is called instead.
     */
    override fun onBluetoothAudioAvailable(
        a2dp: BluetoothA2dp
    ) {
        Log.i(TAG, "onBluetoothAudioAvailable")
        val device = Barista.bluetooth.getAudioConnectedDevice()
        if (device == null) {
            openProfiles()
        } else {
            Log.i(TAG, "onBluetoothAudioAvailable->onBluetoothAudioConnected")
            onBluetoothAudioConnected(device)
        }
    }

    override fun onBluetoothAudioConnected(
        device: BluetoothDevice
    ) {
        Log.i(TAG, "onBluetoothAudioConnected: ${device.name} ${device.address}")
        // With a GAIA session already open, the new audio device is checked only after 3000 ms,
        // and isA2dpChanged stays true for that whole wait; it is cleared only after
        // checkAndConnectDevice has run. The no-argument Handler posts to the Looper of the thread
        // that makes it.
        if (DeviceModel.connectionState.isGAIASessionOpened.value) {
            DeviceModel.connectionState.isA2dpChanged.update(true)
            Handler().postDelayed({
                checkAndConnectDevice(device)
                DeviceModel.connectionState.isA2dpChanged.update(false)
            }, 3000)
        } else {
            checkAndConnectDevice(device)
        }
    }

    /**
     * Unsupported devices are ignored. For a supported one the model goes back to Unknown, and a
     * disconnected a2dp event is published before DeviceModel.reset().
     */
    override fun onBluetoothAudioDisconnected(device: BluetoothDevice) {
        Log.i(TAG, "onBluetoothAudioDisconnected: ${device.name} ${device.address}")
        if (isSupportedProduct(device)) {
            DeviceModel.staticInfo.model.update(ProductInfo.Unknown)
            DeviceModel.connectionState.a2dpSubject.onNext(DeviceConnectionEvent(device, false))
            DeviceModel.reset()
            // The next audio connection may start a WUQI connection again.
            DeviceModel.isConnectingWuqi = false
            // Tells the user that the earbuds went away until they come back.
            ContextCompat.startForegroundService(applicationContext, Intent(applicationContext, BackGroundService::class.java))
        }
    }

    override fun onBluetoothHeadsetConnected(device: BluetoothDevice) {
        Log.i(TAG, "onBluetoothHeadsetConnected: ${device.name} ${device.address}")
        // Connect events are filtered by product, but the disconnect callback below publishes for
        // every device, with no product check.
        if (isSupportedProduct(device)) {
            DeviceModel.connectionState.headsetSubject.onNext(DeviceConnectionEvent(device, true))
        }
    }

    override fun onBluetoothHeadsetDisconnected(device: BluetoothDevice) {
        Log.i(TAG, "onBluetoothHeadsetDisconnected: ${device.name} ${device.address}")
        DeviceModel.connectionState.headsetSubject.onNext(DeviceConnectionEvent(device, false))
    }

    /**
     * The first GAIA connection for an address saves a new DeviceIdentity; an entry already cached
     * for that address is left as it is.
     */
    override fun onGaiaConnected(device: BluetoothDevice) {
        Log.i(TAG, "onGaiaConnected: ${device.name} ${device.address}")
        val dataStore = DataStore.getInstance()
        val cachedDevice = dataStore.retrieveDevice(device.address)
        if (cachedDevice == null) {
            Log.d(TAG,"onGaiaConnected: retrieveDevice")
            dataStore.saveDevice(DeviceIdentity.initWith(device))
        }
        DeviceModel.staticInfo.setDevice(device)
        DeviceModel.connectionState.gaiaSubject.onNext(DeviceConnectionEvent(device, true))
    }

    override fun onGaiaDisconnected(device: BluetoothDevice) {
        Log.i(TAG, "onGaiaDisconnected: ${device.name} ${device.address}")
        val connectionState: DeviceConnectionState = DeviceModel.connectionState
        // The disconnect event goes out before the session flag drops, so subscribers still see
        // isGAIASessionOpened true when they handle it.
        connectionState.gaiaSubject.onNext(DeviceConnectionEvent(device, false))
        connectionState.isGAIASessionOpened.update(false)
    }

    override fun onGaiaSessionOpened() {
        Log.i(TAG, "onGaiaSessionOpened")
        DeviceModel.apply {
            // This flag is the one onBluetoothAudioConnected reads to delay new audio connections,
            // and it is set before the model is refreshed and subscribed.
            connectionState.isGAIASessionOpened.update(true)
            updateAll()
            subscribeUpdate()
        }
    }

    private fun openProfiles() {
        // In background mode the static Barista call opens the profiles with the application
        // context; otherwise the qualified super call runs the base-class implementation inherited
        // by this service.
        if (Barista.isBackgroundMode) {
            Barista.openBasicProfiles(applicationContext)
        } else {
            super@DeviceListenerService.openBasicProfiles()
        }
    }

    private fun checkAndConnectDevice(device: BluetoothDevice) {
        // All three repositories are initialised together, using the Lorvevel instance as the
        // marker; the non-null assertions in the connect helpers rely on this.
        if (LorvevelRepository.instance == null) {
            GalvozoRepository.initRepository(applicationContext)
            LorvevelRepository.initRepository(applicationContext)
            WQRepository.initRepository(applicationContext)
        }

        if (isSupportedProduct(device)) {
            // Two product families are found only by their own address lookups.
            when {
                ProductInfo.isKnownProductZE500ASMR(device) -> DeviceModel.staticInfo.setDeviceZE500ASMR(device)
                ProductInfo.isKnownProductKDT3000(device) -> DeviceModel.staticInfo.setDeviceKDT3000(device)
                else -> DeviceModel.staticInfo.setDevice(device)
            }
            // Stops the BackGroundService that onBluetoothAudioDisconnected started for this
            // product.
            stopService(Intent(applicationContext, BackGroundService::class.java))
            DeviceModel.connectionState.a2dpSubject.onNext(DeviceConnectionEvent(device, true))

            // The chip type comes from the model that one of the setDevice calls above has just
            // stored. Any chip type not listed here gets no connection.
            when (DeviceModel.staticInfo.model.value.chiptype) {
                ChipType.GAIA -> checkAndConnectGAIA(device)
                ChipType.LORVEVEL -> checkAndConnectLorvevel(device)
                ChipType.GALVOZO -> checkAndConnectGalvozo(device)
                ChipType.WUQI -> checkAndConnectWuqi(device)
                else -> {
                }
            }
        }
    }

    /**
     * True if any of the three product lookups matches the device.
     */
    private fun isSupportedProduct(device: BluetoothDevice) = ProductInfo.isKnownProduct(device) ||
            ProductInfo.isKnownProductZE500ASMR(device) || ProductInfo.isKnownProductKDT3000(device)

    /**
     * Activates Barista. If a different GAIA device is still connected, it is disconnected first,
     * so only one GAIA device is connected at a time.
     */
    private fun checkAndConnectGAIA(device: BluetoothDevice) {
        Barista.activate()

        val connectedDevice = Barista.connectedGaiaDevice
        if (connectedDevice != null && connectedDevice != device) {
            Log.i(TAG, "disconnect old device since new device is connected.")
            Barista.disconnect(applicationContext)
        }

        Log.d(TAG, "checkAndConnectGAIA gaia start")
        // Background mode uses connect and the foreground uses connectGaia; both receive the
        // device.
        if (Barista.isBackgroundMode) {
            connect(device)
        } else {
            connectGaia(device)
        }
    }


    private fun checkAndConnectLorvevel(device: BluetoothDevice) {
        Log.d(TAG, "checkAndConnectLorvevel gaia start")
        // Relies on checkAndConnectDevice having set up LorvevelRepository first; the assertion
        // throws otherwise.
        LorvevelRepository.instance!!.requestLorvevelConnection(device)
    }

    private fun checkAndConnectGalvozo(device: BluetoothDevice) {
        Log.d(TAG, "checkAndConnectGalvozo start")
        // Starts a scan through DeviceRepository rather than connecting to the given device
        // directly.
        DeviceRepository.getInstance().startScan()
    }

    private fun checkAndConnectWuqi(device: BluetoothDevice) {
        // The flag stops repeated audio events from starting overlapping connections; it is reset
        // when the audio link of the product goes down.
        if (!DeviceModel.isConnectingWuqi) {
            DeviceModel.isConnectingWuqi = true
            Log.d(TAG, "checkAndConnectWuqi start")
            // WQRepository is set up in checkAndConnectDevice before this is reached.
            WQRepository.instance!!.connect(device)
        }

    }

    private fun disconnectGAIA() {
        if (Barista.isBackgroundMode) {
            Barista.disconnect(applicationContext)
        } else {
            disconnect()
        }
    }
}
