/*
 * Takes each call on the Flutter "barista" method channel and passes it to the GAIA, Lorvevel,
 * Galvozo or Wuqi library, picked by the chip type of the stored product, then answers Dart. Most
 * getters and setters only send a request and answer true; the real value reaches Dart later, when
 * a DeviceModel stream bound through BaristaMethodChannel fires the matching "update…" method.
 * configureFlutterEngine sets up the handler and all the bindings, which share one
 * CompositeDisposable that onDestroy clears. Each onResume checks the Bluetooth and location
 * permissions and, once they are granted, initializes the three repositories whose instances the
 * handlers dereference with !!. GAIA connects through a timed retry on one Handler, and a GAIA
 * upgrade requested before its session opens waits on a flag until the session-opened stream
 * reports true.
 */
package jp.melvalia.kh.khflutter

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.util.Log
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.EarbudPosition
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin
import io.flutter.FlutterInjector
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit
import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.lib.baristacore.BaristaUpgrade
import jp.melvalia.rubthelamp.BaristaFinal
import jp.melvalia.rubthelamp.FlutterBaristaApplication
import jp.melvalia.rubthelamp.lorvevel.LorvevelRepository
import jp.melvalia.rubthelamp.galvozo.GalvozoRepository
import jp.melvalia.rubthelamp.galvozo.DeviceRepository
import jp.melvalia.rubthelamp.data.BatteryLevel
import jp.melvalia.rubthelamp.data.ChipType
import jp.melvalia.rubthelamp.data.DeviceModel
import jp.melvalia.rubthelamp.util.ContextHelper
import jp.melvalia.rubthelamp.wuqi.WQRepository

/**
 * Bridges the Flutter "barista" method channel to the GAIA, Lorvevel, Galvozo and Wuqi libraries.
 * It pushes device model changes back to Dart and handles Bluetooth permissions and the GAIA
 * reconnect.
 */
class MainActivity : FlutterActivity() {
    /**
     * Assigned only in configureFlutterEngine. Every update helper and stream observer below calls
     * invokeMethod on it, so any of them running before that method would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var channel: MethodChannel
    /**
     * Nullable, unlike channel, so onDestroy can call clean() safely even when
     * configureFlutterEngine never ran.
     */
    private var channelWrapper: BaristaMethodChannel? = null
    /**
     * onDestroy unregisters this receiver only when it is non-null, so whatever sets it also
     * decides whether unregistering happens at all.
     */
    internal var receiver: BroadcastReceiver? = null

    /**
     * One container holds every subscription created in configureFlutterEngine, including those
     * handed to BaristaMethodChannel. clear() in onDestroy disposes them all and leaves the
     * container reusable.
     */
    internal val disposables = CompositeDisposable()

    /**
     * Counts the extra reconnect rounds already scheduled. reconnect allows one retry (0 becomes
     * 1), and stopReconnect sets it back to 0.
     */
    private var reconnectCount = 0
    /**
     * Set when a GAIA upgrade is asked for before the session is open; the upgrade starts once it
     * opens.
     */
    private var upgradeOnSessionOpened = false
    /**
     * Created with the activity on the main thread, so its runnables run there. Only the reconnect
     * timers use it, and removeCallbacksAndMessages(null) in reconnect, disconnect and
     * stopReconnect cancels every pending timer at once.
     */
    private val handler = Handler()

