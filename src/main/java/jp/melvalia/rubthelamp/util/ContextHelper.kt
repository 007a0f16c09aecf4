/*
 * Holds one shared application Context; reading it before assignment throws.
 */
package jp.melvalia.rubthelamp.util

import android.content.Context

/**
 * Application Context Helper
 */
object ContextHelper {

  @JvmStatic
  lateinit var applicationContext: Context
}
