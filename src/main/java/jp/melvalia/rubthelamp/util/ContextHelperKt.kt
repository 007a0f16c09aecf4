@file:JvmName("ContextHelperKt")

package jp.melvalia.rubthelamp.util

import android.content.Context

/**
 * Get the application context.
 * It must be called after [ContextHelper.applicationContext] is initialized.
 */
fun getAppContext(): Context {
  // Throws UninitializedPropertyAccessException if nothing has assigned the helper yet.
  return ContextHelper.applicationContext
}
