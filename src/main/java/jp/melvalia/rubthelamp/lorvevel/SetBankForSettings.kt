package jp.melvalia.rubthelamp.lorvevel

import com.lorvevel.sdk.api.message.LorvevelEQSettings

import kotlin.jvm.internal.Ref

// Category 101 maps to bank 63, every other category to bank 0
suspend fun setBankForSettings(settings: LorvevelEQSettings, bankId: Ref.IntRef) {
    // 0x65 is 101 and 0x3F is 63.
    if (settings.categoryId == 0x65) {
        bankId.element = 0x3F
    } else {
        bankId.element = 0x00
    }
}
