package jp.melvalia.kh.khflutter

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin

/**
 * Maps a voice guidance volume to the integer held in its value property.
 */
internal object VoiceGuidanceValue :
        (FinalCustomCommandPlugin.VoiceGuidanceVolume) -> Int by FinalCustomCommandPlugin.VoiceGuidanceVolume::value
