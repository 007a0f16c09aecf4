/*
 * Connects a Barista listener to a GAIA client. Requests go out through the RequestManager, and
 * replies come back through four subscriber objects on the PublicationManager, which turn them
 * into listener callbacks. prepare must run first: it stores the listener, subscribes three
 * subscribers and asks for the GAIA version, variant name, application version and serial number;
 * release undoes those subscriptions and drops the listener. Most setting getters and setters wrap
 * one FinalCustomCommandPlugin call in a one-shot request from createFinalCustomCommandRequest.
 * Battery update notifications are armed lazily: registering only records interest, and the window
 * request goes out once a battery level arrives, centred on that level.
 */
package jp.melvalia.lib.baristacore.gaia

import android.content.Context
import android.util.Log

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.data.BatteryInfo
import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo
import com.qualcomm.qti.gaiaclient.core.data.Reason
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.BatteryInfoSubscriber
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.DeviceInformationSubscriber
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.FinalCustomCommandSubscriber
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.UserActionSubscriber
import com.qualcomm.qti.gaiaclient.core.requests.RequestManager
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetDeviceInformationRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.RegisterBatteryChargedRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.RegisterBatteryUpdateRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.RegisterChargerConnectionRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.RegisterUserActionRequest

import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.lib.baristacore.BaristaBasicsListener
import jp.melvalia.lib.baristacore.utils.Utils

/**
 * The context is only ever handed to requestManager.execute, once per request this class sends.
 */
