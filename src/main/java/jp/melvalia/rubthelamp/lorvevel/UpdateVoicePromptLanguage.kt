/*
 * Stores a voice prompt language, the plugin's enum value as given, in the device's dynamic info.
 */
package jp.melvalia.rubthelamp.lorvevel

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin

import jp.melvalia.rubthelamp.data.DeviceModel

fun updateVoicePromptLanguage(language: FinalCustomCommandPlugin.VoicePromptLanguage) {
    DeviceModel.dynamicInfo.voicePromptLanguage.update(language)
}
