package jp.melvalia.kh.khflutter

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin

/**
 * Maps a sound optimize mode to the integer held in its value property.
 */
internal object SoundOptimizeValue :
        (FinalCustomCommandPlugin.SoundOptimizeMode) -> Int by FinalCustomCommandPlugin.SoundOptimizeMode::value
