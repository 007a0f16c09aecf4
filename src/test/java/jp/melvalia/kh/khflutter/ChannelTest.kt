/*
 * Checks the "barista" channel with the app started but no earbud attached. Each test starts the
 * AppHost and stop in tearDown ends it, so every test begins from a fresh start. Results are
 * compared in the form host.call returns them, where errors appear as "error:" followed by the
 * channel's error code.
 */
package jp.melvalia.kh.khflutter

import android.app.NotificationManager
import jp.melvalia.rubthelamp.RubTheLampApplication
import jp.melvalia.rubthelamp.data.DeviceModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * What the "barista" channel answers by itself, with no earbud connected.
 */
@RunWith(RobolectricTestRunner::class)
class ChannelTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    @Test
    fun startBindsTheServiceAndWiresTheChannels() {
        // The abort is emitted before start, and the empty onUpgradeCancel list asserted below
        // shows that an abort from before the start is not passed on to the Dart side.
        DeviceModel.upgradeState.abortSubject.onNext(Unit) // an abort of an earlier run
        host.start()
        assertTrue(host.app is RubTheLampApplication)
        assertNotNull(host.service)
        val notifications = host.app.getSystemService(NotificationManager::class.java)!!
        // The ids are sorted so that the check does not depend on the order in which the
        // notification channels were created.
        assertEquals(listOf("Connection", "Upgrade", "messages"), notifications.notificationChannels.map { it.id }.sorted())
        assertEquals(true, host.call("toast"))
        // A method the channel does not know answers "notImplemented" and does not throw.
        assertEquals("notImplemented", host.call("noSuchMethod"))
        assertEquals(true, host.call("setSoundBalance", 0.5))
        assertEquals(true, host.call("getSoundBalance"))
        assertEquals(false, host.call("isConnected"))
        // With no device, the latest firmware version cannot be found and comes back as an error.
        assertEquals("error:LatestFirmwareVersion", host.call("getLatestFirmwareVersion"))
        // The start sends the bound values, but no audio link has changed.
        assertEquals(1, host.invokedValues("updateSerialNumber").size)
        assertEquals(emptyList<Any?>(), host.invokedValues("a2dpChanged"))
        assertEquals(emptyList<Any?>(), host.invokedValues("onUpgradeCancel"))
    }

    @Test
    fun licencesComeFromTheAssetsWithTheTemplatesFilledIn() {
        host.start()
        @Suppress("UNCHECKED_CAST")
        val list = host.call("getLicenseList") as List<Map<String, Any?>>
        // single fails the test if there is no "scanner" entry or if there are several.
        val scanner = list.single { it["libraryName"] == "scanner" }
        assertEquals("bsd_3_clauses", scanner["license"])
        val body = host.call("getLicenseBody", scanner) as String
        assertTrue(body.contains("Copyright (c) ${scanner["year"]}, ${scanner["copyrightHolder"]}"))
        // Every listed entry must produce a body, so a license name without a template would fail
        // here.
        list.forEach { assertTrue(host.call("getLicenseBody", it) is String) }
        // An unknown library with a license that has no asset gives the generic "error:error".
        assertEquals("error:error", host.call("getLicenseBody", mapOf("libraryName" to "x", "license" to "gpl")))
    }

    @Test
    fun badValuesAreRefusedAndCallsWithNoChipBranchStillAnswer() {
        host.start()
        // 99 is outside the accepted values, so the argument is refused before any device is
        // involved.
        assertEquals("error:ARGS", host.call("setVoicePromptLanguage", 99))
        assertEquals("error:ARGS", host.call("setSoundOptimizerMode", 99))
        // A map with a band but no gain is refused as illegal_argument.
        assertEquals("error:illegal_argument", host.call("setEqGain", mapOf("band" to 1)))
        // With both bands given, the call is accepted even though there is no chip to route it to.
        assertEquals(true, host.call("getEQParameters", mapOf("startBand" to 0, "endBand" to 9)))
        assertEquals(true, host.call("setEQParameter",
            mapOf("type" to "peak", "band" to 1, "frequency" to 1000.0, "gain" to 2.0)))
        assertEquals(true, host.call("setEQParamList", listOf(1.0, 2.0)))
        // With no upgrade running, abortUpgrade answers false and the state stays NONE.
        assertEquals(false, host.call("abortUpgrade"))
        assertEquals("NONE", host.call("getUpgradeState"))
    }

    companion object {
        @JvmField
        @ClassRule
        val services = AppHost.Services()
    }
}
