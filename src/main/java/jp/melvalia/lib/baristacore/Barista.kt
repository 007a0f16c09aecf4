/*
 * Entry point of the library: create makes the singleton, which is then set up by chained calls,
 * while the companion exposes feature facades and forwards connection actions to BaristaService.
 * create must run first with a non-null service class: start and the service actions (connect,
 * reconnect, the upgrade calls, openBasicProfiles, disconnect, stop) call
 * checkStartServiceCondition, which throws while BaristaService.serviceClass is null. Each feature
 * getter builds a new implementation object on every access; the ANC and audio curation ones reach
 * the device through the shared ConnectionHolder, not through this instance. withFeatures must
 * come before setVendorExtension, which looks up the VENDOR listener in the stored map.
 */
package jp.melvalia.lib.baristacore

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.util.Log
import jp.melvalia.lib.baristacore.connections.ConnectionHolder
import jp.melvalia.lib.baristacore.gaia.GAIAConnection
import jp.melvalia.lib.baristacore.utils.Utils

/**
 *
 *
 * Manage every connection and functions of a device.
 *
 *
 * Implement [.Listener] to receive results from the library.
 * Register them with [.withFeatures] during Barista building.
 *
 *
 * Functions are separate into features
 *
 *  * [Features.BASICS]: Connect the Phone to the device and manage the device
 *  * [Features.UPGRADE]: Upgrade the device software
 *  * [Features.EQUALIZER]: Manage settings related to the software equalizer
 *  * [Features.VENDOR]: Add vendor specific functionnalities (check documentation of each vendor)
 *  * [Features.ANC]: Manage noise cancelling
 *
 *
 *
 * To instantiate a `Barista`, use the Builder
 * <pre>Barista
 * .create(BaristaService.class)
 * .withFeatures(new HashMap&lt;&gt;(){
 * (Features.BASICS, new BasicsListener() {
 *
 * // Irrelevant methods
 *
 * &#064;Override
 * public void onSomethingHappened(String something) {
 * // Handles your result
 * }
 * })
 * .setBackgroundMode(true)
 * .start(this);</pre>
 *
 *
 * @see .Listener
 */
class Barista {

    /**
     * Taken from the extension's gaiaVendorID in setVendorExtension; null until then.
     */
    var vendorId: Int? = null
    /**
     * Keyed by single Features values; null until withFeatures is called.
     */
    var features: Map<Int, Listener>? = null

    /**
     * Each value is a distinct power of two, so the flags can be combined as bits.
     */
    annotation class Features {
        companion object {
            var BASICS = 0x01
            var UPGRADE = 0x02
            var EQUALIZER = 0x04
            var PARTITION = 0x08
            var VENDOR = 0x10
            var ANC = 0x20
            var MUSICPROCESSING = 0x40
            const val AUDIO_CURATION = 0x80
            const val EARBUDS = 0x100
            const val HANDSET = 0x200
        }
    }

    // Listeners
    abstract class Listener {
        /**
         * Both packet hooks have empty bodies and are shared by every feature listener below.
         */
        fun onReceivePacket(packet: ByteArray?) {}
        fun onConfirmPacket(packet: ByteArray?) {}
    }

    /**
     * Each feature listener pairs the common Listener base with its feature interface, so one Map
     * of Listener can hold any of them.
     */
    abstract class BasicsListener : Listener(), BaristaBasicsListener

    abstract class UpgradeListener : Listener(), BaristaUpgradeListener

    abstract class EqualizerListener : Listener(), BaristaEqualizerListener

    abstract class VendorListener : Listener(), BaristaVendorListener

    abstract class ANCListener : Listener(), BaristaANCListener

    abstract class MusicProcessingListener : Listener(), BaristaMusicProcessingListener

    abstract class AudioCurationListener : Listener(), BaristaAudioCurationListener

    abstract class EarbudListener : Listener(), BaristaEarbudListener

    abstract class HandsetListener : Listener(), BaristaHandsetListener

    /**
     * Supplies the vendor ID and receives the VENDOR listener during setVendorExtension.
     */
    interface BaristaExtension {
        val gaiaVendorID: Int?

        fun setListener(listener: BaristaVendorListener)
    }