    /**
     * The order matters: ContextHelper gets its context and the channel exists before any stream
     * is bound. The handler is installed before the bindings, so a binding can push to Dart
     * through the same channel that answers calls.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // Registers the generated Flutter plugins on this engine before the app's own channels are
        // added.
        GeneratedPluginRegistrant.registerWith(flutterEngine)

        // ContextHelperをセットする。
        ContextHelper.applicationContext = applicationContext

        // channelの設定
        channel = MethodChannel(flutterEngine.dartExecutor, "barista")
        // The wrapper is created before the call handler because "syncState" inside the lambda
        // captures this local val and calls sync() on it.
        val channelWrapper = BaristaMethodChannel(channel, disposables)
        // Also kept in the field so onDestroy can reach it outside this method.
        this.channelWrapper = channelWrapper
        // Most calls pick a chip library from the stored product's chip type. A chip type without
        // a branch sends nothing, but most calls still return success(true).
        channel.setMethodCallHandler { call, result ->
            Log.d(TAG, "callHandler: ${call.method}, ${call.arguments}")
            // Any method name not listed below reaches the final else and gets notImplemented,
            // which Dart sees as a MissingPluginException.
            when (call.method) {
                "toast" -> toast(result)
                "getApiVersion" -> getApplicationVersion(result)
                "isConnected" -> isConnected(result)
                "connect" -> connect(result)
                "disconnect" -> disconnect(result)
                "getDeviceName" -> getDeviceName(result)
                "getDeviceAddress" -> getDeviceAddress(result)
                "getApplicationVersion" -> getApplicationVersion(result)
                "getLatestFirmwareVersion" -> getLatestFirmwareVersion(result)
                "getProductId" -> getProductId(result)
                "getCurrentBattery" -> getCurrentBattery(result)
                "getSerialNumber" -> {
                    // The chip type is read again from DeviceModel.staticInfo.model.value on every
                    // call. If the stored product changes between two calls, the second call goes
                    // to the other library.
                    if (DeviceModel.staticInfo.model.value.chiptype == ChipType.GAIA) {
                        Barista.basics.fetchSerialNumber()
                    } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.LORVEVEL) {
                        // The Lorvevel request is sent 2000 ms after this call. The result has
                        // already been returned by then.
                        Handler().postDelayed(
                                { LorvevelRepository.instance!!.getSerialNumber() },
                                2000
                        )
                    } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.GALVOZO) {
                        // instance!! throws NullPointerException when the Galvozo repository has
                        // no instance, for example before permissions let requestPermission
                        // initialize it.
                        GalvozoRepository.instance!!.getSerialNumber()
                    } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.WUQI) {
                        WQRepository.instance!!.getSerialNumber()
                    }
                    // The answer is the serial number stored at the time of the call, not the one
                    // just requested. The fetched value reaches Dart later through the
                    // "updateSerialNumber" binding.
                    result.success(DeviceModel.staticInfo.serialNumber.value)
                }
                "removeDeviceInfo" -> {
                    // Arguments are cast with as. A Dart value of another type (a double where Int
                    // is expected, for example) throws ClassCastException here instead of
                    // producing an error result.
                    BaristaFinal.removeDeviceInfo(call.arguments as Int)
                    result.success(true)
                }
                "getDeviceInfo" -> {
                    // The reply carries no device data. The data comes later through a bound
                    // stream, if at all.
                    BaristaFinal.getDeviceInfo()
                    result.success(true)
                }
                "getNumberOfDeviceInfo" -> {
                    // Like getDeviceInfo, this only sends the request and answers true at once.
                    BaristaFinal.getNumberOfDeviceInfo()
                    result.success(true)
                }
                "connect2ndDevice" -> {
                    // The Int argument goes to BaristaFinal unchanged for every chip type; nothing
                    // here checks its range.
                    BaristaFinal.connect2ndDevice(call.arguments as Int)
                    result.success(true)
                }
                "disconnect2ndDevice" -> {
                    // Same Int handling as connect2ndDevice.
                    BaristaFinal.disconnect2ndDevice(call.arguments as Int)
                    result.success(true)
                }
                "startPairingMode" -> {
                    // No chip check: BaristaFinal gets the call whatever the stored chip type is.
                    BaristaFinal.startPairingMode()
                    result.success(true)
                }
                "stopPairingMode" -> {
                    BaristaFinal.stopPairingMode()
                    result.success(true)
                }
                "factoryReset" -> {
                    // Also sent without a chip check, and success(true) only means the command was
                    // handed over.
                    BaristaFinal.sendFactoryResetCommand()
                    result.success(true)
                }
                "setMultiPointMode" -> {
                    if (DeviceModel.staticInfo.model.value.chiptype == ChipType.GAIA) {
                        // GAIA takes the Boolean itself. The other branches turn it into 1 or 0
                        // first.
                        Barista.handset.setMultipointEnable(call.arguments as Boolean)
                    } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.WUQI) {
                        // Wuqi and Galvozo take 1/0 here, and GAIA takes the Boolean.
                        val enableInt = if (call.arguments as Boolean) 1 else 0
                        // For example, true becomes 1 and false becomes 0 before it reaches Wuqi.
                        WQRepository.instance!!.setMultipointMode(enableInt)
                    } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.GALVOZO) {
                        val enableInt = if (call.arguments as Boolean) 1 else 0
                        // Galvozo gets the same 1/0 value. Lorvevel has no branch here, so it
                        // sends nothing.
                        GalvozoRepository.instance!!.setMultiPointMode(enableInt)
                    }
                    result.success(true)
                }
                "getMultiPointMode" -> {
                    if (DeviceModel.staticInfo.model.value.chiptype == ChipType.WUQI) {
                        // Only Wuqi and Galvozo have a getter here. For GAIA the value reaches
                        // Dart only through the "updateMultiPointMode" binding.
                        WQRepository.instance!!.getMultipointMode()
                    } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.GALVOZO) {
                        GalvozoRepository.instance!!.getMultiPointMode()
                    }
                    result.success(true)
                }
                "setPromptPlay" -> {
                    // An unchecked cast: the list is not checked to hold Ints. It needs at least
                    // two elements, or params[1] throws IndexOutOfBoundsException.
                    val params = call.arguments as List<Int>
                    // There is no chip check, so this goes to Galvozo even when another chip is
                    // stored, and throws if no Galvozo instance exists.
                    GalvozoRepository.instance!!.setPromptPlay(params[0], params[1])
                    result.success(true)
                }
                "getPromptVolume" -> {
                    GalvozoRepository.instance!!.getPromptVolume()
                    result.success(true)
                }
                "setHearThroughMode", "setANCMode" -> {
                    // Both method names share this branch, so a hear-through request and an ANC
                    // request send the same Int to the same chip call.
                    val mode = call.arguments as Int
                    if (DeviceModel.staticInfo.model.value.chiptype == ChipType.GAIA) {
                        Barista.audioCuration.setANCMode(mode)
                    } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.LORVEVEL) {
                        // Lorvevel calls this an ANC setting for a state. Galvozo has no branch
                        // and sends nothing.
                        LorvevelRepository.instance!!.setAncSettingForState(mode)
                    } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.WUQI) {
                        WQRepository.instance!!.setNoiseControl(mode)
                    }
                    // Stored in the companion object, so it outlives this activity instance. It is
                    // set for every chip type, including those that sent nothing.
                    currentAncMode = mode
                    result.success(true)
                }
                "getHearThroughMode" -> {
                    if (DeviceModel.staticInfo.model.value.chiptype == ChipType.GAIA) {
                        // Only GAIA and Wuqi are asked. The value reaches Dart through
                        // "updateHearThroughMode" or "updateANCState".
                        BaristaFinal.getHearThroughMode()
                    } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.WUQI) {
                        WQRepository.instance!!.getNoiseControl()
                    }
                    result.success(true)
                }
                "getVoicePromptLanguage" -> {
                    if (DeviceModel.staticInfo.model.value.chiptype == ChipType.GAIA) {
                        // Each chip has its own getter. The language reaches Dart through the
                        // "updateVoicePromptLanguage" binding.
                        BaristaFinal.getVoicePromptLanguage()
                    } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.LORVEVEL) {
                        LorvevelRepository.instance!!.getVoiceGuidanceLanguage()
                    } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.GALVOZO) {
                        GalvozoRepository.instance!!.getVoiceGuidanceLanguage()
                    } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.WUQI) {
                        // Wuqi's getter is named getVoicePromptLang. Any chip type without a
                        // branch still gets success(true).
                        WQRepository.instance!!.getVoicePromptLang()
                    }
                    result.success(true)
                }
                "setVoicePromptLanguage" -> {
                    // findByValue returns null for an Int that the GAIA enum does not hold. The
                    // check below therefore rejects such a value for every chip, even though
                    // Lorvevel, Galvozo and Wuqi receive the raw Int and not the enum.
                    val voicePromptLanguage =
                            FinalCustomCommandPlugin.VoicePromptLanguage.findByValue(call.arguments as Int)
                    if (voicePromptLanguage == null) {
                        // This error answer is the only one in this branch, and in that case
                        // nothing reaches any device.
                        result.error("ARGS", "illegal argument: ${call.arguments}", null)
                    } else {
                        if (DeviceModel.staticInfo.model.value.chiptype == ChipType.GAIA) {
                            // GAIA gets the enum value. The other branches pass call.arguments
                            // again, cast to Int.
                            BaristaFinal.setVoicePromptLanguage(voicePromptLanguage)
                        } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.LORVEVEL) {
                            LorvevelRepository.instance!!.setVoiceGuidanceLanguage(call.arguments as Int)
                        } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.GALVOZO) {
                            GalvozoRepository.instance!!.setVoiceGuidanceLanguage(call.arguments as Int)
                        } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.WUQI) {
                            WQRepository.instance!!.setVoicePromptLang(call.arguments as Int)
                        }
                        // Answered only when the value passed validation. The device's
                        // confirmation reaches Dart as "setVoicePromptLanguageResponse".
                        result.success(true)
                    }
                }
                "getVoicePromptSystemSound" -> {
                    // Only Lorvevel and Wuqi support the system-sound setting.
                    if (DeviceModel.staticInfo.model.value.chiptype == ChipType.LORVEVEL) {
                        LorvevelRepository.instance!!.getVoicePromptSystemSound()
                    } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.WUQI) {
                        WQRepository.instance!!.getVoiceGuidanceTone()
                    }
                    result.success(true)
                }
                "setVoicePromptSystemSound" -> {
                    // The Boolean becomes 1 or 0. Lorvevel turns it back into a Boolean with != 0,
                    // while Wuqi takes the Int.
                    val enableInt = if (call.arguments as Boolean) 1 else 0
                    if (DeviceModel.staticInfo.model.value.chiptype == ChipType.LORVEVEL) {
                        LorvevelRepository.instance!!.setVoicePromptSystemSound(enableInt != 0)
                    } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.WUQI) {
                        WQRepository.instance!!.setVoiceGuidanceTone(enableInt)
                    }
                    result.success(true)
                }
                "getToneSoundVolume" -> {
                    // No chip check. The value reaches Dart through the "updateToneSoundVolume"
                    // binding.
                    BaristaFinal.getToneSoundVolume()
                    result.success(true)
                }
                "setToneSoundVolume" -> {
                    // An Int that has no ToneSoundVolume entry is dropped without a message, and
                    // the call still answers success(true).
                    FinalCustomCommandPlugin.ToneSoundVolume.findByValue(call.arguments as Int)?.let {
                        BaristaFinal.setToneSoundVolume(it)
                    }
                    result.success(true)
                }
                "getGuidanceVolume" -> {
                    if (DeviceModel.staticInfo.model.value.chiptype == ChipType.GAIA) {
                        // GAIA and Galvozo only. The value is pushed back as
                        // "updateVoiceGuidanceVolume" or "updatePromptVolume".
                        BaristaFinal.getGuidanceVolume()
                    } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.GALVOZO) {
                        GalvozoRepository.instance!!.getGuidanceVolume()
                    }
                    result.success(true)
                }
                "setGuidanceVolume" -> {
                    val volume = call.arguments as Int
                    if (DeviceModel.staticInfo.model.value.chiptype == ChipType.GAIA) {
                        // GAIA maps the Int through the enum, and an unknown value sends nothing.
                        // Galvozo below gets the raw Int with no check.
                        val guidanceVolume = FinalCustomCommandPlugin.VoiceGuidanceVolume.findByValue(volume)
                        guidanceVolume?.let { BaristaFinal.setGuidanceVolume(it) }
                    } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.GALVOZO) {
                        GalvozoRepository.instance!!.setGuidanceVolume(volume)
                    }
                    result.success(true)
                }
                "getLEDSetting" -> {
                    // The LED state reaches Dart as a Boolean through "updateLEDSetting".
                    BaristaFinal.getLEDSetting()
                    result.success(true)
                }
                "setLEDSetting" -> {
                    // true maps to LEDSetting.ON and false to OFF, with no chip check.
                    BaristaFinal.setLEDSetting(
                            if (call.arguments as Boolean) FinalCustomCommandPlugin.LEDSetting.ON
                            else FinalCustomCommandPlugin.LEDSetting.OFF
                    )
                    result.success(true)
                }
                "getAutoPowerOff" -> {
                    // Answered at once. The mode comes back as its Int value through
                    // "updateAutoPowerOffMode".
                    BaristaFinal.getAutoPowerOff()
                    result.success(true)
                }
                "setAutoPowerOff" -> {
                    // An Int that has no AutoPowerOffMode entry is ignored, but the call still
                    // answers success(true).
                    FinalCustomCommandPlugin.AutoPowerOffMode.findByValue(call.arguments as Int)?.let {
                        BaristaFinal.setAutoPowerOff(it)
                    }
                    result.success(true)
                }
                "getTouchOperation" -> {
                    if (DeviceModel.staticInfo.model.value.chiptype == ChipType.GAIA) {
                        // GAIA, Wuqi and Lorvevel each have a getter. Galvozo has none here.
                        BaristaFinal.getTouchOperation()
                    } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.WUQI) {
                        WQRepository.instance!!.getTouchControl()
                    } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.LORVEVEL) {
                        LorvevelRepository.instance!!.getTouchControl()
                    }
                    result.success(true)
                }
                "setTouchOperation" -> {
                    // Converted to 1 or 0 first. GAIA turns that back into the ON/OFF enum, while
                    // Wuqi and Lorvevel take the Int.
                    val value = if (call.arguments as Boolean) 1 else 0
                    if (DeviceModel.staticInfo.model.value.chiptype == ChipType.GAIA) {
                        val mode =
                                if (value != 0) FinalCustomCommandPlugin.TouchOperationMode.ON
                                else FinalCustomCommandPlugin.TouchOperationMode.OFF
                        // The GAIA value returns as a Boolean (mode == ON) through
                        // "updateTouchOperationMode".
                        BaristaFinal.setTouchOperation(mode)
                    } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.WUQI) {
                        WQRepository.instance!!.setTouchControl(value)
                    } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.LORVEVEL) {
                        LorvevelRepository.instance!!.setTouchControl(value)
                    }
                    result.success(true)
                }
                "getUserPowerOff" -> {
                    if (DeviceModel.staticInfo.model.value.chiptype == ChipType.LORVEVEL) {
                        // Lorvevel only. The value reaches Dart through "updateUserPowerOff".
                        LorvevelRepository.instance!!.getUserPowerOff()
                    }
                    result.success(true)
                }
                "setUserPowerOff" -> {
                    val mode = call.arguments as Int
                    if (DeviceModel.staticInfo.model.value.chiptype == ChipType.LORVEVEL) {
                        // The Int goes to Lorvevel unchanged. Other chips send nothing but still
                        // answer true.
                        LorvevelRepository.instance!!.setUserPowerOff(mode)
                    }
                    result.success(true)
                }
                "getSleepMode" -> {
                    // No chip check, so this always goes to the Galvozo repository.
                    GalvozoRepository.instance!!.getSleepMode()
                    result.success(true)
                }
                "setSleepMode" -> {
                    // The list must hold at least three elements, which are passed in order as the
                    // three Galvozo parameters.
                    val params = call.arguments as List<Int>
                    GalvozoRepository.instance!!.setSleepMode(params[0], params[1], params[2])
                    result.success(true)
                }
                "getHighDefinitionMode" -> {
                    // The mode reaches Dart as a Boolean (== ON) through
                    // "updateHighDefinitionMode".
                    BaristaFinal.getHighDefinitionMode()
                    result.success(true)
                }
                "setHighDefinitionMode" -> {
                    // true maps to HighDefinitionMode.ON and false to OFF, for every chip type.
                    BaristaFinal.setHighDefinitionMode(
                            if (call.arguments as Boolean) FinalCustomCommandPlugin.HighDefinitionMode.ON
                            else FinalCustomCommandPlugin.HighDefinitionMode.OFF
                    )
                    result.success(true)
                }
                "getEQParameters" -> {
                    if (DeviceModel.staticInfo.model.value.chiptype == ChipType.GAIA) {
                        // GAIA needs both named arguments in a map. If either is missing, the call
                        // answers an error and sends nothing.
                        val startBand = call.argument<Int>("startBand")
                        val endBand = call.argument<Int>("endBand")
                        if (startBand != null && endBand != null) {
                            // Asks for the user bands from startBand to endBand. The
                            // configurations reach Dart through "updateBandConfigurations".
                            Barista.musicProcessing.getUserSetBandsConfiguration(startBand, endBand)
                            result.success(true)
                        } else {
                            result.error(
                                    "illegal_argument",
                                    "startBand: $startBand, endBand: $endBand",
                                    null
                            )
                        }
                    } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.LORVEVEL) {
                        // Lorvevel and Wuqi ignore startBand and endBand and fetch their whole EQ.
                        LorvevelRepository.instance!!.fetchEq()
                        result.success(true)
                    } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.WUQI) {
                        WQRepository.instance!!.getEQParameter()
                        result.success(true)
                    } else {
                        // Chip types without an EQ branch still answer true.
                        result.success(true)
                    }
                }
                "getEQBank" -> getEqBank(result)
                "setEQBank" -> setEqBank(result, call.arguments as Int)
                "setEQParameter" -> {
                    // type, band, frequency and gain are all required for every chip, even though
                    // only the GAIA path uses frequency.
                    val type = call.argument<String>("type")
                    val band = call.argument<Int>("band")
                    val frequency = call.argument<Double>("frequency")
                    // quality may be missing and then counts as 0.0. It is only logged, in
                    // setEQParameter.
                    val quality = call.argument<Double>("quality") ?: 0.0
                    val gain = call.argument<Double>("gain")
                    if (type != null && band != null && frequency != null && gain != null) {
                        if (DeviceModel.staticInfo.model.value.chiptype == ChipType.GAIA) {
                            // setEQParameter answers the result itself, which is why this branch
                            // has no success call.
                            setEQParameter(result, type, band, frequency, quality, gain)
                        } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.LORVEVEL) {
                            // Compared with setEqGain below, which passes false, false, the second
                            // flag is the only difference between the two Lorvevel calls.
                            LorvevelRepository.instance!!.setEqSettings(false, true, band, gain)
                            result.success(true)
                        } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.WUQI) {
                            // Wuqi gets only the band and gain. The frequency is dropped.
                            WQRepository.instance!!.setEQParameter(band, gain)
                            result.success(true)
                        } else {
                            result.success(true)
                        }
                    } else {
                        // The message lists every value except type, so a missing type shows up
                        // only as an error whose values all look present.
                        result.error(
                                "illegal_argument",
                                "band=$band frequency=$frequency quality=$quality gain=$gain",
                                null
                        )
                    }
                }
                "setEQParamList" -> {
                    // An unchecked cast: the list elements are not checked to be Doubles before
                    // they go to Lorvevel or Wuqi.
                    val params = call.arguments as List<Double>
                    if (DeviceModel.staticInfo.model.value.chiptype == ChipType.LORVEVEL) {
                        // Same leading flags as the single-band Lorvevel call in setEQParameter,
                        // but with a list of values.
                        LorvevelRepository.instance!!.setEqSettingList(false, true, params)
                    } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.WUQI) {
                        WQRepository.instance!!.setEQParamList(params)
                    }
                    result.success(true)
                }
                "setEqFrequency" -> {
                    val band = call.argument<Int>("band")
                    val frequency = call.argument<Int>("frequency")
                    if (band != null && frequency != null) {
                        // No chip check: the frequency goes to the GAIA library whatever chip is
                        // stored.
                        Barista.musicProcessing.setUserBandFrequency(band, frequency)
                        result.success(true)
                    } else {
                        result.error("illegal_argument", "band=$band, frequency=$frequency", null)
                    }
                }
                "setEqGain" -> {
                    // Both band and gain must be present. A missing one answers illegal_argument
                    // and sends nothing.
                    val band = call.argument<Int>("band")
                    val gain = call.argument<Double>("gain")
                    if (band != null && gain != null) {
                        if (DeviceModel.staticInfo.model.value.chiptype == ChipType.GAIA) {
                            // GAIA sets only the gain here. setEQParameter sets both gain and
                            // frequency.
                            Barista.musicProcessing.setUserBandGain(band, gain)
                        } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.LORVEVEL) {
                            // The Lorvevel flags here are false, false, against false, true in
                            // setEQParameter.
                            LorvevelRepository.instance!!.setEqSettings(false, false, band, gain)
                        } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.WUQI) {
                            // Wuqi uses the same call as in setEQParameter, so both methods send
                            // the same thing for Wuqi.
                            WQRepository.instance!!.setEQParameter(band, gain)
                        }
                        result.success(true)
                    } else {
                        result.error("illegal_argument", "band=$band, gain=$gain", null)
                    }
                }
                "getEqPreset" -> {
                    if (DeviceModel.staticInfo.model.value.chiptype == ChipType.GALVOZO) {
                        // Galvozo is the only chip with a preset. The value reaches Dart through
                        // "updateEqPreset".
                        GalvozoRepository.instance!!.getEqPreset()
                    }
                    result.success(true)
                }
                "setEqPreset" -> {
                    val mode = call.arguments as Int
                    if (DeviceModel.staticInfo.model.value.chiptype == ChipType.GALVOZO) {
                        // The Int goes to Galvozo unchanged. Other chips send nothing but answer
                        // true.
                        GalvozoRepository.instance!!.setEqPreset(mode)
                    }
                    result.success(true)
                }
                "getAncMode", "fetchAnc" -> {
                    // Both names fetch every GAIA ANC setting, with no chip check.
                    Barista.audioCuration.fetchAllANCSettings()
                    result.success(true)
                }
                "getANCState" -> {
                    if (DeviceModel.staticInfo.model.value.chiptype == ChipType.GAIA) {
                        // GAIA asks through BaristaFinal. Wuqi uses the same getter as
                        // getHearThroughMode.
                        BaristaFinal.getNoiseControl()
                    } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.WUQI) {
                        WQRepository.instance!!.getNoiseControl()
                    }
                    result.success(true)
                }
                "setANCState" -> {
                    // The Boolean becomes 1 or 0. GAIA turns it into the NoiseControl enum, and
                    // Wuqi gets the Int.
                    val value = if (call.arguments as Boolean) 1 else 0
                    if (DeviceModel.staticInfo.model.value.chiptype == ChipType.GAIA) {
                        BaristaFinal.setNoiseControl(
                                if (value != 0) FinalCustomCommandPlugin.NoiseControl.ON
                                else FinalCustomCommandPlugin.NoiseControl.OFF
                        )
                        // Only the GAIA branch updates the stored state. A Wuqi change leaves
                        // currentAncState as it was.
                        currentAncState = value != 0
                    } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.WUQI) {
                        WQRepository.instance!!.setNoiseControl(value)
                    }
                    result.success(true)
                }
                "setANCStaticGain" -> {
                    // Lorvevel only. If either argument is missing, nothing is sent but the call
                    // still answers true.
                    val mode = call.argument<Int>("mode")
                    val gain = call.argument<Double>("gain")
                    if (gain != null && mode != null) {
                        // Note the order: gain is passed first and mode second, the reverse of how
                        // the arguments are read.
                        LorvevelRepository.instance!!.setAncSettingForGain(gain, mode)
                    }
                    result.success(true)
                }
                "setSoundOptimizerEnable" -> {
                    // BaristaFinal takes 1 or 0 here, not the Boolean.
                    val enable = if (call.arguments as Boolean) 1 else 0
                    BaristaFinal.setSoundOptimizerEnable(enable)
                    result.success(true)
                }
                "getSoundOptimizerEnable" ->
                    result.success(DeviceModel.configuration.soundOptimizeEnable.value)
                "setSoundOptimizerMode" -> {
                    // Validated like the voice prompt language: an unknown Int answers error
                    // "ARGS" and nothing is sent.
                    val soundOptimizeMode =
                            FinalCustomCommandPlugin.SoundOptimizeMode.findByValue(call.arguments as Int)
                    if (soundOptimizeMode == null) {
                        result.error("ARGS", "illegal argument: ${call.arguments}", null)
                    } else {
                        BaristaFinal.setSoundOptimizerMode(soundOptimizeMode)
                        result.success(true)
                    }
                }
                "getSoundOptimizerMode" -> {
                    // The mode reaches Dart as its Int value through "updateSoundOptimizeMode".
                    BaristaFinal.getSoundOptimizerMode()
                    result.success(true)
                }
                "getVolumeStepPattern" -> {
                    // Goes to the Galvozo step mode, and the value reaches Dart as
                    // "updateVolumeStepPattern".
                    GalvozoRepository.instance!!.getVolumeStepMode()
                    result.success(true)
                }
                "setVolumeStepPattern" -> {
                    // The Int goes to Galvozo unchanged, with no chip check.
                    GalvozoRepository.instance!!.setVolumeStepMode(call.arguments as Int)
                    result.success(true)
                }
                "setVolumeStepUserMode" -> {
                    // true maps to CUSTOM and false to OFF. The value comes back as a Boolean (==
                    // CUSTOM) through "updateVolumeStepUserMode".
                    BaristaFinal.setVolumeStepUserMode(
                            if (call.arguments as Boolean) FinalCustomCommandPlugin.VolumeStepUserMode.CUSTOM
                            else FinalCustomCommandPlugin.VolumeStepUserMode.OFF
                    )
                    result.success(true)
                }
                "getVolumeStepUserMode" -> {
                    BaristaFinal.getVolumeStepUserMode()
                    result.success(true)
                }
                "getVolumeStep" -> {
                    // "getVolumeStep" asks BaristaFinal for the volume curve pattern. Only values
                    // of 0 or more pass the filter on the "updateVolumeStep" binding.
                    BaristaFinal.getVolumeCurvePattern()
                    result.success(true)
                }
                "setVolumeStep" -> {
                    // The Int curve pattern goes to BaristaFinal unchanged.
                    BaristaFinal.setVolumeCurvePattern(call.arguments as Int)
                    result.success(true)
                }
                "getVolumeStepMode" -> {
                    // A separate setting from the user mode and the pattern. The value reaches
                    // Dart through "updateVolumeStepMode".
                    BaristaFinal.getVolumeStepMode()
                    result.success(true)
                }
                "setVolumeStepMode" -> {
                    // BaristaFinal takes the Boolean directly.
                    BaristaFinal.setVolumeStepMode(call.arguments as Boolean)
                    result.success(true)
                }
                "setSensorsSensitivityMode" -> {
                    // Dart's "sensors sensitivity" is the Galvozo UI operation setting, and the
                    // value returns as "updateSensorsSensitivityMode".
                    GalvozoRepository.instance!!.setUIOperation(call.arguments as Int)
                    result.success(true)
                }
                "getSensorsSensitivityMode" -> {
                    // Galvozo only, with no chip check.
                    GalvozoRepository.instance!!.getUIOperation()
                    result.success(true)
                }
                "setASMRMode" -> {
                    // The Boolean goes to Galvozo unchanged. The value comes back through
                    // "updateAsmrMode".
                    GalvozoRepository.instance!!.setAsmrMode(call.arguments as Boolean)
                    result.success(true)
                }
                "getASMRMode" -> {
                    GalvozoRepository.instance!!.getAsmrMode()
                    result.success(true)
                }
                "getGamingMode" -> {
                    // Wuqi only. WQRepository.instance!! throws when no Wuqi instance exists.
                    WQRepository.instance!!.getGamingMode()
                    result.success(true)
                }
                "setGamingMode" -> {
                    // true becomes 1 and false becomes 0 for Wuqi. The value comes back through
                    // "updateGamingMode".
                    WQRepository.instance!!.setGamingMode(if (call.arguments as Boolean) 1 else 0)
                    result.success(true)
                }
                "setSoundBalance" -> {
                    // The value is only cast, which throws if it is not a Double. Nothing is sent
                    // to any device.
                    call.arguments as Double
                    result.success(true)
                }
                "getSoundBalance" -> result.success(true)

                // FWアップデート
                "upgrade" -> upgrade(result, call.arguments as String)
                "abortUpgrade" -> abortUpgrade(result)
                "getUpgradeState" -> getUpgradeState(result)
                "getLicenseList" -> {
                    // Reads the bundled licenses.json. Only the top-level "libraries" list is
                    // used, and items is null when that key is missing.
                    val items: List<Map<String, Any?>>? =
                            assets.open("licenses.json").use { stream ->
                                val type = object : TypeToken<Map<String, List<LibraryInfo>>>() {}.type
                                val parser = GsonBuilder().create()
                                // Each entry becomes a map for Dart. A missing libraryName or
                                // normalizedLicense throws NullPointerException through the !!
                                // operators. use{} closes the asset stream either way.
                                parser.fromJson<Map<String, List<LibraryInfo>>>(stream.bufferedReader(), type)["libraries"]?.map {
                                    mapOf(
                                            "libraryName" to it.libraryName!!,
                                            "copyrightHolder" to it.copyrightHolder,
                                            "license" to it.normalizedLicense!!,
                                            "year" to it.year,
                                    )
                                }
                            }
                    result.success(items)
                }
                "getLicenseBody" -> {
                    val param = call.arguments as Map<String, Any?>
                    // Both keys must be present Strings, or the cast throws ClassCastException.
                    val libraryName = param["libraryName"] as String
                    val license = param["license"] as String

                    // The license key picks the asset first. An unknown license falls back to the
                    // libraryName check, and anything else throws IllegalStateException from
                    // error(), which is not turned into result.error.
                    val replaceLicenseFile = when (license) {
                        "apache2" -> "license_apache_v2.txt"
                        "mit" -> "license_template_mit.txt"
                        "bsd_3_clauses" -> "license_template_bsd3clause.txt"
                        "cc0" -> "license_cc0.txt"
                        "android_software_development_kit_license" -> "license_android_sdk.txt"
                        else -> when (libraryName) {
                            "checker-compat-qual" -> "license_checker_compat_qual.txt"
                            else -> error("unsupported license type: $param")
                        }
                    }

                    // テンプレートのライセンスは年と著作権者を埋め込む
                    val replaceVariables = license in listOf("mit", "bsd_3_clauses")
                    // Reads the whole asset as one text.
                    val contents = assets.open(replaceLicenseFile).bufferedReader().readText()
                    val replaced = if (replaceVariables) {
                        contents.replace("<YEAR>", (param["year"] as String?).orEmpty())
                                .replace(
                                        "<COPYRIGHT HOLDER>",
                                        (param["copyrightHolder"] as String?).orEmpty()
                                )
                    } else {
                        contents
                    }
                    result.success(replaced)
                }

                // Sync
                "syncState" -> {
                    // Asks the wrapper to push the current bound values again, then answers true.
                    channelWrapper.sync()
                    result.success(true)
                }
                else -> result.notImplemented()
            }
        }

        // Gaiaの接続状態
        channelWrapper.bind("gaiaConnected", DeviceModel.connectionState.gaiaSubject.map { it.connected })

        // ファームウェアのバージョン
        channelWrapper.bind(
                "updateFWVersion",
                DeviceModel.staticInfo.applicationVersion.asObservable().map { it.rawString }
        )

        // シリアルナンバー
        channelWrapper.bind("updateSerialNumber", DeviceModel.staticInfo.serialNumber)

        // A2DP
        DeviceModel.connectionState
                .isA2dpChanged
                .observe(
                        disposables,
                        {
                            // Observed directly instead of bound, because only a true value is
                            // sent (see updateA2dpChanged).
                            updateA2dpChanged(it)
                        }
                )

        // ノイズコントロールのステート
        channelWrapper.bind("updateANCState", DeviceModel.dynamicInfo.ancState)

        // ノイズコントロールのモード（Gaia）
        channelWrapper.bind("updateANCMode", DeviceModel.dynamicInfo.ancMode)

        // ノイズコントロールのゲイン（Lorvevel）
        DeviceModel.dynamicInfo.ancGain.observe(
                disposables,
                {
                    // The Lorvevel ANC gain is forwarded through updateANCStaticGain instead of a
                    // binding. The integer goes to Dart unchanged.
                    Log.d(TAG, "ancGain: ${it}")
                    updateANCStaticGain(it)
                }
        )

        // 外音取り込みのモード
        channelWrapper.bind(
                "updateHearThroughMode",
                DeviceModel.dynamicInfo
                        .hearThroughMode
                        .asObservable()
                        .map { it.value }
        )

        // 外音取り込みのモード変更
        disposables.add(
                DeviceModel.dynamicInfo.hearThroughModeEvent.observeOn(AndroidSchedulers.mainThread()).subscribe {
                    // observeOn(mainThread) is needed because Flutter's MethodChannel.invokeMethod
                    // must run on the platform main thread.
                    channel.invokeMethod("setHearThroughModeResponse", it)
                }
        )

        // 音声ガイダンスの言語
        channelWrapper.bind(
                "updateVoicePromptLanguage",
                DeviceModel.dynamicInfo
                        .voicePromptLanguage
                        .asObservable()
                        .map { it.value }
        )

        // 音声ガイダンスの言語変更
        disposables.add(
                DeviceModel.dynamicInfo.setVoicePromptLanguageEvent.observeOn(AndroidSchedulers.mainThread()).subscribe {
                    // Sends the device's answer to a language change. It is separate from the
                    // "updateVoicePromptLanguage" value binding.
                    channel.invokeMethod("setVoicePromptLanguageResponse", it)
                }
        )

        // 音声ガイダンスのシステムサウンド
        channelWrapper.bind(
                "updateVoicePromptSystemSound",
                DeviceModel.dynamicInfo.voicePromptSystemSound.asObservable().map { it }
        )

        // A2DP
        DeviceModel.connectionState.observeA2dpConnection(
                disposables,
                {
                    // Each A2DP connection change sends "a2dpConnected" with the connected flag.
                    Log.d(TAG, "a2dpConnected : ${DeviceModel.staticInfo.deviceName}")
                    // Only the connected Boolean goes to Dart, not the device.
                    channel.invokeMethod("a2dpConnected", it.connected)
                }
        )

        // バッテリーレベル
        channelWrapper.bind(
                "updateBatteryLevel",
                DeviceModel.dynamicInfo
                        .batteryLevel
                        .asObservable()
                        .map { it.serialize() }
        )

        // ファームウェアアップデート
        DeviceModel.upgradeState.run {
            // When the library reports the upgrade finished, the service is stopped, "100%" is
            // sent and the state goes back to NONE.
            observeFinish(disposables) { updateUpgradeComplete() }
            // Confirmations from the library go through handleConfirmation, which sends the three
            // confirmation states to Dart.
            observeRequestConfirmation(disposables) { handleConfirmation(it) }
            // The pair is the error and its return code. manageError only logs them and stops the
            // upgrade service.
            observeError(disposables) { manageError(it.first, it.second) }
            // State changes go through updateUpgradeState(State), which forwards only five of the
            // states.
            state.firstCheckObserve(disposables) { updateUpgradeState(it) }
            // The pair is the percentage and the remaining seconds. Only a percentage above zero
            // reaches Dart.
            progress.firstCheckObserve(disposables) { updateTransferProgress(it.first, it.second) }
            // An abort stops the service and sends "onUpgradeCancel".
            observeAbort(disposables) { updateUpgradeCancel() }
        }
        // Finishes a deferred GAIA upgrade: upgrade() sets the flag and connects, and this starts
        // the upgrade once the session reports open.
        DeviceModel.connectionState.isGAIASessionOpened.observe(disposables) {
            if (it && upgradeOnSessionOpened) {
                // The flag is cleared before starting, so a later session-open event does not
                // start a second upgrade.
                upgradeOnSessionOpened = false
                startFirmwareUpgrade()
            }
        }

        // send Request
        disposables.add(
                DeviceModel.sendRequestResponse.observeOn(AndroidSchedulers.mainThread()).subscribe {
                    // Forwards request responses on the main thread, as invokeMethod needs.
                    channel.invokeMethod("sendRequestResponse", it)
                }
        )

        // changeDeviceInfo
        disposables.add(
                DeviceModel.changeDeviceInfoNotification.observeOn(AndroidSchedulers.mainThread()).subscribe {
                    // Change notifications for device info are passed to Dart as they arrive, on
                    // the main thread.
                    channel.invokeMethod("changeDeviceInfoNotification", it)
                }
        )

        // EQバンク
        channelWrapper.bind("updateEQBank", DeviceModel.configuration.eqBank.map { it.value })

        // EQパラメータ
        val gson: Gson = GsonBuilder().create()
        // Band configurations are sent as JSON text built with one shared Gson instance, and only
        // when the filter finds bands in the update.
        channelWrapper.bind(
                "updateBandConfigurations",
                DeviceModel.configuration
                        .eqBandInfo
                        .filter { HasEqBands(it) }
                        .map(EqBandsJson(gson)::invoke)
        )
        // Band changes are gathered in 50 ms windows, and the bands from the lowest to the highest
        // changed one are read again, which refreshes updateBandConfigurations.
        disposables.add(
                DeviceModel.configuration
                        .bandChanged
                        .buffer(50, TimeUnit.MILLISECONDS)
                        .filter { HasBandRanges(it) }
                        .map { BandRangeBounds(it) }
                        .subscribe { ApplyBandRange(it) }
        )

        // ボリュームステップのモード
        channelWrapper.bind("updateVolumeStepMode", DeviceModel.configuration.volumeStepMode)

        // ボリュームステップ
        channelWrapper.bind(
                "updateVolumeStep",
                DeviceModel.configuration
                        .volumeStep
                        .asObservable()
                        .filter { it >= 0 }
        )

        // ボリュームステップのユーザモード
        channelWrapper.bind(
                "updateVolumeStepUserMode",
                DeviceModel.configuration.volumeStepUserMode
                        .asObservable()
                        .map { it == FinalCustomCommandPlugin.VolumeStepUserMode.CUSTOM }
        )

        // ハイディフィニッションモード
        channelWrapper.bind(
                "updateHighDefinitionMode",
                DeviceModel.configuration.highDefinitionMode
                        .asObservable()
                        .map { it == FinalCustomCommandPlugin.HighDefinitionMode.ON }
        )

        // プライマリ・イヤホンのポジション
        channelWrapper.bind(
                "updatePrimaryEarbudPosition",
                DeviceModel.connectionState.primaryEarbudPosition
                        .map { it.serialize() }
        )

        // セカンド・イヤホンの接続状態
        channelWrapper.bind(
                "updateSecondEarbudConnected",
                DeviceModel.connectionState.secondEarbudConnected
        )

        // マルチポイントのON/OFF
        channelWrapper.bind("updateMultiPointMode", DeviceModel.connectionState.isMultiPointEnabled)

        // サウンドオプティマイザーのモード
        channelWrapper.bind(
                "updateSoundOptimizeMode",
                DeviceModel.configuration.soundOptimizeMode
                        .asObservable()
                        .map { it.value }
        )

        // タッチオペレーションのモード
        channelWrapper.bind(
                "updateTouchOperationMode",
                DeviceModel.configuration.touchOperationMode
                        .asObservable()
                        .map { it == FinalCustomCommandPlugin.TouchOperationMode.ON }
        )


        // LED
        channelWrapper.bind(
                "updateLEDSetting",
                DeviceModel.configuration.ledSetting
                        .asObservable()
                        .map { it == FinalCustomCommandPlugin.LEDSetting.ON }
        )

        // AUTO POWER OFF
        channelWrapper.bind(
                "updateAutoPowerOffMode",
                DeviceModel.configuration.autoPowerOffMode
                        .asObservable()
                        .map { it.value }
        )

        // 音声ガイダンスのボリューム
        channelWrapper.bind(
                "updateVoiceGuidanceVolume",
                DeviceModel.configuration.voiceGuidanceVolume
                        .asObservable()
                        .map { it.value }
        )

        // トーンのボリューム
        channelWrapper.bind(
                "updateToneSoundVolume",
                DeviceModel.configuration.toneSoundVolume
                        .asObservable()
                        .map { it.value }
        )

        // SoundOptimizer有効・無効
        channelWrapper.bind(
                "updateSoundOptimizeEnable",
                DeviceModel.configuration.soundOptimizeEnable
                        .asObservable()
        )

        // The number of multipoint devices is sent as is whenever it changes.
        channelWrapper.bind(
                "updateDeviceNum",
                DeviceModel.dynamicInfo
                        .multiPointDeviceNum
                        .asObservable()
        )

        // Multipoint device info is forwarded unchanged, to go with the count above.
        channelWrapper.bind(
                "updateDeviceInfo",
                DeviceModel.dynamicInfo
                        .multiPointDeviceInfo
                        .asObservable()
        )

        // ボリュームステップのパターン
        channelWrapper.bind("updateVolumeStepPattern", DeviceModel.configuration.volumeStepPattern)

        // The Galvozo ASMR flag is sent unchanged.
        channelWrapper.bind("updateAsmrMode", DeviceModel.configuration.asmrMode)

        // Bound as "updateSensorsSensitivityMode" to match the Dart name used by
        // setSensorsSensitivityMode.
        channelWrapper.bind("updateSensorsSensitivityMode", DeviceModel.configuration.uiOperation)

        // The Galvozo sleep mode and prompt volume are forwarded from their configuration streams.
        channelWrapper.bind("updateSleepMode", DeviceModel.configuration.sleepMode)
        channelWrapper.bind("updatePromptVolume", DeviceModel.configuration.promptVolume)

        // The Wuqi gaming mode and the Lorvevel user power-off setting are forwarded unchanged.
        channelWrapper.bind("updateGamingMode", DeviceModel.configuration.gamingMode)
        channelWrapper.bind("updateUserPowerOff", DeviceModel.configuration.userPowerOff)
        // The Galvozo EQ preset answers getEqPreset through this binding.
        channelWrapper.bind("updateEqPreset", DeviceModel.configuration.eqPreset)
        // Event Channel
        EventChannel(flutterEngine.dartExecutor, DEVICE_CONNECTION_CHANNEL)
                .setStreamHandler(SessionStateStreamHandler(this))
    }

    /**
     * Called on every onResume. With the permissions it initializes the three repositories, and
     * without them it asks with request code 10, which onRequestPermissionsResult handles.
     */
    private fun requestPermission() {
        // From Android 12 (API 31), scanning and connecting need BLUETOOTH_SCAN and
        // BLUETOOTH_CONNECT in addition to the location permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (isPermissionGranted()) {
                // Runs on every resume while the permissions are granted, not only the first time.
                GalvozoRepository.initRepository(this.applicationContext)
                LorvevelRepository.initRepository(this.applicationContext)
                WQRepository.initRepository(this.applicationContext);
            } else {
                // The dialog is shown unless the system asks for a rationale for all four
                // permissions. In that case it is only logged and nothing is requested.
                if (!(ActivityCompat.shouldShowRequestPermissionRationale(
                                this,
                                Manifest.permission.BLUETOOTH_SCAN
                        ) &&
                                ActivityCompat.shouldShowRequestPermissionRationale(
                                        this,
                                        Manifest.permission.BLUETOOTH_CONNECT
                                ) &&
                                ActivityCompat.shouldShowRequestPermissionRationale(
                                        this,
                                        Manifest.permission.ACCESS_FINE_LOCATION
                                ) &&
                                ActivityCompat.shouldShowRequestPermissionRationale(
                                        this,
                                        Manifest.permission.ACCESS_COARSE_LOCATION
                                ))
                ) {
                    // Request code 10 must match the case in onRequestPermissionsResult, which
                    // starts the connection and sets up the repositories.
                    ActivityCompat.requestPermissions(
                            this,
                            arrayOf(
                                    Manifest.permission.BLUETOOTH_CONNECT,
                                    Manifest.permission.BLUETOOTH_SCAN,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                            ),
                            10
                    )
                } else {
                    // Only logged; the user sees no rationale and no dialog.
                    Log.d(TAG, "shouldShowRequestPermissionRationale")
                }
            }
        } else {
            if (isPermissionGranted()) {
                GalvozoRepository.initRepository(this.applicationContext)
                LorvevelRepository.initRepository(this.applicationContext)
                // Wuqi is set up last, after Galvozo and Lorvevel, in every branch that
                // initializes the repositories.
                WQRepository.initRepository(this.applicationContext);
                // On these versions a Galvozo scan that is already running is restarted after the
                // repositories are set up.
                if
                (DeviceModel.staticInfo.model.value.chiptype == ChipType.GALVOZO && DeviceRepository.getInstance().isScanning) {
                    DeviceRepository.getInstance().stopScan()
                    DeviceRepository.getInstance().startScan()
                }
            } else {
                // Below API 31 only the two location permissions are asked for, with the same
                // request code 10.
                ActivityCompat.requestPermissions(
                        this,
                        arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        ),
                        10
                )
            }
        }
    }

    /**
     * True only when every permission needed at this SDK level is granted. Below API 31 that is
     * the two location permissions; from API 31 it also includes BLUETOOTH_SCAN and
     * BLUETOOTH_CONNECT.
     */
    private fun isPermissionGranted(): Boolean {
        var checkSelfPermission = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.BLUETOOTH_CONNECT
                    ) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(
                                    this,
                                    Manifest.permission.BLUETOOTH_SCAN
                            ) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(
                                    this,
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            ) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(
                                    this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                            ) == PackageManager.PERMISSION_GRANTED
            ) {
                checkSelfPermission = true
            } else {
                checkSelfPermission = false
            }
        } else {
            if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(
                                    this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                            ) == PackageManager.PERMISSION_GRANTED
            ) {
                checkSelfPermission = true
            } else {
                checkSelfPermission = false
            }
        }
        return checkSelfPermission
    }

    /**
     * Handles only request code 10 and ignores any other code. Nothing happens when any permission
     * is denied.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            10 -> {
                // True only when every entry is PERMISSION_GRANTED. A single denial skips all the
                // setup below.
                val result = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
                if (result) {
                    // The connection is opened before the basic profiles, and the repositories
                    // come after both.
                    Barista.openConnection()
                    // The application skipped opening the profiles while the permission was missing.
                    Barista.openBasicProfiles(applicationContext)
                    GalvozoRepository.initRepository(this.applicationContext)
                    LorvevelRepository.initRepository(this.applicationContext)
                    WQRepository.initRepository(this.applicationContext);
                }
            }
        }
    }

    /**
     * Checking permissions here, not only at creation, catches permissions granted or revoked in
     * system settings while the app was in the background.
     */
    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")

        requestPermission()
    }

    /**
     * Releases the bindings and subscriptions before unregistering the receiver, and calls super
     * last.
     */
    override fun onDestroy() {
        // The safe call skips cleaning when configureFlutterEngine never created the wrapper.
        channelWrapper?.clean()
        // Stops every DeviceModel subscription from calling invokeMethod after the activity is
        // gone.
        disposables.clear()

        receiver?.let { unregisterReceiver(it) }

        super.onDestroy()
    }

    /**
     * Creates a receiver tied to this activity. Registering it and storing it in receiver happen
     * outside this method.
     */
    internal fun createDeviceConnectionStateChangeReceiver() = DeviceConnectionStateChangeReceiver(this)

    /**
     * The constants name the event channel and the log tag. The current ANC values live here, so
     * they are shared by all MainActivity instances in the process.
     */
    companion object {
        // Must match the EventChannel name used on the Dart side, or the session-state stream
        // never connects.
        private const val DEVICE_CONNECTION_CHANNEL = "kh.melvalia.jp/barista/device_connection"
        private const val TAG = "MainActivity"

        private var currentAncState: Boolean = false
        private var currentAncMode: Int = 0
        private var currentAncGain: Int = 0

        /**
         * A null receiver is allowed, so a nullable BatteryLevel can be serialized directly.
         */
        fun BatteryLevel?.serialize(): List<Int> {
            // A missing battery level becomes the sentinel list [-1, -1], so Dart always gets two
            // values.
            return if (this == null) {
                listOf(-1, -1)
            } else {
                // Always in the order [left, right].
                listOf(left, right)
            }
        }

        // Earbud positions go to Dart as the strings "left" and "right".
        fun EarbudPosition.serialize(): String {
            // The when has no else, so it covers exactly the two enum values.
            return when (this) {
                EarbudPosition.LEFT -> "left"
                EarbudPosition.RIGHT -> "right"
            }
        }
    }

    /**
     * GAIA reads the EQ set and Lorvevel reads its bank. Wuqi reuses getEQParameter, the same call
     * as getEQParameters. The bank reaches Dart as an Int through "updateEQBank".
     */
    private fun getEqBank(result: MethodChannel.Result) {
        Log.d(TAG, "getEqBank: ")
        if
        (DeviceModel.staticInfo.model.value.chiptype == ChipType.GAIA) Barista.musicProcessing.getEqSet()
        else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.LORVEVEL) {
            LorvevelRepository.instance!!.getEqBank()
        } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.WUQI) {
            WQRepository.instance!!.getEQParameter()
        }

        // Answered even for chip types with no branch.
        result.success(true)
    }

    /**
     * The bank number goes unchanged to GAIA (as the EQ set), Lorvevel or Wuqi.
     */
    private fun setEqBank(result: MethodChannel.Result, eqBank: Int) {
        Log.d(TAG, "setEqBank: $eqBank")
        if
        (DeviceModel.staticInfo.model.value.chiptype == ChipType.GAIA) Barista.musicProcessing.setEqSet(
                eqBank
        )
        else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.LORVEVEL) {
            LorvevelRepository.instance!!.setEqBank(eqBank)
        } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.WUQI) {
            WQRepository.instance!!.setEqBank(eqBank)
        }
        result.success(true)
    }

    /**
     * Used only for GAIA. type and quality are only logged.
     */
    private fun setEQParameter(
            result: MethodChannel.Result,
            type: String,
            band: Int,
            frequency: Double,
            quality: Double,
            gain: Double
    ) {
        Log.d(TAG, "type: $type, band: $band, freq: $frequency, q: $quality, gain: $gain")
        // Gain is set before frequency, as two separate requests.
        Barista.musicProcessing.setUserBandGain(band, gain)
        // The frequency is cut to an Int, not rounded: 1234.9 becomes 1234.
        Barista.musicProcessing.setUserBandFrequency(band, frequency.toInt())
        result.success(true)
        return
    }

    /**
     * Shows a short fixed toast and answers true.
     */
    private fun toast(result: MethodChannel.Result) {
        Toast.makeText(this, "test", Toast.LENGTH_SHORT).show()
        result.success(true)
    }

    /**
     * For COMMIT, IN_PROGRESS and TRANSFER_COMPLETE, the state is written to DeviceModel and also
     * sent to Dart by name here, because updateUpgradeState(State) skips those three.
     */
    private fun handleConfirmation(confirmation: BaristaUpgrade.Confirmation) {
        when (confirmation) {
            BaristaUpgrade.Confirmation.COMMIT -> {
                DeviceModel.upgradeState.state.update(BaristaUpgrade.State.COMMIT)
                updateUpgradeState("COMMIT")
                Log.d(TAG, "[COMMIT]データのデバイスへの転送が完了しました。")
            }
            BaristaUpgrade.Confirmation.IN_PROGRESS -> {
                DeviceModel.upgradeState.state.update(BaristaUpgrade.State.IN_PROGRESS)
                updateUpgradeState("IN_PROGRESS")
                Log.d(TAG, "[IN_PROGRESS]更新開始待ち")
            }
            BaristaUpgrade.Confirmation.TRANSFER_COMPLETE -> {
                DeviceModel.upgradeState.state.update(BaristaUpgrade.State.TRANSFER_COMPLETE)
                updateUpgradeState("TRANSFER_COMPLETE")
                Log.d(TAG, "[COMPLETE]更新を完了するために、デバイスを再起動しています。")
            }
            // Battery-low and different-file confirmations are only logged. Nothing is sent to
            // Dart or back to the library here.
            BaristaUpgrade.Confirmation.BATTERY_LOW_ON_DEVICE -> {
                Log.d(TAG, "[BATTERY_LOW_ON_DEVICE]")
            }
            BaristaUpgrade.Confirmation.WARNING_FILE_IS_DIFFERENT -> {
                Log.d(TAG, "[WARNING_FILE_IS_DIFFERENT]")
            }
            else -> {}
        }
    }

    /**
     * The ERROR state that follows each error is what reaches Dart, through updateUpgradeState.
     */
    private fun manageError(error: BaristaUpgrade.Error, returnCode: Int) {
        // The error and return code appear only in the log.
        Log.d(TAG, "upgrade error: $error ($returnCode)")
        (application as FlutterBaristaApplication).stopUpgrade()
    }

    /**
     * Stores the firmware URI and starts the upgrade with the matching library. GAIA may wait for
     * its session to open, and the call answers true in every case.
     */
    private fun upgrade(result: MethodChannel.Result, firmwareName: String) {
        var firmwareUri = firmwareName
        if (firmwareName.startsWith("assets")) {
            val loader = FlutterInjector.instance().flutterLoader()
            val key = loader.getLookupKeyForAsset(firmwareName)
            firmwareUri = "file:///android_asset/$key"
        }
        // Stored for every chip type. Only the GAIA path reads it again, in startFirmwareUpgrade.
        DeviceModel.upgradeState.selectedFirmwareName = Uri.parse(firmwareUri)
        if
        (DeviceModel.staticInfo.model.value.chiptype == ChipType.GAIA) {
            // Without an open GAIA session this only starts a connection, and the upgrade starts
            // when the session opens.
            if (!DeviceModel.connectionState.isGAIASessionOpened.value) {
                // Set before connecting, so the session-open observer sees it even if the session
                // opens at once.
                upgradeOnSessionOpened = true
                this.connect()
            } else {
                startFirmwareUpgrade()
            }
        } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.LORVEVEL) {
            // Lorvevel, Galvozo and Wuqi take the URI string directly and do not wait for a GAIA
            // session.
            LorvevelRepository.instance!!.startUpgrade(firmwareUri)
        } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.GALVOZO) {
            GalvozoRepository.instance!!.startUpgrade(firmwareUri)
        } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.WUQI) {
            WQRepository.instance!!.startUpgrade(firmwareUri)
        }

        result.success(true)
    }

    /**
     * Starts a GAIA upgrade from the stored URI: first the upgrade service through the
     * application, then the Barista upgrade manager.
     */
    private fun startFirmwareUpgrade() {
        if (DeviceModel.upgradeState.selectedFirmwareName == null) {
            // Only logged, and no upgrade starts.
            Log.d(TAG, "Device is not connected properly.")
            return
        }

        val name = DeviceModel.upgradeState.selectedFirmwareName
        if (name != null) {
            Log.d(TAG, "Selected firmware name is $name")

            // サービスの開始
            (application as FlutterBaristaApplication).startUpgrade()

            // マネージャに開始の合図を出す
            Barista.upgrade.start(name)
        }
    }

    /**
     * Whatever the chip type, this answers false and sends nothing while the GAIA session is
     * closed.
     */
    private fun abortUpgrade(result: MethodChannel.Result) {
        if (!DeviceModel.connectionState.isGAIASessionOpened.value) {
            result.success(false)
            return
        }
        if
        (DeviceModel.staticInfo.model.value.chiptype == ChipType.GAIA) Barista.upgrade.abort()
        else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.LORVEVEL) {
            LorvevelRepository.instance!!.abortUpgrade()
        } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.GALVOZO) {
            GalvozoRepository.instance!!.abortUpgrade()
        } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.WUQI) {
            // Wuqi's abort is called cancelUpgrade. The others use abortUpgrade or abort.
            WQRepository.instance!!.cancelUpgrade()
        }
        result.success(true)
        return
    }

    /**
     * With the permissions granted, only GAIA starts the timed reconnect. The other chip types
     * just answer true.
     */
    private fun connect(result: MethodChannel.Result) {
        // Without permission this only triggers the request and answers false.
        if (!isPermissionGranted()) {
            requestPermission()
            result.success(false)
            return
        }
        if
        (DeviceModel.staticInfo.model.value.chiptype == ChipType.GAIA) {
            Log.d(TAG, "connect -> reconnect()")
            // The reconnect runs on its 5000 ms timer; true is returned before any attempt is
            // made.
            reconnect()
        }

        result.success(true)
        return
    }

    /**
     * Pending reconnect timers are cancelled first, so a retry already scheduled cannot reconnect
     * after this disconnect.
     */
    private fun disconnect(result: MethodChannel.Result) {
        Log.d(TAG, "disconnect()")
        handler.removeCallbacksAndMessages(null)
        if
        (DeviceModel.staticInfo.model.value.chiptype == ChipType.GAIA)
                (application as FlutterBaristaApplication).disconnect()
        else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.LORVEVEL) {
            LorvevelRepository.instance!!.disconnect()
        } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.GALVOZO) {
            GalvozoRepository.instance!!.disconnect()
        } else if (DeviceModel.staticInfo.model.value.chiptype == ChipType.WUQI) {
            WQRepository.instance!!.disconnect()
        }
        result.success(true)
        return
    }

    /**
     * Reports only whether the GAIA session is open, for every chip type.
     */
    private fun isConnected(result: MethodChannel.Result) {
        result.success(DeviceModel.connectionState.isGAIASessionOpened.value)
    }

    /**
     * Answers the stored address value as is.
     */
    private fun getDeviceAddress(result: MethodChannel.Result) {
        result.success(DeviceModel.staticInfo.deviceAddress.value)
    }

    /**
     * GAIA asks the device for its version. The answer is the version stored before that request.
     */
    private fun getApplicationVersion(result: MethodChannel.Result) {
        if
        (DeviceModel.staticInfo.model.value.chiptype == ChipType.GAIA) {
            Barista.basics.fetchAppVersion()
        }

        // The GAIA fetch above updates the version later through "updateFWVersion".
        result.success(DeviceModel.staticInfo.applicationVersion.value.rawString)
    }

    /**
     * Formats the stored latest version as major.minor.maintenance: for example, 1, 2 and 3 become
     * "1.2.3".
     */
    private fun getLatestFirmwareVersion(result: MethodChannel.Result) {
        val product = DeviceModel.staticInfo.model.value
        product.latestFirmwareVersion?.let {
            result.success("${it.major}.${it.minor}.${it.maintenance}")
            return
        }
        // Reached only when the product has no latest version.
        result.error("LatestFirmwareVersion", "No version found.", null)
    }

    private fun getProductId(result: MethodChannel.Result) {
        Log.d(TAG, "getProductId: ${DeviceModel.staticInfo.model.value.id}")
        // Answers the stored product id.
        result.success(DeviceModel.staticInfo.model.value.id)
    }

    /**
     * Starts a GAIA connection through the application. The upgrade deferral and each reconnect
     * round call it.
     */
    private fun connect() {
        val application = application as FlutterBaristaApplication
        application.connect()
    }

    /**
     * Cancels pending timers, then schedules a check after 5000 ms. If the GAIA session is still
     * closed, it connects, and on the first round schedules one more round. Trace: count 0 →
     * connect at 5 s, count 1 → connect at 10 s, then stopReconnect resets the count to 0.
     */
    private fun reconnect() {
        Log.d(TAG, "reconnect()")
        handler.removeCallbacksAndMessages(null)

        // A null device skips the support check and still schedules the attempt. Only a known
        // unsupported device stops it here.
        val device: BluetoothDevice? = Barista.bluetooth.getAudioConnectedDevice()
        device?.let {
            if (!DeviceModel.isSupportedDevice(device)) {
                Log.d(TAG, "unsupported device: ${device.name}")
                return
            }
        }

        handler.postDelayed(
                {
                    // If the session opened during the wait, this round does nothing.
                    if (!DeviceModel.connectionState.isGAIASessionOpened.value) {
                        connect()
                        if (reconnectCount < 1) {
                            // Called before the increment. Because the new round is only posted,
                            // it sees the count already at 1 when it runs.
                            reconnect()
                            reconnectCount++
                        } else {
                            stopReconnect()
                        }
                    }
                },
                5000
        )
    }

    /**
     * Cancels every pending reconnect round and resets the count, so the next reconnect starts
     * again from one retry.
     */
    internal fun stopReconnect() {
        Log.d(TAG, "stopReconnect")
        handler.removeCallbacksAndMessages(null)
        reconnectCount = 0
    }

    /**
     * Sends the gain to Dart as "updateANCStaticGain". It must run on the main thread like every
     * invokeMethod call.
     */
    internal fun updateANCStaticGain(gain: Int) {
        Log.d(TAG, "Update ancGain: ${gain}")
        channel.invokeMethod("updateANCStaticGain", gain)
    }

    private fun getUpgradeState(result: MethodChannel.Result) {
        // Maps every BaristaUpgrade.State to its name. The when has no else, so the states listed
        // are all the states there are.
        val token = when (DeviceModel.upgradeState.state.value) {
            BaristaUpgrade.State.NONE -> "NONE"
            BaristaUpgrade.State.DATA_TRANSFER -> "DATA_TRANSFER"
            BaristaUpgrade.State.VALIDATION -> "VALIDATION"
            BaristaUpgrade.State.TRANSFER_COMPLETE -> "TRANSFER_COMPLETE"
            BaristaUpgrade.State.COMMIT -> "COMMIT"
            BaristaUpgrade.State.IN_PROGRESS -> "IN_PROGRESS"
            BaristaUpgrade.State.ABORTING -> "ABORTING"
            BaristaUpgrade.State.ABORTED -> "ABORTED"
            BaristaUpgrade.State.ERROR -> "ERROR"
        }

        result.success(token)
    }

    /**
     * Only these five states are forwarded from the state stream. COMMIT, IN_PROGRESS and
     * TRANSFER_COMPLETE are sent by handleConfirmation, and the other states send nothing.
     */
    private fun updateUpgradeState(state: BaristaUpgrade.State) {
        // Every state is logged, even those that are not sent to Dart.
        Log.d(TAG, "updateUpgradeState: ${state.name}")
        when (state) {
            BaristaUpgrade.State.DATA_TRANSFER -> updateUpgradeState("DATA_TRANSFER")
            BaristaUpgrade.State.VALIDATION -> updateUpgradeState("VALIDATION")
            BaristaUpgrade.State.ABORTING -> updateUpgradeState("ABORTING")
            BaristaUpgrade.State.ABORTED -> updateUpgradeState("ABORTED")
            BaristaUpgrade.State.ERROR -> updateUpgradeState("ERROR")
            else -> {}
        }
    }

    internal fun updateA2dpChanged(isA2dpChanged: Boolean) {
        Log.d(TAG, "Update a2dp changed: $isA2dpChanged")
        // Only a change is sent; the initial and reset false are not.
        if (isA2dpChanged) {
            channel.invokeMethod("a2dpChanged", true)
        }
    }

    /**
     * The single place that sends "updateUpgradeState". Both the state stream and
     * handleConfirmation go through it.
     */
    private fun updateUpgradeState(stateName: String) {
        channel.invokeMethod("updateUpgradeState", stateName)
    }

    private fun updateTransferProgress(percentage: Float, remainingSeconds: Int) {
        // Written as !(percentage > 0f) so that zero, negative values and NaN are all skipped.
        if (!(percentage > 0f)) return

        // Formats with exactly two decimals in the default locale: 12.5f gives "12.50", and a
        // locale with a comma separator gives "12,50".
        val format = DecimalFormat()
        format.maximumFractionDigits = 2
        format.minimumFractionDigits = 2
        val p = format.format(percentage)

        // The remaining seconds are only logged, never sent to Dart.
        Log.d(TAG, "updateTransferProgress: $p | $remainingSeconds ")
        updateTransferProgress(p)
    }

    private fun updateUpgradeCancel() {
        (application as FlutterBaristaApplication).stopUpgrade();

        // After the service is stopped, Dart is told about the cancel with the value true.
        Log.d(TAG, "onUpgradeCancel()")
        channel.invokeMethod("onUpgradeCancel", true)
        return
    }

    private fun updateTransferProgress(progress: String) {
        // Dart gets the formatted string, not a number.
        channel.invokeMethod("updateTransferProgress", progress)
    }

    private fun updateUpgradeComplete() {
        (application as FlutterBaristaApplication).stopUpgrade()

        Log.i(TAG, "updateUpgradeComplete(finish)")
        // Completion is always reported as the fixed string "100%".
        channel.invokeMethod("updateUpgradeFinished", "100%")

        // Resetting to NONE makes getUpgradeState answer "NONE" after a finished upgrade.
        DeviceModel.upgradeState.state.update(BaristaUpgrade.State.NONE)
    }

    private fun getDeviceName(result: MethodChannel.Result) {
        // Answers the stored device name as is.
        result.success(DeviceModel.staticInfo.deviceName.value)
    }

    /**
     * GAIA requests a fresh level, but the answer is the stored level serialized as [left, right],
     * or [-1, -1] when no level is stored. Newer values reach Dart through "updateBatteryLevel".
     */
    private fun getCurrentBattery(result: MethodChannel.Result) {
        if
        (DeviceModel.staticInfo.model.value.chiptype == ChipType.GAIA) BaristaFinal.fetchCurrentBatteryLevel()
        result.success(
                DeviceModel.dynamicInfo.batteryLevel.value.serialize()
        )
    }
}
