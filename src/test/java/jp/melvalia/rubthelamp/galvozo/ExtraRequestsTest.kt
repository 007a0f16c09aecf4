/*
 * Sends requests straight through DeviceCommManager to a connected GalvozoEarbud and checks both
 * what the earbud stored and what each callback got. setUp connects before every test, and send()
 * runs idle() so the callback and the earbud's fields are settled before the asserts read them;
 * all results gather in one RecordingCallback, in order.
 */
package jp.melvalia.rubthelamp.galvozo

import android.app.Application
import com.galvozo.devicemanager.cmd.request.SoundEffect3dRequest
import com.galvozo.devicemanager.cmd.request.SpatialAudioModeRequest
import com.galvozo.devicemanager.cmd.request.TlvRequest
import com.galvozo.devicemanager.cmd.request.TransparencyGainRequest
import com.galvozo.devicemanager.cmd.request.VoiceRecognitionRequest
import com.galvozo.devicemanager.models.SpatialAudioMode
import galvozo.GalvozoEarbud
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The requests no class of the app sends, through the comm manager to the earbuds. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExtraRequestsTest {
    private val earbud = GalvozoEarbud()
    private val callback = RecordingCallback()

    @Before
    fun setUp() {
        resetGalvozoSingletons()
        earbud.attach()
        prepareDeviceRepository().startScan()
        idle()
    }

    @After
    fun tearDown() = resetGalvozoSingletons()

    private fun send(request: com.galvozo.devicemanager.cmd.Request) {
        DeviceRepository.getInstance().deviceCommManager.sendRequest(request, callback)
        idle()
    }

    @Test
    fun spatialAudioVoiceRecognitionAndTransparencyGainReachTheEarbuds() {
        send(SpatialAudioModeRequest(SpatialAudioMode(SpatialAudioMode.MODE_HEAD_TRACKING)))
        assertEquals(2.toByte(), earbud.spatialAudio)
        send(SoundEffect3dRequest(false))
        assertEquals(0.toByte(), earbud.spatialAudio)
        send(VoiceRecognitionRequest(true))
        assertEquals(1.toByte(), earbud.voiceRecognition)
        send(TransparencyGainRequest(7))
        assertEquals(7.toByte(), earbud.transparencyGain)
        // A mode value the earbud does not accept: the fifth result is false while the four before
        // it are true.
        send(SpatialAudioModeRequest(SpatialAudioMode(5)))
        assertEquals(listOf<Any>(true, true, true, true, false), callback.results)
    }

    @Test
    fun tlvRequestGetsOneResultPerType() {
        send(object : TlvRequest(0x30) {
            init {
                // Builds the payload once in the constructor from getTlvObjectMap, and getPayload
                // below hands back that stored array.
                generatePayload()
            }

            override fun getTlvObjectMap(): Map<Byte, Any?> =
                mapOf(57.toByte() to 2.toByte(), 59.toByte() to true, 99.toByte() to 1.toByte(), 61.toByte() to "x")

            override fun getPayload(): ByteArray = preGeneratedPayload
        })
        // The reply has one entry per type sent with a byte or boolean value; the string-valued
        // type 61 has no entry, and type 99 comes back false.
        assertEquals(listOf<Any>(mapOf(57.toByte() to true, 59.toByte() to true, 99.toByte() to false)), callback.results)
        // Type 57's byte lands as volumeStep 2 and type 59's true as asmr 1.
        assertEquals(2.toByte(), earbud.volumeStep)
        assertEquals(1.toByte(), earbud.asmr)
    }
}
