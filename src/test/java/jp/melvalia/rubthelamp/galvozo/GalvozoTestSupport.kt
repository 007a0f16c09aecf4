package jp.melvalia.rubthelamp.galvozo

import android.os.Looper
import com.galvozo.devicemanager.DeviceCommManager
import com.galvozo.devicemanager.DeviceManagerApi
import com.galvozo.devicemanager.cmd.Request
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the work posted to the main thread. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Clears the Galvozo singletons, which outlive a test, so each test starts from a fresh repository. */
fun resetGalvozoSingletons() {
    for (type in listOf(DeviceRepository::class.java, ScannerRepository::class.java)) {
        type.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }
    OtaService.releaseInstance()
}

/** Prepares the device repository the way GalvozoRepository.initRepository does. */
fun prepareDeviceRepository(): DeviceRepository {
    val app = RuntimeEnvironment.getApplication()
    val api = DeviceManagerApi(app)
    DeviceRepository.prepare(app, api, DefaultDeviceCommManager())
    ScannerRepository.prepare(app, api)
    return DeviceRepository.getInstance()
}

/** Records what a request's callback got: a result, or "timeout". */
class RecordingCallback : DeviceCommManager.RequestCallback {
    val results = mutableListOf<Any>()

    override fun onComplete(request: Request, result: Any) {
        results.add(result)
    }

    override fun onTimeout(request: Request) {
        results.add("timeout")
    }
}
