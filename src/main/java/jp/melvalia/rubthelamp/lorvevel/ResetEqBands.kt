/*
 * Puts the shared device model into a closed-session state by clearing the GAIA session flag and
 * flattening the equalizer.
 */
package jp.melvalia.rubthelamp.lorvevel

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.BandInfo
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.Filter

import jp.melvalia.rubthelamp.data.DeviceModel

/**
 * freqs must have at least ten entries, because indexing past its end throws before any band is
 * written, while the session flag has already been set to false by then.
 */
suspend fun LorvevelRepository.resetEqBands() {
    DeviceModel.connectionState.isGAIASessionOpened.update(false)
    // Ten parametric bands at the repository's frequencies, all with zero gain
    DeviceModel.configuration.updateEqBandConfigurations(
        listOf(
            BandInfo(0, freqs[0], 2.0, Filter.PARAMETRIC_EQUALIZER, 0.0),
            BandInfo(1, freqs[1], 2.0, Filter.PARAMETRIC_EQUALIZER, 0.0),
            BandInfo(2, freqs[2], 2.0, Filter.PARAMETRIC_EQUALIZER, 0.0),
            BandInfo(3, freqs[3], 2.0, Filter.PARAMETRIC_EQUALIZER, 0.0),
            BandInfo(4, freqs[4], 2.0, Filter.PARAMETRIC_EQUALIZER, 0.0),
            BandInfo(5, freqs[5], 2.0, Filter.PARAMETRIC_EQUALIZER, 0.0),
            BandInfo(6, freqs[6], 2.0, Filter.PARAMETRIC_EQUALIZER, 0.0),
            BandInfo(7, freqs[7], 2.0, Filter.PARAMETRIC_EQUALIZER, 0.0),
            BandInfo(8, freqs[8], 2.0, Filter.PARAMETRIC_EQUALIZER, 0.0),
            BandInfo(9, freqs[9], 2.0, Filter.PARAMETRIC_EQUALIZER, 0.0),
        )
    )
}
