/*
 * Covers the user equalizer of a newer earbud. Pre-sets and band settings are requested through
 * Barista.musicProcessing, and the answers land in DeviceModel.configuration, where the test reads
 * the current band set. Each test calls changeEqBank(0) first, so a later wait on eqBank can only
 * end on a value the earbud's answer produced.
 */
package jp.melvalia.rubthelamp.service

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet
import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.rubthelamp.data.DeviceModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The user equalizer of a GAIA earbud through Barista.musicProcessing: pre-set and bands are read
 * into DeviceModel.configuration, and written on the earbud.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GaiaEqualizerTest : ConnectedGaiaTest() {
    private val configuration get() = DeviceModel.configuration

    /**
     * A band not yet read comes back null, which is why !! is used only after waiting for the
     * bands.
     */
    private fun band(id: Int) = configuration.getCurrentEqBandSet().bands[id]

    @Test
    fun readPreSetAndBands() {
        configuration.changeEqBank(0)
        h.earbud.selectedSet = 3
        Barista.musicProcessing.getEqSet()
        h.waitFor("pre-set") { configuration.eqBank.value == PreSet(3) }
        // Asks for bands 0 to 9 inclusive, hence the wait for ten bands. Band 5 is then expected
        // at frequency 1000 with q 0.7.
        Barista.musicProcessing.getUserSetBandsConfiguration(0, 9)
        h.waitFor("bands") { configuration.getCurrentEqBandSet().bands.size == 10 }
        assertEquals(1000, band(5)!!.frequency)
        assertEquals(0.7, band(5)!!.q, 1e-9)
    }

    @Test
    fun writePreSetGainAndFrequency() {
        configuration.changeEqBank(0)
        Barista.musicProcessing.getEqSet()
        // selectedSet is left untouched here, and the earbud reports pre-set 1.
        h.waitFor("pre-set") { configuration.eqBank.value == PreSet(1) }
        Barista.musicProcessing.setEqSet(63)
        h.waitFor("new pre-set") { configuration.eqBank.value == PreSet(63) }

        // Each bandChanged emission holds the band indexes that changed. single() makes the check
        // fail if one change reports more than one band, so the gain and frequency sets must give
        // 3 and then 4.
        val changes = configuration.bandChanged.test()
        Barista.musicProcessing.setUserBandGain(3, -4.5)
        Barista.musicProcessing.setUserBandFrequency(4, 600)
        h.waitFor("band changes") { changes.values().size == 2 }
        assertEquals(listOf(3, 4), changes.values().map { it.single() })

        Barista.musicProcessing.getUserSetBandsConfiguration(3, 4)
        h.waitFor("bands read back") { band(3) != null && band(4) != null }
        assertEquals(-4.5, band(3)!!.gain, 1e-9)
        assertEquals(600, band(4)!!.frequency)
    }
}
