/*
 * Concrete application that configures Barista with one listener per feature before the base class
 * binds the service. It then creates a notification channel on Android 8 and later. For
 * reconnection it picks whatever audio device is currently connected.
 */
package jp.melvalia.rubthelamp

import android.app.NotificationChannel
import android.app.NotificationManager
import android.bluetooth.BluetoothDevice
import android.os.Build
import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.lib.baristacore.Barista.Listener
import jp.melvalia.rubthelamp.data.DataStore
import jp.melvalia.rubthelamp.service.AncListener
import jp.melvalia.rubthelamp.service.DeviceBasicListener
import jp.melvalia.rubthelamp.service.DeviceEqualizerListener
import jp.melvalia.rubthelamp.service.DeviceListenerService
import jp.melvalia.rubthelamp.service.EarbudListener
import jp.melvalia.rubthelamp.service.HandsetListener
import jp.melvalia.rubthelamp.service.MusicProcessingListener
import jp.melvalia.rubthelamp.service.UpgradeStateListener
import jp.melvalia.rubthelamp.util.NotificationHelper

class RubTheLampApplication: FlutterBaristaApplication() {
    companion object {
        /**
         * Passed to setBackgroundMode at startup; startUpgrade and stopUpgrade in the base class
         * toggle background mode later.
         */
        val backgroundModeEnabled = false
    }

    override fun onCreate() {
        // Initialised first, before any listener below is built.
        DataStore.init(applicationContext)
        // Keys are Barista.Features IDs, each mapped to its own listener instance.
        val features = mapOf<Int, Listener>(
            Barista.Features.BASICS to DeviceBasicListener(applicationContext),
            Barista.Features.EQUALIZER to DeviceEqualizerListener(applicationContext),
            Barista.Features.UPGRADE to UpgradeStateListener(applicationContext),
            Barista.Features.AUDIO_CURATION to AncListener(),
            Barista.Features.MUSICPROCESSING to MusicProcessingListener(),
            Barista.Features.EARBUDS to EarbudListener(),
            Barista.Features.HANDSET to HandsetListener()
        )
        // Runs before super.onCreate(), whose bindService reads BaristaService.serviceClass with
        // !!.
        Barista.create(DeviceListenerService::class.java)
            .withFeatures(features)
            .setBackgroundMode(backgroundModeEnabled)
            .debug(false)
            .start(applicationContext)

        NotificationHelper.initChannelIfNeeded(applicationContext)
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            val channelId  = "messages"
            val channelName: CharSequence = "Messages"
            val notificationManager = getSystemService(NotificationManager::class.java)!!
            // Low importance shows notifications without sound; creating the channel again with
            // the same values on a later start does nothing.
            val notificationChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW)
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    override fun restoreDeviceToConnect(): BluetoothDevice? {
        // May return null, in which case connect only opens the connection.
        return Barista.bluetooth.getAudioConnectedDevice()
    }
}
