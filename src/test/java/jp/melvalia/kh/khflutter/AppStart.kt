/*
 * Plays the app against one earbud family on request: the family chosen by the earbud property
 * decides which of the four test methods does any work, and the rest return at once. The chosen
 * method builds its earbud and hands the resulting device to play. play starts an AppHost, raises
 * the audio link, waits for the connection and then sends each call from the calls property
 * through the channel. After each call it waits and prints what the app invoked back. toDart turns
 * each call's JSON text into channel values, and show formats both sides for printing.
 */
package jp.melvalia.kh.khflutter

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import lorvevel.LorvevelEarbud
import lorvevel.ShadowLorvevelDevice
import gaia.GaiaEarbud
import galvozo.GalvozoEarbud
import jp.melvalia.rubthelamp.lorvevel.LORVEVEL_ADDRESS
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import wuqi.ShadowWuQiBluetoothDevice
import wuqi.WuQiEarbud

/**
 * The start example (not part of the test suite): starts the app as a user does, with a stand-in
 * earbud of the family named by -Dearbud (GAIA, LORVEVEL, GALVOZO, WUQI) whose audio link comes up,
 * then plays the Dart side's calls given by -Dcalls ("method json-arguments; ..."), printing each
 * result and every method the app invokes back.
 *
 *     mvn -q test -Dtest=AppStart -Dearbud=GAIA -Dcalls='getSerialNumber; setEQBank 2; getEQBank'
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    /**
     * Read once per test instance and upper-cased, so "gaia" also selects the GAIA method; with no
     * property the GAIA method runs.
     */
    private val family = System.getProperty("earbud", "GAIA").uppercase()

    /**
     * The earbud is attached before play uses the device it returns; the lambda runs only after
     * the host has started.
     */
    @Test
    fun gaia() = play("GAIA") { GaiaEarbud(address = "F8:23:87:3D:4D:31").attach().device }

    @Test
    fun galvozo() = play("GALVOZO") {
        val earbud = GalvozoEarbud()
        earbud.attach()
        BluetoothAdapter.getDefaultAdapter().getRemoteDevice(earbud.audioAddress)
    }

    @Test
    @Config(shadows = [ShadowWuQiBluetoothDevice::class])
    fun wuqi() = play("WUQI") { WuQiEarbud().attach() }

    /**
     * The device is looked up by the earbud's address after attach, so the shadow class set on
     * this method is already in effect.
     */
    @Test
    @Config(shadows = [ShadowLorvevelDevice::class])
    fun lorvevel() = play("LORVEVEL") {
        val earbud = LorvevelEarbud(LORVEVEL_ADDRESS).attach()
        BluetoothAdapter.getDefaultAdapter().getRemoteDevice(earbud.address)
    }

    /**
     * Order matters: the host starts first, then the earbud is attached, and only then does the
     * audio link come up, which is what makes the app connect.
     */
    private fun play(name: String, attach: () -> BluetoothDevice) {
        // Every test method calls play, so this check is what makes a single run play only the
        // chosen family.
        if (family != name) return
        val host = AppHost().start()
        val device = attach()
        host.audioLink(device, true)
        // runCatching swallows the timeout after 10000, so a connection that never comes still
        // prints connected=false and goes on to the calls.
        runCatching { host.waitFor("connection", 10000) { host.call("isConnected") == true } }
        println("$name earbud ${device.address}: connected=${host.call("isConnected")}")
        var seen = 0
        // Copies the entries added since the last print under the list's lock and moves seen to
        // the current size, so each invoked method is printed once.
        fun printInvoked() = synchronized(host.invoked) { host.invoked.drop(seen).also { seen = host.invoked.size } }
            .forEach { (invoked, value) -> println("<- $invoked(${show(value)})") }
        printInvoked()
        // Calls are separated by ';', trimmed, and empty pieces are dropped; for example
        // 'getSerialNumber; setEQBank 2' gives two calls, and a trailing ';' adds nothing.
        for (line in System.getProperty("calls", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            // The method is the text before the first space; with no space the whole line is the
            // method.
            val method = line.substringBefore(' ')
            // Everything after the first space is one JSON value, so "setEQBank 2" passes Int 2
            // and "getEQBank" passes null, because substringAfter returns "" there and takeIf
            // turns it into null.
            val arguments = line.substringAfter(' ', "").trim().takeIf { it.isNotEmpty() }
                ?.let { toDart(JsonParser.parseString(it)) }
            val result = host.call(method, arguments)
            println("-> $method(${show(arguments)}) = ${show(result)}")
            // What the earbud's answers bring back within the next seconds.
            runCatching { host.waitFor("answers", 5000) { false } }
            printInvoked()
        }
        host.stop()
    }

    /** The values Flutter's codec hands to the platform side: Int, Double, String, Boolean, List, Map. */
    private fun toDart(json: JsonElement): Any? = when {
        json.isJsonNull -> null
        json.isJsonArray -> json.asJsonArray.map { toDart(it) }
        json.isJsonObject -> json.asJsonObject.entrySet().associate { it.key to toDart(it.value) }
        json.asJsonPrimitive.isBoolean -> json.asBoolean
        json.asJsonPrimitive.isString -> json.asString
        // A number with a '.' becomes a Double and any other number becomes an Int, so "2" gives 2
        // and "2.5" gives 2.5.
        json.asString.contains('.') -> json.asDouble
        else -> json.asInt
    }

    /**
     * NO_ANSWER is checked first so that a call with no answer prints as a label; a ByteArray is
     * printed by its contents, because its toString shows only its identity.
     */
    private fun show(value: Any?): String = when (value) {
        AppHost.NO_ANSWER -> "(no answer)"
        is ByteArray -> value.contentToString()
        else -> value.toString()
    }

    companion object {
        @JvmField
        @ClassRule
        val services = AppHost.Services()
    }
}