    companion object {
        private const val TAG = "Barista"

        @JvmStatic
        val bluetooth: BaristaBluetooth
            get() = BluetoothImpl()

        @JvmStatic
        val basics: BaristaBasics
            get() = BasicsImpl()

        @JvmStatic
        val upgrade: BaristaUpgrade
            get() = UpgradeImpl()

        @JvmStatic
        val equalizer: BaristaEqualizer
            get() = EqualizerImpl()

        @JvmStatic
        val vendor: BaristaVendor
            get() = VendorImpl()

        val anc: BaristaANC
            get() = ANCImpl()

        val musicProcessing: BaristaMusicProcessing
            get() = MusicProcessingImpl()

        val audioCuration: BaristaAudioCuration
            get() = BaristaAudioCurationImpl()

        val earbud: BaristaEarbud
            get() = BaristaEarbudImpl()

        val handset: BaristaHandset
            get() = BaristaHandsetImpl()

        /**
         * Global flag, true by default and changed by debug on any instance.
         */
        @JvmField
        var DEBUG = true
        /**
         * Only setBackgroundMode can change it, so it is shared by all instances.
         */
        @JvmStatic
        var isBackgroundMode = false
            private set
        /**
         * Holds the most recent Barista from create; each create replaces it.
         */
        private var self: Barista? = null
        fun instance(): Barista? {
            return self
        }

        fun create(serviceClass: Class<*>?): Barista {
            Utils.LogDebug(TAG, "create")
            // The service class is stored before the instance exists; passing null here makes
            // every later service action throw.
            BaristaService.serviceClass = serviceClass
            self = Barista()
            return self!!
        }

        /**
         * Does nothing when create has not run yet.
         */
        fun setBackgroundModeIfCreated(mode: Boolean) {
            self?.setBackgroundMode(mode)
        }

        fun reconnect(context: Context) {
            Utils.LogDebug(TAG, "reconnect")
            checkStartServiceCondition()
            BaristaService.performActionReconnect(context)
        }

        fun connect(context: Context, device: BluetoothDevice) {
            Utils.LogDebug(TAG, "connect")
            checkStartServiceCondition()
            BaristaService.performActionConnect(context, device)
        }

        fun startUpgrade(context: Context) {
            Utils.LogDebug(TAG, "startUpgrade")
            checkStartServiceCondition()
            BaristaService.performActionStartUpgrade(context)
        }

        fun stopUpgrade(context: Context) {
            Utils.LogDebug(TAG, "stopUpgrade")
            checkStartServiceCondition()
            BaristaService.performActionStopUpgrade(context)
        }

        /**
         * checkInstance is tested first, so isOpened runs only when it is true.
         */
        val isOpen: Boolean
            get() = ConnectionHolder.checkInstance && ConnectionHolder.isOpened()

        fun getCheckInstance(): Boolean{
            return ConnectionHolder.checkInstance
        }

        /**
         * Unlike the service actions, openConnection and activate skip the service-class check.
         */
        fun openConnection() {
            ConnectionHolder.openConnection()
        }

        fun activate() {
            ConnectionHolder.activate()
        }

        fun openBasicProfiles(context: Context) {
            Utils.LogDebug(TAG, "openBasicProfiles")
            checkStartServiceCondition()
            BaristaService.performActionOpenBasicProfiles(context)
        }

        fun disconnect(context: Context) {
            Utils.LogDebug(TAG, "disconnect")
            checkStartServiceCondition()
            BaristaService.performActionDisconnect(context)
        }

        fun stop(context: Context) {
            Utils.LogDebug(TAG, "stop")
            checkStartServiceCondition()
            BaristaService.stop(context)
        }

        /**
         * Each read builds a new BluetoothImpl to ask for the connected device.
         */
        val isAudioConnected: Boolean
            get() = bluetooth.getAudioConnectedDevice() != null
        val isHeadsetConnected: Boolean
            get() = bluetooth.getHeadsetConnectedDevice() != null
        /**
         * False both when there is no GAIA connection and when it has no connected device.
         */
        val isGaiaConnected: Boolean
            get() = connectedGaiaDevice != null
        val connectedGaiaDevice: BluetoothDevice?
            get() = ConnectionHolder.gaiaConnection?.connectedDevice

        private fun checkStartServiceCondition() {
            if (BaristaService.serviceClass == null) {
                throw IllegalStateException("Service Class not set")
            }
        }
    }

    /**
     * Replaces the whole map rather than merging into it.
     */
    fun withFeatures(features: Map<Int, Listener>?): Barista {
        this.features = features
        return this
    }

    fun setVendorExtension(vendor: BaristaExtension): Barista {
        // vendorId is assigned before the listener check, so it changes even when this method
        // throws.
        vendorId = vendor.gaiaVendorID
        // The safe cast counts a VENDOR entry that is not a BaristaVendorListener as missing, just
        // like a null map.
        val vendorListener = features?.get(Features.VENDOR) as? BaristaVendorListener
        if (vendorListener != null) {
            vendor.setListener(vendorListener)
        } else {
            throw IllegalStateException("Not set vendor Barista.setFeatures")
        }
        return this
    }

    fun setBackgroundMode(enabled: Boolean): Barista{
        // Writes the companion flag, so the setting is global rather than per instance.
        isBackgroundMode = enabled
        return this
    }

    /**
     * Only logs and checks the service class; the context is not used.
     */
    fun start(context: Context?): Barista {
        Log.d(TAG, "start")
        checkStartServiceCondition()
        return this
    }

    fun debug(enable: Boolean): Barista {
        DEBUG = enable
        return this
    }
}
