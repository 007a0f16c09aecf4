/*
 * Singleton one-argument function that maps a VoicePromptLanguage to its nullable integer value,
 * usable wherever such a mapping is expected.
 */
package jp.melvalia.kh.khflutter

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

private object VoicePromptLanguageValue : Lambda<Int?>(1), Function1<FinalCustomCommandPlugin.VoicePromptLanguage, Int?> {
    override fun invoke(language: FinalCustomCommandPlugin.VoicePromptLanguage): Int?
          = language.value
}
