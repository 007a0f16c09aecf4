/*
 * Shared helpers for the Galvozo tests: running the main looper, clearing the singletons,
 * preparing the repositories, recording request callbacks and writing a firmware image for the
 * upgrade tests.
 */
package jp.melvalia.rubthelamp.galvozo

import android.os.Looper
import com.galvozo.devicemanager.DeviceCommManager
import com.galvozo.devicemanager.DeviceManagerApi
import com.galvozo.devicemanager.cmd.Request
import galvozo.GalvozoEarbud
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.CRC32

/** Runs the work posted to the main thread. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Clears the Galvozo singletons, which outlive a test, so each test starts from a fresh repository. */
fun resetGalvozoSingletons() {
    for (type in listOf(DeviceRepository::class.java, ScannerRepository::class.java)) {
        // Reflection sets each class's private static sInstance field to null; the receiver passed
        // to set is null because the field is static.
        type.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }
    OtaService.releaseInstance()
}

/** Prepares the device repository the way GalvozoRepository.initRepository does. */
fun prepareDeviceRepository(): DeviceRepository {
    val app = RuntimeEnvironment.getApplication()
    val api = DeviceManagerApi(app)
    // Both repositories share the one DeviceManagerApi made here.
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

/** A firmware image of the given version, as the stand-in checks it (version at 52, CRC32 of 60.. at 56). */
fun firmwareFile(version: Int, corrupt: Boolean): File {
    // 2000 bytes with byte i = i * 7 truncated to a byte, so the contents are the same on every
    // run.
    val image = ByteArray(2000) { (it * 7).toByte() }
    val crc = CRC32().apply { update(image, GalvozoEarbud.IMAGE_HEADER, image.size - GalvozoEarbud.IMAGE_HEADER) }
    // Writes the version at offset 52 and the low 32 bits of the CRC at 56, little-endian; the CRC
    // was taken over the bytes from IMAGE_HEADER on.
    ByteBuffer.wrap(image).order(ByteOrder.LITTLE_ENDIAN).putInt(52, version).putInt(56, crc.value.toInt())
    // Changes one byte inside the checked range after the CRC is stored, so the image fails its
    // check.
    if (corrupt) image[1000] = (image[1000] + 1).toByte()
    // Always the same file in the cache directory, so each call overwrites the image written by
    // the previous one.
    return File(RuntimeEnvironment.getApplication().cacheDir, "firmware.bin").apply { writeBytes(image) }
}