class GAIABasicAdapter(
    val context: Context,
    private val requestManager: RequestManager,
    private val publicationManager: PublicationManager
) {

    companion object {
        internal val TAG = GAIABasicAdapter::class.java.simpleName

        /**
         * Each call builds a new one-shot request. When run, it takes the basic plugin from the
         * global GaiaClientService QTIL manager, not from the injected managers, and the safe cast
         * means a null plugin or one of another type skips the command and fails the request with
         * NOT_SUPPORTED.
         */
        private fun createFinalCustomCommandRequest(command: (FinalCustomCommandPlugin)->Unit): Request<Void, Void, Reason> {
            return object: Request<Void, Void, Reason>(null) {
                override fun run(context: Context) {
                    val plugin = GaiaClientService.getQtilManager().basicPlugin as? FinalCustomCommandPlugin
                    if (plugin != null) {
                        // Completion is reported as soon as command returns, with no result value.
                        // Within this adapter, device replies to these commands reach the listener
                        // through finalCustomCommandSubscriber, not through this request.
                        command(plugin)
                        onComplete(null)
                    } else {
                        onError(Reason.NOT_SUPPORTED)
                    }
                }

                /**
                 * The request holds nothing but the captured lambda, so there is nothing to clean
                 * up when it ends.
                 */
                override fun onEnd() { }
            }
        }
    }

    /**
     * Set from the GAIA_VERSION reply to the request sent in prepare; stays null until that reply
     * arrives.
     */
    private var apiVersion: Int? = null
    /**
     * Cached application version. release does not clear it, so a later fetchAppVersion or prepare
     * can answer from it at once.
     */
    private var appVersion: String? = null
    /**
     * True between registerBatteryUpdateNotification and cancelBatteryUpdateNotification;
     * updateBatteryUpdateNotification sends nothing while it is false.
     */
    private var isRegisteredBatteryNotification: Boolean = false
    /**
     * Centre of the last threshold window requested. Null means no window has been sent since the
     * last cancel, which makes registerBatteryUpdateNotification ask for the current level.
     */
    private var updateNotificationBatteryLevel: Int? = null
    /**
     * Set by prepare and cleared by release. Every callback reads it with ?., so events that
     * arrive after release are silently dropped.
     */
    private var listener: BaristaBasicsListener? = null

    /**
     * Dispatches each device information reply by kind. The unchecked casts throw
     * ClassCastException if the payload type differs: Int is expected for GAIA_VERSION and
     * PRODUCT_ID, String for APPLICATION_VERSION and SERIAL_NUMBER. VARIANT_NAME, requested in
     * prepare, has no branch and falls through to else.
     */
    private val deviceInfoSubscriber = object : DeviceInformationSubscriber {
        override fun onInfo(info: DeviceInfo, update: Any) {
            when (info) {
                DeviceInfo.GAIA_VERSION -> {
                    apiVersion = update as Int
                    Log.d(TAG, "onInfo API_VERSION: $apiVersion")
                }
                DeviceInfo.APPLICATION_VERSION -> {
                    appVersion = update as String
                    Log.d(TAG, "onInfo APPLICATION_VERSION: $appVersion")
                    onGetAppVersion(appVersion!!)
                }
                DeviceInfo.SERIAL_NUMBER -> {
                    listener?.onGetSerialNumber(update as String)
                }
                DeviceInfo.PRODUCT_ID -> onGetProductId(update as Int)
                else -> {}
            }
        }

        // Failures are only logged. The listener gets no callback, so a caller waiting for the
        // version or serial number hears nothing.
        override fun onError(info: DeviceInfo, reason: Reason) {
            Log.e(TAG, "onError DeviceInfo $info $reason")
            when (info) {
                DeviceInfo.GAIA_VERSION -> {
                }
                DeviceInfo.APPLICATION_VERSION -> {
                }
                else -> {}
            }
        }
    }

    private val finalCustomCommandSubscriber = object: FinalCustomCommandSubscriber {
        override fun onResponse(response: FinalCustomCommandSubscriber.Response?) {
            // A null response is dropped rather than forwarded.
            response?.let { listener?.onFinalCustomCommand(it) }
        }

        override fun onDeviceInfo(payload: ByteArray) {
            listener?.onDeviceInfoNotification(payload)
        }
    }

    private val batteryInfoSubscriber = object : BatteryInfoSubscriber {
        // Battery levels go through onGetBatteryLevel, which moves the notification window before
        // telling the listener.
        override fun onUpdate(info: Int) = onGetBatteryLevel(info)

        override fun onCharged() = onEventBatteryCharged()

        override fun onChangeChargerConnection(isConnected: Boolean) = onEventChargerConnected(isConnected)

        // Battery errors are logged only and never reach the listener.
        override fun onError(event: BatteryInfo?, reason: Reason?) {
            Log.w(TAG, "onError BatteryInfo $event $reason")
        }
    }

    /**
     * Subscribed only between registerUserActionNotification and cancelUserActionNotification.
     * Action ids are received here but not passed on; only errors leave a trace, in the log.
     */
    private val userActionEventSubscriber = object: UserActionSubscriber {
        override fun onEvent(actionId: Int) {}

        override fun onError(reason: Reason?) {
            Log.w(TAG, "onError ActionEvent: $reason")
        }
    }

    fun prepare(listener: Barista.Listener) {
        // The cast throws ClassCastException if the Barista listener does not also implement
        // BaristaBasicsListener, so callers must pass that subtype.
        this.listener = listener as BaristaBasicsListener
        // Subscribing before the requests below means their replies already have subscribers to
        // land on.
        publicationManager.subscribe(deviceInfoSubscriber)
        publicationManager.subscribe(finalCustomCommandSubscriber)
        publicationManager.subscribe(batteryInfoSubscriber)
        requestManager.execute(
            context,
            GetDeviceInformationRequest(DeviceInfo.GAIA_VERSION)
        )
        requestManager.execute(
            context,
            GetDeviceInformationRequest(DeviceInfo.VARIANT_NAME)
        )
        // If appVersion is still cached from an earlier session, this first delivers the cached
        // value, then asks the device again.
        fetchAppVersion()
        fetchSerialNumber()
    }

    /**
     * Only the subscribers added in prepare are removed; the user action subscriber stays
     * until cancelUserActionNotification is called.
     */
    fun release() {
        publicationManager.unsubscribe(deviceInfoSubscriber)
        publicationManager.unsubscribe(finalCustomCommandSubscriber)
        publicationManager.unsubscribe(batteryInfoSubscriber)
        listener = null
    }

    fun fetchAppVersion() {
        Log.d(TAG, "fetchAppVersion")
        // With a cached value, the listener is told immediately and then again when the fresh
        // reply arrives, so it can receive the version twice.
        appVersion?.apply {
            onGetAppVersion(this)
            Log.d(TAG, "fetchAppVersion already known: $this")
        }
        requestManager.execute(
            context,
            GetDeviceInformationRequest(DeviceInfo.APPLICATION_VERSION)
        )
    }

    /**
     * No level is returned here. The listener learns battery levels only when
     * batteryInfoSubscriber.onUpdate fires, which also drives the notification window.
     */
    fun getCurrentBattery() {
        Log.d(TAG, "getCurrentBattery")

        val request = createFinalCustomCommandRequest { plugin ->
            plugin.getBatteryLevel()
        }
        requestManager.execute(context, request)
    }

    fun registerUserActionNotification() {
        Log.d(TAG, "registerUserActionNotification")
        // Subscribing before enabling the notification means an error published for the request
        // already has a subscriber to land on.
        publicationManager.subscribe(userActionEventSubscriber)
        requestManager.execute(
            context,
            RegisterUserActionRequest(true)
        )
    }

    fun cancelUserActionNotification() {
        Log.d(TAG, "cancelUserActionNotification")
        requestManager.execute(
            context,
            RegisterUserActionRequest(false)
        )
        // Unsubscribed after the disable request, so the subscriber is still in place while that
        // request is handed to the request manager.
        publicationManager.unsubscribe(userActionEventSubscriber)
    }

    /**
     * No registration is sent here. For example, with no window yet, this fetches the battery;
     * when an update reports 60, updateBatteryUpdateNotification sends a window centred on 60. If
     * a window already exists, registration is already live and nothing is done.
     */
    fun registerBatteryUpdateNotification() {
        Log.d(TAG, "registerBatteryUpdateNotification")
        isRegisteredBatteryNotification = true
        if (updateNotificationBatteryLevel == null) {
            getCurrentBattery()
        }
    }

    fun cancelBatteryUpdateNotification() {
        Log.d(TAG, "cancelBatteryUpdateNotification")
        isRegisteredBatteryNotification = false
        // Clearing the centre makes the next registerBatteryUpdateNotification fetch a fresh level
        // instead of reusing a stale window.
        updateNotificationBatteryLevel = null
        requestManager.execute(
            context,
            RegisterBatteryUpdateRequest(false)
        )
    }

    /**
     * The charged, charger connection and user action toggles keep no local state. Charged and
     * charger events come back through batteryInfoSubscriber.onCharged and
     * onChangeChargerConnection.
     */
    fun registerBatteryChargedNotification() {
        Log.d(TAG, "registerBatteryChargedNotification")
        requestManager.execute(
            context,
            RegisterBatteryChargedRequest(true)
        )
    }

    fun cancelBatteryChargedNotification() {
        Log.d(TAG, "cancelBatteryChargedNotification")
        requestManager.execute(
            context,
            RegisterBatteryChargedRequest(false)
        )
    }

    fun registerChargerConnectionNotification() {
        Log.d(TAG, "registerChargerConnectionNotification")
        requestManager.execute(
            context,
            RegisterChargerConnectionRequest(true)
        )
    }

    fun cancelChargerConnectionNotification() {
        Log.d(TAG, "cancelChargerConnectionNotification")
        requestManager.execute(
            context,
            RegisterChargerConnectionRequest(false)
        )
    }

    fun fetchFactoryReset() {
        // Like the setting methods below, this only queues the plugin call; the request fails with
        // NOT_SUPPORTED when the plugin is unavailable.
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.fetchFactoryReset()
        }
        requestManager.execute(context, request)
    }

    fun fetchSerialNumber() {
        // The reply goes to listener.onGetSerialNumber through deviceInfoSubscriber.
        requestManager.execute(
            context,
            GetDeviceInformationRequest(DeviceInfo.SERIAL_NUMBER)
        )
    }

    /**
     * Requests for the Barista FinalCustomCommand messages.
     */
    fun getHearThroughMode() {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.getHearThroughMode()
        }
        requestManager.execute(context, request)
    }

    fun setHearThroughMode(mode : FinalCustomCommandPlugin.HearThroughMode) {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.setHearThroughMode(mode)
        }
        requestManager.execute(context, request)
    }

    fun getVoicePromptLanguage() {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.getVoicePromptLanguage()
        }
        requestManager.execute(context, request)
    }

    fun setVoicePromptLanguage(lang : FinalCustomCommandPlugin.VoicePromptLanguage) {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.setVoicePromptLanguage(lang)
        }
        requestManager.execute(context, request)
    }

    fun setVolumeCurvePattern(value : Int) {
        // The value is passed to the plugin unchanged; no range is checked here.
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.setVolumeCurvePattern(value)
        }
        requestManager.execute(context, request)
    }

    fun getVolumeCurvePattern() {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.getVolumeCurvePattern()
        }
        requestManager.execute(context, request)
    }

    fun setVolumeStepMode(isCustom : Boolean) {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.setVolumeStepMode(isCustom)
        }
        requestManager.execute(context, request)
    }

    fun getVolumeStepMode() {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.getVolumeStepMode()
        }
        requestManager.execute(context, request)
    }

    fun setVolumeStepUserMode(userMode : FinalCustomCommandPlugin.VolumeStepUserMode) {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.setVolumeStepUserMode(userMode)
        }
        requestManager.execute(context, request)
    }

    fun getVolumeStepUserMode() {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.getVolumeStepUserMode()
        }
        requestManager.execute(context, request)
    }

    fun getHighDefinitionMode() {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.getHighDefinitionMode()
        }
        requestManager.execute(context, request)
    }

    fun setHighDefinitionMode(mode : FinalCustomCommandPlugin.HighDefinitionMode) {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.setHighDefinitionMode(mode)
        }
        requestManager.execute(context, request)
    }

    fun startPairingMode() {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.startPairingMode()
        }
        requestManager.execute(context, request)
    }

    fun stopPairingMode() {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.stopPairingMode()
        }
        requestManager.execute(context, request)
    }

    fun getSoundOptimizerMode() {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.getSoundOptimizerMode()
        }
        requestManager.execute(context, request)
    }

    fun setSoundOptimizerMode(mode : FinalCustomCommandPlugin.SoundOptimizeMode) {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.setSoundOptimizerMode(mode)
        }
        requestManager.execute(context, request)
    }

    fun getTouchOperation() {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.getTouchOperation()
        }
        requestManager.execute(context, request)
    }

    fun setTouchOperation(mode : FinalCustomCommandPlugin.TouchOperationMode) {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.setTouchOperation(mode)
        }
        requestManager.execute(context, request)
    }

    fun getLEDSetting() {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.getLEDSetting()
        }
        requestManager.execute(context, request)
    }

    fun setLEDSetting(mode : FinalCustomCommandPlugin.LEDSetting) {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.setLEDSetting(mode)
        }
        requestManager.execute(context, request)
    }

    fun getAutoPowerOff() {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.getAutoPowerOff()
        }
        requestManager.execute(context, request)
    }

    fun setAutoPowerOff(mode : FinalCustomCommandPlugin.AutoPowerOffMode) {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.setAutoPowerOff(mode)
        }
        requestManager.execute(context, request)
    }

    fun getGuidanceVolume() {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.getGuidanceVolume()
        }
        requestManager.execute(context, request)
    }

    fun setGuidanceVolume(mode : FinalCustomCommandPlugin.VoiceGuidanceVolume) {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.setGuidanceVolume(mode)
        }
        requestManager.execute(context, request)
    }

    fun getToneSoundVolume() {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.getToneSoundVolume()
        }
        requestManager.execute(context, request)
    }

    fun setToneSoundVolume(mode : FinalCustomCommandPlugin.ToneSoundVolume) {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.setToneSoundVolume(mode)
        }
        requestManager.execute(context, request)
    }

    fun getSoundOptimizerEnable() {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.getSoundOptimizerEnable()
        }
        requestManager.execute(context, request)
    }

    /**
     * The Int is forwarded as-is; any meaning of its values is defined by the plugin, not here.
     */
    fun setSoundOptimizerEnable(enable : Int) {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.setSoundOptimizerEnable(enable)
        }
        requestManager.execute(context, request)
    }

    fun getNoiseControl() {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.getNoiseControl()
        }
        requestManager.execute(context, request)
    }

    fun setNoiseControl(mode : FinalCustomCommandPlugin.NoiseControl) {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.setNoiseControl(mode)
        }
        requestManager.execute(context, request)
    }

    fun getNumberOfDeviceInfo() {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.getNumberOfDeviceInfo()
        }
        requestManager.execute(context, request)
    }

    fun getDeviceInfo() {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.getDeviceInfo()
        }
        requestManager.execute(context, request)
    }

    /**
     * num is forwarded unchanged to the plugin. The same holds for connect2ndDevice and
     * disconnect2ndDevice.
     */
    fun removeDeviceInfo(num : Int) {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.removeDeviceInfo(num)
        }
        requestManager.execute(context, request)
    }

    fun connect2ndDevice(num : Int) {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.connect2ndDevice(num)
        }
        requestManager.execute(context, request)
    }

    fun disconnect2ndDevice(num : Int) {
        val request = createFinalCustomCommandRequest { plugin ->
            plugin.disconnect2ndDevice(num)
        }
        requestManager.execute(context, request)
    }

    /**
     * Update battery status
     */
    private fun updateBatteryUpdateNotification(centerLevel: Int) {
        // Battery levels that arrive without a registration still reach the listener through
        // onGetBatteryLevel, but send no window request.
        if (!isRegisteredBatteryNotification) return

        // No need to update when same status.
        if (updateNotificationBatteryLevel != null && updateNotificationBatteryLevel!! == centerLevel) return

        // The centre is recorded before executing, so a burst of updates at the same level
        // produces only one request.
        updateNotificationBatteryLevel = centerLevel
        val request = RegisterBatteryUpdateRequest(true)
        // The notification window spans 15 below to 15 above the last reported level, so with a
        // level of 60 the request asks for updates outside 45..75; the upper bound is not clamped
        // and can exceed 100.
        request.setThreshold(centerLevel - 15, centerLevel + 15)
        requestManager.execute(
            context,
            request
        )
    }

    private fun onGetAppVersion(appVersion: String) {
        Utils.LogDebug(TAG, "onGetAppVersion:$appVersion")
        listener?.onGetApplicationVersion(appVersion)
    }

    private fun onGetProductId(id: Int) {
        Utils.LogDebug(TAG, "onGetProductId:$id")
        listener?.onGetProductId(id)
    }

    private fun onGetBatteryLevel(level: Int) {
        Utils.LogDebug(TAG, "onGetBatteryLevel: $level")
        // The window is moved before the listener is notified, so a listener that cancels inside
        // onBatteryLevelUpdate still leaves this level recorded until cancel clears it.
        updateBatteryUpdateNotification(level)
        listener?.onBatteryLevelUpdate(level)
    }

    private fun onEventChargerConnected(connected: Boolean) {
        Utils.LogDebug(TAG, "onEventChargerConnected: $connected")
        listener?.onChargerConnection(connected)
    }

    private fun onEventBatteryCharged() {
        Utils.LogDebug(TAG, "onEventBatteryCharged")
        listener?.onBatteryCharged()
    }

}
