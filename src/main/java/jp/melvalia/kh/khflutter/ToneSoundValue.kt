package jp.melvalia.kh.khflutter

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin

/**
 * Maps a tone sound volume to the integer held in its value property.
 */
internal object ToneSoundValue :
        (FinalCustomCommandPlugin.ToneSoundVolume) -> Int by FinalCustomCommandPlugin.ToneSoundVolume::value
