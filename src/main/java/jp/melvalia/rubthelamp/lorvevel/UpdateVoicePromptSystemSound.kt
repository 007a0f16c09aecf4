/*
 * Stores the voice prompt system sound on/off state in dynamic info.
 */
package jp.melvalia.rubthelamp.lorvevel

import jp.melvalia.rubthelamp.data.DeviceModel

fun updateVoicePromptSystemSound(state: Boolean) {
    DeviceModel.dynamicInfo.voicePromptSystemSound.update(state)
}
