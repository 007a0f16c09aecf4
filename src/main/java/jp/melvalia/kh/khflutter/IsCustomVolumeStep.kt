/*
 * True only for the CUSTOM volume step user mode; every other mode gives false.
 */
package jp.melvalia.kh.khflutter

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin

internal object IsCustomVolumeStep :
        (FinalCustomCommandPlugin.VolumeStepUserMode) -> Boolean by { it == FinalCustomCommandPlugin.VolumeStepUserMode.CUSTOM }
